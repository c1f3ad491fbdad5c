package qline.qwindows;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/* Okno wyświetlające postęp kolejnych kroków.
 */
public class ProgressBarWindow extends Window
{
  private long max;
  /**
   * cur never exceeds max. next stops at max, and set ignores values above it.
   */
  private long cur=0;
  private boolean canceled=false;
  private Runnable cancelProc;
  private PrefSizePanel filledPart;
  private PrefSizePanel emptyPart;
  private int curPixPos=0;
  private int prevPixPos=0;

  private static final int BAR_SIZE=400;

  /* Tworzy okno z paskiem postępu.
  @param max wartość odpowiadająca pełnemu paskowi
  @param cancelProc procedura wywoływana po anulowaniu; gdy null, brak przycisku 'Anuluj'
  */
  public ProgressBarWindow(long max, Runnable cancelProc)
  { super("ProgressBar");
    this.max=max;
    this.cancelProc=cancelProc;
    SerialPanel processBox=new SerialPanel(SerialPanel.HORIZ);
    processBox.setGap(new Dimension(5,5));
    processBox.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    SerialPanel bar=new SerialPanel(SerialPanel.VERT);
    SerialPanel filledContent=new SerialPanel(SerialPanel.VERT);
    filledContent.setBackgroundColor(Color.BLUE);
    SerialPanel emptyContent=new SerialPanel(SerialPanel.VERT);
    SerialPanel cancelRow=new SerialPanel(SerialPanel.VERT);
    filledPart=new PrefSizePanel();
    filledPart.setChild(filledContent);
    emptyPart=new PrefSizePanel();
    emptyPart.setChild(emptyContent);

    filledPart.defineHeight(20);
    emptyPart.defineHeight(20);
    // The bar starts empty: 0 pixels filled and the full BAR_SIZE empty.
    filledPart.defineWidth(0);
    emptyPart.defineWidth(BAR_SIZE);

    bar.add(filledPart);
    bar.add(emptyPart);

    processBox.add(new Panel3d(bar, Graph3d.LOWERED_PANEL, 3));
    // Without cancelProc there is no Cancel button, so only endProgress closes the window.
    if (cancelProc!=null) {
      Action cancelAction=new Action(new MethodProc(this, "cancel"), true, "Anuluj");
      PrefSizePanel cancelPanel=new PrefSizePanel();
      cancelPanel.defineHeight(20);
      cancelPanel.defineWidth(50);
      cancelPanel.setChild(new Button(cancelAction));
      cancelRow.setGap(new Dimension(3,3));
      cancelRow.add(cancelPanel);
      cancelRow.setBackgroundColor(Color.LIGHT_GRAY);

      processBox.add(cancelRow);
    }
    frame.setChild(processBox);
    setTitle("Post\u0119p procesu");
  }

  /* Tworzy okno z paskiem postępu i zadanym nagłówkiem.
  */
  public ProgressBarWindow(long max, Runnable cancelProc, String title)
  {
    this(max, cancelProc);
    setTitle(title);
  }

  /* Prywatna metoda przeliczająca wartość pikselową paska
  po zmianie wartości cur.
   */
  private void changeBar()
  { curPixPos=(max==0) ? BAR_SIZE : (int)(cur*BAR_SIZE/max);
    if(curPixPos!=prevPixPos)
    { prevPixPos=curPixPos;
      filledPart.defineWidth(curPixPos);
      // The two widths always add up to BAR_SIZE.
      emptyPart.defineWidth(BAR_SIZE-curPixPos);
    }
  }


  /**
   * Metoda posilkuje się metodą changeBar() by
   * zwiększyć 'postęp' o jeden.
   * @see #changeBar
   */
  public void next()
  { if(cur<max) { cur=cur+1; changeBar(); }
  }

  /**
   * Metoda posilkuje się metodą changeBar() by
   * ustawić 'postęp' na wartość parametru.
   * @param cur wartosc jaka ma wskazywac pasek.
   * @see #changeBar
   */
  public void set(long cur)
  { if(cur<=max) { this.cur=cur; changeBar(); }
  }

  /**
   * Metoda pozwala pobrać obecnie wskazywaną przez pasek wartość
   */
  public long getCurrent()
  { return cur;
  }

  /**
   * Metoda wywoływana w przypadku uzytkownik nacisnie przycisk 'Anuluj'
   */
  public void cancel()
  { canceled=true;
    // canceled is set before cancelProc, so the proc already sees isCanceled() as true. Then the
    // modal loop ends.
    if(cancelProc!=null) cancelProc.run();
    frame.stopModal();
  }

  /**
   * Metoda zwraca informację czy uzytkownik przerwał wykonywaną przez
   * program na rzecz tego okna operacje.
   */
  public boolean isCanceled()
  { return canceled; }

  /**
   * Metoda zamyka okno po zakończeniu operacji.
   */
  public void endProgress()
  { frame.stopModal();
  }
}
