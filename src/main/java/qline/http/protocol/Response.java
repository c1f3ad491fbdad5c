/*
 * Holds a parsed status line, a header list and a body. emit writes them back in wire form for
 * logging, and getStatusCode reads the code from the status line.
 */
package qline.http.protocol;

import qline.basics.Array;
import qline.io.OutputStream;

/**
* komunikat/odpowiedz HTTP
*/

public class Response
{
    private StatusLine line;
    private Array headers;
    private Body    body;

    /**
    * konstruktor
    */
    public Response(StatusLine line, Array headers, Body body)
    {
        this.line=line;
        // A null header list becomes an empty one, so emit can loop without checking.
        if(headers==null)
            headers=new Array();
        this.headers=headers;
        this.body   =body;
    }

    /**
    * zapisuje opis dokumentu do strumien docelowego
    * @param out strumien obrobczy
    */
    public void emit(OutputStream out)
    {
        line.emit(out);

        for(int i=0; i<headers.getSize(); i++)
            ((Header)headers.get(i)).emit(out);

        out.write(Message.TERM_STR.getBytes());

        body.emit(out);
    }

    public Body getBody()
    {
        return this.body;
    }

    public int getStatusCode()
    {
        return line.getStatusCode();
    }
}
