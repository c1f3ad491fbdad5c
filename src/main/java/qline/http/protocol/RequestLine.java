package qline.http.protocol;

import qline.io.OutputStream;

/**
* 1. wiersz <request-line> komunikatu HTTP
*/

public class RequestLine
{
    /**
     * These defaults are always overwritten by the only constructor.
     */
    private String method="GET";
    private String file;
    private String prot=Message.PROT_1_0;

    // metody
    public static final String METHOD_GET ="GET";
    public static final String METHOD_HEAD="HEAD";
    public static final String METHOD_POST="POST";

    public RequestLine(String method, String file, String prot)
    {
        this.method=method;
        this.file=file;
        this.prot=prot;
    }

    /**
    * zapisuje wiersz zapytania do wskazanego strumienia
    * @param out strumien docelowy*/
    public void emit(OutputStream out)
    {
        // For example "GET /index.html HTTP/1.0\r\n". The path is written as given, without
        // encoding.
        out.write((method+" "+file+" "+prot+Message.TERM_STR).getBytes());
    }
}
