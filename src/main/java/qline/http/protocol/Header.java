/*
 * Holds one header name and value, either given directly or parsed from a received "Name: value"
 * line, and writes itself back as "Name: value" followed by CRLF.
 */
package qline.http.protocol;

import qline.basics.StringUtil;
import qline.io.OutputStream;

/**
* naglowek HTTP
*/

public class Header
{

    public String hdrName;
    public String hdrValue;

    public Header(String hdrName, String hdrValue)
    {
        this.hdrName=hdrName;
        this.hdrValue=hdrValue;
    }

    public Header(String line)
    {
        StringUtil su=new StringUtil(line);
        this.hdrName=su.getWord0(1,':').trim();
        int colon=line.indexOf(':');
        // The value is all text after the first colon, so "Host: a:8080" keeps "a:8080".
        this.hdrValue=colon<0 ? su.getWord0(2,':').trim() : line.substring(colon+1).trim();
    }

    public void emit(OutputStream out)
    {
        out.write((hdrName+": "+hdrValue+Message.TERM_STR).getBytes());
    }

}
