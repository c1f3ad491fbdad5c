package qline.http.protocol;

/**
* wspolne stale komunikatow HTTP
*/

public class Message
{
    /**
     * Version strings for the request line. HTTPClient always sends PROT_1_0.
     */
    public final static String PROT_1_0="HTTP/1.0";
    public final static String PROT_1_1="HTTP/1.1";

    // <<termi-
    // >>natory
    public final static String TERM_STR="\r\n";
    public final static String SEP_STR=" ";

}
