package qline.http.protocol;

import qline.basics.Array;
import qline.io.IOException;
import qline.io.OutputStream;

/**
* cialo komunikatu HTTP
*/

public class Body
{
    private Array params;
    /**
     * Null means no content. getContent then returns an empty buffer.
     */
    private StringBuffer content=null;
    private int paramsFormat;
    private String paramsBoundary;

    // format parametrow
    public final static int PARFORM_APPL_X_WWW_FORM_URLENCODED=0;
    public final static int PARFORM_APPL_FORM_DATA=1;



    /**
    * konstruktor
    * @param params Array obiektow Parameter
    * @param buff tresc dokumentu
    */
    public Body(Array params, StringBuffer buff)
    {
        if(params==null)
            params=new Array();
        this.params=params;
        this.content=buff;
    }

    /**
    * konstruktor wywoluje poprzedni z pusta lista parametrow
    */
    public Body(StringBuffer buff)
    {
        this(new Array(),buff);
    }

    /**
    * kontruktor wywoluje poprzedni z null
    */
    public Body(Array params)
    {
        this(params,null);
    }

    public void setParamsFormat(int f)
    {
        paramsFormat=f;

        // Only the two PARFORM constants pass. The value is stored before the check, so a rejected
        // format stays set.
        if(f!=Body.PARFORM_APPL_FORM_DATA && f!=Body.PARFORM_APPL_X_WWW_FORM_URLENCODED)
            throw new qline.io.IOException("Nie zaimplementowany format parametrow: "+f);
    }

    public void setParamsBoundary(String b)
    {
        paramsBoundary=b;
    }

    public String getParamsBoundary()
    {
        return paramsBoundary;
    }

    /**
    * dodaje pole do formularza
    */
    public void addParam(Parameter p)
    {
        this.params.add(p);
    }

    public boolean hasParams()
    {
        if(params.getSize()>0)
            return true;
        else
            return false;
    }

    /**
    * zapisuje ciag znakow tworzacy ciag parametrow/tresc do strumienia emittera
    * rozdziela parametry, usuwa pusta tresc
    * @param out docelowy emitter
    */
    public void emit(OutputStream out)
    {
        this.emit(out,255);
    }
    /**
     * what is a Request LOG_ mask; 255 writes everything.
     */
    public void emit(OutputStream out, int what)
    {
        // Parameter.emit accepts only PARFORM_APPL_FORM_DATA, so a body with parameters needs that
        // format (Request sets it). After the parts comes the closing "--boundary--" line.
        for(int i=0; i<params.getSize(); i++)
            ((Parameter)params.get(i)).emit(out,paramsFormat,paramsBoundary,what);

        // \r\n trzeba dac za parametrami, czyli na koncu "------end\r\n"
        if(params.getSize()>0 && ((what & Request.LOG_BODYPARAMS)>0))
            Request.emitLine(out,"--"+paramsBoundary+"--");

        // wysyla tresc
        if(content!=null && !content.equals("") && (what & Request.LOG_BODYCONTENT)>0)
        {
            // One byte per char, as HTTPAgent read them (a downloaded file comes back unchanged).
            out.write(content.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
    }

    public StringBuffer getContent()
    {
            // Never returns null.
            return (content==null) ? new StringBuffer() : content;
    }

}
