/*
 * Loads a text file into an edit field and writes it back when OK is pressed. The constructor
 * reads the file into param, binds a DescStringEdit to it and hands doSave to a ModalButtonsWindow
 * as its OK procedure. doSave turns each '\n' into "\r\n" before writing, and getResult tells
 * whether OK closed the window.
 */
package qline.qwindows;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.io.File;
import qline.io.InputStreamReader;
import qline.io.OutputStreamWriter;
import qline.io.Reader;
import qline.io.Writer;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.win.bricks.DescStringEdit;
import qline.win.layout.SerialPanel;

/*
 * Okno reprezentuje podstawowe edytowanie plików
 */

public class FileEditWindow extends Window
{
  Param param;
  ModalButtonsWindow buttons;
  String filename;

  public FileEditWindow(String filename)
  {
    super("FileEditWindow");
    this.filename = filename;
    /*
     * Pozyskiwanie zawartości zapisanego pliku
     */
    String text="";
    File f=new File(filename);
    Reader reader;
    // A file that does not exist yields an empty edit field, and doSave later writes to the same
    // path.
    if (f.exists())
    {
      reader=new InputStreamReader(f.openInputStream());
      String line=reader.readLine();
      while (line!=null)
      {
        // Every line, the last one included, gets a '\n', so lines "a" and "b" become "a\nb\n".
        text=text+line+'\n';
        line=reader.readLine();
      }    
      reader.dispose();
    }
    /*
     * Tworzenie okna
     */
    param=new Param();
    param.set(text);
    DescStringEdit edit=new DescStringEdit(param,
      f.getName(), -1, 200, 200);
    SerialPanel contentPanel=new SerialPanel(SerialPanel.HORIZ);
    buttons=new ModalButtonsWindow(this);
    // The method is named by a string, so renaming doSave means changing this argument too.
    buttons.addOkProc(new MethodProc(this,"doSave"));
    contentPanel.add(edit, SerialPanel.RESIZABLE);
    contentPanel.add(new Window3d(buttons));
    frame.setChild(contentPanel);
  }

  /**
   * metoda zwraca informację czy zatwierdzono okno przyciskiem OK
   */

  public boolean getResult()
  { if(buttons.getResult()==ModalButtonsWindow.OK) return true;
    else return false;
  }

  /**
   * metoda zapisuje zmiany w pliku.
   */

  public void doSave()
  {
    File f=new File(filename);
    Writer writer=new OutputStreamWriter(f.openOutputStream(false));
    String text=param.getString("");
    text=convert(text);
    writer.writeString(text);
    writer.close();
  }

  /**
   * metoda zamienia znaki końca linii '\n' na "\r\n"
   */

  public String convert(String s)
  {
    String result="";
    for(int i=0;i<s.length();i++)
    {
      // Example: "a\nb" becomes "a\r\nb"; every other character is copied as it is.
      if(s.charAt(i)=='\n')
        result+="\r\n";
      else result+=s.charAt(i);
    }
    return result;
  }
}
