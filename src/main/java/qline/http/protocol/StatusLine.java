package qline.http.protocol;

import qline.io.OutputStream;

/**
* 1. wiersz <status-line> odpowiedzi HTTP
*/

public class StatusLine
{
    private String prot;
    private int    statusCode;
    private String reason;

    // kody i opisy statusow HTTP/1.1
    private static final int    CODES[]  ={100,101,
                                           200,201,202,203,204,205,206,
                                           300,301,302,303,304,305,307,
                                           400,401,402,403,404,405,406,407,408,409,410,
                                           411,412,413,414,415,416,417,
                                           500,501,502,503,504,505};
    private static final String PHRASES[]={"Continue","Switching Protocols",
                                           "OK","Created","Accepted","Non-Authoritative Information",
                                           "No Content","Reset Content","Partial Content",
                                           "Multiple Choices","Moved Permanently","Found","See Other",
                                           "Not Modified","Use Proxy","Temporary Redirect",
                                           "Bad Request","Unauthorized","Payment Required","Forbidden",
                                           "Not Found","Method Not Allowed","Not Acceptable",
                                           "Proxy Authentication Required","Request Time-out","Conflict",
                                           "Gone","Length Required","Precondition Failed",
                                           "Request Entity Too Large","Request-URI Too Large",
                                           "Unsupported Media Type","Requested range not satisfiable",
                                           "Expectation Failed",
                                           "Internal Server Error","Not Implemented","Bad Gateway",
                                           "Service Unavailable","Gateway Time-out",
                                           "HTTP Version not supported"};

    /**
    * konstruktor z wiersza odebranego od serwera, np. "HTTP/1.0 200 OK"
    */
    public StatusLine(String line)
    {
        // Fields are separated by single spaces; the reason phrase is the rest of the line and may
        // hold spaces itself. A code that is not a number gives 0.
        int p=line.indexOf(' ');
        if(p<0)
        {
            prot=line;
            reason="";
            return;
        }
        prot=line.substring(0,p);
        int q=line.indexOf(' ',p+1);
        String code=(q<0) ? line.substring(p+1) : line.substring(p+1,q);
        reason=(q<0) ? "" : line.substring(q+1);
        try
        {
            statusCode=Integer.parseInt(code.trim());
        }
        catch(NumberFormatException e)
        {
            statusCode=0;
        }
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    /**
    * zwraca opis statusu, np. "Not Found" dla 404
    */
    public static String getReasonPhrase(int status)
    {
        for(int i=0; i<CODES.length; i++)
            if(CODES[i]==status)
                return PHRASES[i];
        return "Nieznany status";
    }

    /**
    * zapisuje wiersz statusu do wskazanego strumienia
    * @param out strumien docelowy*/
    public void emit(OutputStream out)
    {
        // Written back as received, e.g. "HTTP/1.0 200 OK\r\n".
        out.write((prot+Message.SEP_STR+statusCode+Message.SEP_STR+reason+Message.TERM_STR).getBytes());
    }
}
