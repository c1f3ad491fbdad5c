package qline.email;

import qline.basics.Basic;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.ServerSocket;
import qline.io.Socket;

/**
  Minimal SMTP test server: answers every chunk with "250 OK"
  and prints the received data.
*/
public class MailServer {
         
    /**
     * Each accepted connection is handled to the end before the next accept. A null socket from
     * accept ends the loop.
     */
    public void run() {
        ServerSocket sockser = null;
        try {
            sockser = new ServerSocket(25);
        } catch (IOException e) {
            System.out.println("Server register Exception: " + e);
            Basic.error(e);
        }         
        boolean serverNotClosed = true;

        while (serverNotClosed) { 
            try {
                Socket s = sockser.accept();
                if (s == null) {
                    serverNotClosed = false;
                } else {                
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    serverOut (in, out);
                    in.dispose();
                    s.dispose();
                }
            } catch (IOException e) {
                // Errors are printed and the loop keeps accepting.
                if (serverNotClosed) System.out.println("Exception:"+e);
            }
        }
    }
     
    /**
     * Sends the greeting once, then answers each positive-length read with the OK line. The loop
     * ends when read returns 0 or less.
     */
    private void serverOut (InputStream s, OutputStream so) {
        int len;
        // With a 256-byte buffer, a longer command arrives in several reads, and each read gets
        // its own reply.
        int bufLen = 256;
        byte [] dbgBuf = new byte[bufLen];
        String greetString = "220 mailhost.example ESMTP Sendmail 8.0.0; Mon, 8 May 2000 Ready\r\n";
        String okString = "250 OK\r\n";
        so.write(greetString.getBytes());
        len = s.read(dbgBuf);         
        while (len > 0) {
            so.write (okString.getBytes()); 
            System.out.print(new String(dbgBuf,0,len));
        	len = s.read(dbgBuf);         
        }
    }
}
