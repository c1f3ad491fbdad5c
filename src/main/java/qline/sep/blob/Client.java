/*
 * Serves one BLOB connection on the server. The constructor registers itself with the server and
 * starts a thread running run. That thread requires the login code first, then serves commands
 * until logout, an unknown command or an IO error ends it. On every exit it closes the socket and
 * deregisters, which keeps the server's client count and its shutdown wait correct. shutdown may
 * also be called from the server's thread, and the running flag under the lock makes it act only
 * once.
 */
package qline.sep.blob;

import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.Monitor;
import qline.basics.QThread;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.Socket;

class Client implements Runnable
   {
   private BlobServer server;
   
   private Socket socket;
   private InputStream in;
   private OutputStream out;
   private Monitor lock = new Monitor();
   private boolean running;
   
   public Client(BlobServer server, Socket socket)
      {
      this.server = server;
      this.socket = socket;
      in = socket.getInputStream();
      in = new BufferedInputStream(in);
      out = socket.getOutputStream();
      out = new BufferedOutputStream(out);
      running = true;
      server.clientRun(this);
      QThread.run(this);
      }
   
   private Monitor getLock()
      {
      return lock;
      }
   
   public void run()
      {
      try
         {
         try
            {
            // A wrong first int is handled like an IO error and ends the connection through the
            // cleanup below.
            if (in.readInt() != BlobServer.BC_LOGIN) throw new IOException();
            while(true)
               {
               int cmd = in.readInt();
               if (cmd == BlobServer.BC_GET_BLOB) getBlob();
               else if (cmd == BlobServer.BC_CREATE_BLOB) createBlob();
               else if (cmd == BlobServer.BC_REMOVE_BLOB) removeBlob();
               else if (cmd == BlobServer.BC_LOGOUT)
                  {
                  // Logout is answered with status 0 before the loop ends.
                  out.writeInt(0);
                  out.flush();
                  break;
                  }
               else if (cmd == BlobServer.BC_PING) ;
               else throw new IOException();
               }
            }
         catch(IOException e) {}
         finally
            {
            // Cleanup runs on every exit path, whether the cause is logout, a protocol error or an
            // IO failure.
            shutdown();
            in = null;
            out = null;
            socket = null;
            // Deregistering notifies the server's client lock, which lets disposeAllClients finish
            // waiting once the last client is gone.
            server.clientFinished(this);
            }
         }
      catch(Throwable t)
         {
         // Any other failure is logged here, so the thread ends without propagating it.
         System.out.println("Client Thread Exception "+Date.getCurrent());
         t.printStackTrace();
         Basic.error(t);
         }
      }

   public void getBlob()
      {
      long name = in.readLong();
      // The status is sent before server.getBlob writes the length and the data; a missing BLOB is
      // sent as length 0.
      out.writeInt(0);
      server.getBlob(name,out);
      out.flush();
      }

   public void createBlob()
      {
      // The server reads the length and the bytes directly from this connection's stream.
      long name = server.createBlob(in);
      out.writeInt(0);
      out.writeLong(name);
      out.flush();
      }
      
   public void removeBlob()
      {
      long name = in.readLong();
      server.removeBlob(name);
      // Success is reported whatever the outcome of the delete.
      out.writeInt(0);
      out.flush();
      }
     
   public void shutdown()
      {
      synchronized(lock)
         {
         // A second call returns at once, so the socket is disposed only once.
         if (!running) return;
         socket.dispose();
         running = false;
         }
      }
   }
