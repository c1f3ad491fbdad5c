package qline.http;

import java.nio.charset.StandardCharsets;

/**
* kodowanie wartosci parametrow HTTP
*/

public class Encoder
{
    private static final String HEX="0123456789ABCDEF";

    /**
    * zamienia znaki spoza liter, cyfr i "-_.~" na %XX (bajty UTF-8),
    * np. "a b&c" daje "a%20b%26c"
    */
    public static String escape(String s)
    {
        StringBuffer sb=new StringBuffer();
        byte b[]=s.getBytes(StandardCharsets.UTF_8);

        for(int i=0; i<b.length; i++)
        {
            int c=b[i]&0xff;
            if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9')
               || c=='-' || c=='_' || c=='.' || c=='~')
                sb.append((char)c);
            else
                sb.append('%').append(HEX.charAt(c>>4)).append(HEX.charAt(c&0xf));
        }

        return sb.toString();
    }
}
