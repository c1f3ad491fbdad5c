/*
 * Client side of the BLOB server protocol over one socket. The constructor logs in and starts a
 * thread that pings the server every 240 seconds. Each request writes a command, flushes, checks
 * for a zero status and reads the reply. All requests and the ping loop use one monitor, so a
 * request and a ping never mix on the stream. dispose stops the ping loop, logs out and releases
 * the socket.
 */
package qline.sep.blob;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Monitor;
import qline.basics.ReadOnlyRecord;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.Socket;
import qline.sep.SepError;

public class BlobClient
   {
   private Socket socket;
   private InputStream in;
   private OutputStream out;
   private Monitor lock = new Monitor();
   private boolean pingActive;
   private Thread pingThread;

   public BlobClient(ReadOnlyRecord params)
      {
      try
         {
         socket = new Socket(params.getString("Host"),params.getInt("Port"));
         }
      catch (IOException e)
         {
         throw new SepError("BLOB Conneciton error "+e);
         }
      in = socket.getInputStream();
      in = new BufferedInputStream(in);
      out = socket.getOutputStream();
      out = new BufferedOutputStream(out);
      // The login code must be the first int the server reads, or the server's handler closes the
      // connection.
      out.writeInt(BlobServer.BC_LOGIN);
      out.flush();
      pingActive = true;
      pingThread = new Thread(new MethodProc(this,"pingLoop"));
      pingThread.start();
      }

   private Monitor getLock()
      {
      return lock;
      }

   private void readStatus()
      {
      int s = in.readInt();
      // Any non-zero status throws Error, so callers see failures as exceptions rather than return
      // values.
      if (s != 0) throw new Error("Błąd statusu serwer BLOB! "+s);
      }

   public byte[] get(long name)
      {
      synchronized (getLock())
         {
         out.writeInt(BlobServer.BC_GET_BLOB);
         out.writeLong(name);
         out.flush();
         readStatus();
         // The server sends a length of 0 for a BLOB that does not exist, so a missing name yields
         // an empty array, not an error.
         int size = in.readInt();
         byte[] result = new byte[size];
         in.readFully(result);
         return result;
         }
      }
      
   public void get(long name, OutputStream dataOut)
      {
      synchronized (getLock())
         {
         out.writeInt(BlobServer.BC_GET_BLOB);
         out.writeLong(name);
         out.flush();
         readStatus();
         int size = in.readInt();
         // Streams exactly size bytes into dataOut instead of holding the whole BLOB in memory.
         in.copyFullyTo(dataOut, size);
         }
      }

   public long create(byte[] data)
      {
      synchronized (getLock())
         {
         out.writeInt(BlobServer.BC_CREATE_BLOB);
         out.writeInt(data.length);
         out.write(data);
         out.flush();
         readStatus();
         return in.readLong();
         }
      }

   public long create(InputStream dataIn, int size)
      {
      synchronized (getLock())
         {
         out.writeInt(BlobServer.BC_CREATE_BLOB);
         out.writeInt(size);
         // size must equal the number of bytes dataIn supplies, because the server reads exactly
         // that many after the length.
         dataIn.copyFullyTo(out,size);
         out.flush();
         readStatus();
         return in.readLong();
         }
      }

   public void remove(long name)
      {
      synchronized(getLock())
         {
         out.writeInt(BlobServer.BC_REMOVE_BLOB);
         out.writeLong(name);
         out.flush();
         // The server answers 0 even when the delete fails, so success here does not confirm
         // removal.
         readStatus();
         }
      }

   public void dispose()
      {
      synchronized(getLock())
         {
         pingActive = false;
         // Wakes the ping thread so it sees pingActive false and exits instead of waiting out its
         // interval.
         getLock().notify();
         try
            {
            out.writeInt(BlobServer.BC_LOGOUT);
            out.flush();
            readStatus();
            }
         finally
            {
            in = null;
            out = null;
            socket.dispose();
            socket = null;
            }
         }
      }
      
   public void pingLoop()
      {
      synchronized(getLock())
         {
         while(pingActive)
            {
            // 240000 ms is 4 minutes, which is shorter than the server's 5-minute input timeout,
            // so an idle connection stays open.
            getLock().waitFully(240000);
            if (!pingActive) break;
            try
               {
               // The server reads a ping and sends no status back, so no reply is read here.
               out.writeInt(BlobServer.BC_PING);
               out.flush();
               }
            catch(IOException e) { Basic.error("BLOB Ping Error"); }
            }
         }
      }
   }
