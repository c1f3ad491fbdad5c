/*
 * Holds the target host, the request line, a headers Array and a Body, and writes them in wire
 * order: request line, headers, blank line, body. Each emit is filtered by a bit mask: LOG_ALL
 * (255) for sending and narrower masks for logging. A body that has parameters is switched to
 * multipart/form-data with a fixed boundary, and the matching Content-Type header is set.
 */
package qline.http.protocol;

import qline.basics.Array;
import qline.io.OutputStream;

/**
* zapytanie (komunikat/request)
*/

public class Request
{
    private String host=null;
    private RequestLine start=null;
    private Array headers=new Array();
    private Body body=null;

    // co logowac
    public static final int LOG_REQUESTLINE     = 1;
    public static final int LOG_HEADERS         = 2;
    public static final int LOG_BODYPARAMSNOFILES=4;
    public static final int LOG_BODYPARAMSFILES = 8;
    /**
     * LOG_BODYPARAMS is 4|8 and covers both kinds of field; LOG_BODYCONTENT covers bits 16 to 128,
     * and LOG_BODY is their union, 252.
     */
    public static final int LOG_BODYPARAMS      = 12;
    public static final int LOG_BODYCONTENT     = 240;
    public static final int LOG_BODY            = 252;
    public static final int LOG_ALL             = 255;


    /**
    * konstruktor domyslny
    */
    public Request()
    {

    }

    /**
    * konstruktor z parametrami
    */
    public Request(String host, RequestLine start, Array headers, Body body)
    {
        this.host=host;
        this.start=start;
        this.headers=headers;
        this.body=body;

        // A MAX_FILE_SIZE field is appended to the caller's Body, so it is also counted when
        // HTTPClient measures the body length afterwards.
        if(body.hasParams())
        {
            body.addParam(new Parameter("MAX_FILE_SIZE","200000"));
            this.body.setParamsFormat(Body.PARFORM_APPL_FORM_DATA);
            this.body.setParamsBoundary("Amuhfeds74ghed6jt4");

            // This goes through addHeader, so an existing Content-Type header in any letter case
            // is replaced rather than duplicated.
            addHeader(new Header("Content-Type","multipart/form-data; boundary=\""+body.getParamsBoundary()+"\""));
        }
    }

    public String getHost()
    {
        return host;
    }

    /**
    * zapisuje request do "emitter"
    */
    public void emit(OutputStream out)
    {
        this.emit(out,LOG_ALL);
    }

    /**
    * zapisuje request do "emitter"
    * @param what maska loga
    */
    public void emit(OutputStream out, int what)
    {
            // start
            if((what & LOG_REQUESTLINE)>0)
                start.emit(out);

            // naglowki NOT RECURSIVE
            if((what & LOG_HEADERS)>0)
            {
                // Null entries are skipped, and the blank line after the headers is written even
                // when the list is empty.
                for(int i=0; i<headers.getSize(); i++)
                    if(headers.get(i)!=null)
                        ((Header)headers.get(i)).emit(out);
                Request.emitLine(out);
            }

            // body
            body.emit(out,what);
    }

    /**
    * dodaje header, zastepujac istniejacy o tej samej nazwie; zwraca poprzedni lub null
    */
    public Header addHeader(Header hdr)
    {
        Header old;

        // Names are compared ignoring case; the first match is replaced in place and returned,
        // otherwise the header is appended and null is returned.
        for(int i=0; i<headers.getSize(); i++)
        {
            old=(Header)headers.get(i);
            if(old.hdrName.equalsIgnoreCase(hdr.hdrName))
            {
                headers.put(i,hdr);
                return old;
            }
        }

        headers.add(hdr);
        return null;
    }

    /**
    * emituje CR LF
    */
    public static void emitLine(OutputStream out, String s)
    {
        out.write((s+Message.TERM_STR).getBytes());
    }
    public static void emitLine(OutputStream out)
    {
        out.write(Message.TERM_STR.getBytes());
    }
}
