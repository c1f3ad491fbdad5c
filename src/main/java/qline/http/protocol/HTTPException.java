/*
 * A qline.io.IOException subtype for HTTP protocol errors, optionally carrying a message.
 */
package qline.http.protocol;

import qline.io.IOException;

/**
* wyjatek HTTP
*/

public class HTTPException extends IOException
{
   public HTTPException()
   {
      super();
   }

   public HTTPException(String s)
   {
      super(s);
   }
}
