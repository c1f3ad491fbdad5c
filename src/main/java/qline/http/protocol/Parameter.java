/*
 * Represents one form field, either a text value or a file, and writes it as a multipart/form-data
 * part: a boundary line, Content-Disposition, a binary content type for files, a blank line, and
 * then the value. The what mask from Request decides which parts are written, so the same code
 * produces both the wire body and a log view. Any other format throws IOException.
 */
package qline.http.protocol;

import qline.http.Encoder;
import qline.io.File;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;

/**
*  parametr/pole formularza HTTP
*/

public class Parameter
{
    private String  name="";
    private String  val="";
    private File    f=null;
    private boolean isFile=false;

    public Parameter(String name, String val)
    {
        this.name=name;
        this.val =val;
    }

    public Parameter(String name, File f)
    {
        this.name=name;
        this.f   =f;
        isFile   =true;
    }

    public void emit(OutputStream out, int parFormat, String boundary)
    {
        this.emit(out,parFormat,boundary,255);
    }

    public void emit(OutputStream out, int parFormat, String boundary, int what)
    {
        // nie jest plikiem a nie wysylamy params nieplikow
        if(!isFile && ((what&Request.LOG_BODYPARAMSNOFILES)<=0))
            return;

        // Text fields were already dropped above unless mask bit 4 (LOG_BODYPARAMSNOFILES) is set,
        // while file fields always reach this point.
        if(parFormat==Body.PARFORM_APPL_FORM_DATA)
        {
            Request.emitLine(out,"--"+boundary);
            Request.emitLine(out, "Content-Disposition: form-data; name=\""+name+"\""+
                            (isFile ? "; filename=\""+f.getName()+"\"" : ""));
            if(isFile)
            {
                Request.emitLine(out,"Content-Type: application/octet-stream");
                Request.emitLine(out,"Content-Transfer-Encoding: binary");
            }
            Request.emitLine(out);
            // reszta metody to body parametru

            if(!isFile)
                Request.emitLine(out, Encoder.escape(val));
            else
            if((what&Request.LOG_BODYPARAMSFILES)>0)    // log plikow
            {
                // File bytes are copied only when mask bit 8 is set, as with LOG_ALL (255).
                emitFile(out,f);
                Request.emitLine(out);
            }
            else
            {
                // Without bit 8, as with the log mask 247, a placeholder line gives the file and
                // its length in bytes, or -1 when a SecurityException hides the length.
                long len;
                try{len=f.getLength();}
                catch(SecurityException e){len=-1;}
                Request.emitLine(out, "...<zawartosc pliku \""+f+"\", "+len+"B >...");
            }

            return;
        }
        else
        throw new IOException("Nie zaimplementowany format parametrow: "+parFormat);

    }

    public String toString()
    {
        return name+"="+(isFile ? f.toString() : val);
    }

    // emitFile()
    //  pobiera zawartosc pliku
    private void emitFile(OutputStream out, File f)
    {
        // Copies the file in 256-byte chunks until read returns -1; the stream is disposed even if
        // a read or write throws.
        InputStream in=f.openInputStream();
        int cnt;
        byte buff[]=new byte[256];

        try
        {
        do
        {
            cnt=in.read(buff);
            if(cnt>0)
                out.write(buff,0,cnt);
        }
        while(cnt!=-1);
        }
        finally
        {
            in.dispose();
        }
    }
}
