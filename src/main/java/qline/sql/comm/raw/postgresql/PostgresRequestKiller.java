/*
 * Schedules a delayed cancellation of a running PostgreSQL query. setTimeout wraps the connection
 * in a Watchdog, posts the Watchdog's _killRequest to the shared ProcQueue with a delay, and
 * stores the returned queue item in the Watchdog. If the query finishes first, cancelTimeout
 * removes that item. Otherwise, when the delay expires, _killRequest opens a second socket to the
 * same host and port and sends a cancel packet carrying the backend pid and key read from the
 * connection.
 */
package qline.sql.comm.raw.postgresql;

import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Monitor;
import qline.basics.Time;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.Socket;
import qline.scm.Executor;
import qline.scm.ProcQueue;

public class PostgresRequestKiller
  {
	private ProcQueue queue;
    private Executor  exec;
    /**
     * Delay in milliseconds used by the one-argument setTimeout.
     */
    private long      DEFAULT_HUNTING_TIME = 10000;
    /**
     * Held while posting the proc and storing its queue item, so the Watchdog has its item before
     * setTimeout returns it.
     */
    private Monitor   lock = new Monitor();
    
    public class Watchdog
      {
        PostgresConnection conn;
        ProcQueue.Item  item;
    	static private final int CANCEL_REQUEST_CODE = 80877102;
    	
    	public Watchdog(PostgresConnection conn) { this.conn = conn; }
  		public void setItem(ProcQueue.Item item) { this.item = item; }

  		/**
  		 * Does nothing when no item is stored, for example after _killRequest has already cleared
  		 * it.
  		 */
  		public void cancelTimeout()
  		  {
 		  	if (item == null)
 		  	  return;
 		  	
 		  	item.remove();
   		  }
 
  		//run from the proc queue when the timeout expires; sends a cancel request on a separate connection
  		public void _killRequest()
          {
  			// Clearing the item first means a later cancelTimeout does not try to remove an entry
  			// that has already run.
  			item = null;
  			FinalRecord data = conn.getBackendKeyData();
            int pid = data.getInt("PID");
  		  	int key = data.getInt("KEY");
  		  	String host = conn.getHost();
  		  	int port = conn.getPort();
  		  	
  		  	Socket sock = new Socket(host, port);
  	        BufferedInputStream  sinp  = new BufferedInputStream(sock.getInputStream());
  	        BufferedOutputStream sout  = new BufferedOutputStream(sock.getOutputStream());

  	        //packet: length, cancel code, backend pid, secret key
  	        sout.writeIntBE(16);
  	        sout.writeIntBE(CANCEL_REQUEST_CODE);
  	        sout.writeIntBE(pid);
  	        sout.writeIntBE(key);
            sout.flush();
            // No reply is read; the socket is disposed as soon as the packet is flushed.
            sock.dispose();
          }
      }
    
    
    
    public PostgresRequestKiller(ProcQueue queue)
      {
    	this.queue = queue;	      	
      }
    
    public Watchdog setTimeout(PostgresConnection conn)
    	{ return setTimeout(conn, DEFAULT_HUNTING_TIME); }
    
    
    /**
     * Returns null for a null connection or a non-positive delay, so callers must check the result
     * before calling cancelTimeout.
     */
    public Watchdog setTimeout(PostgresConnection conn, long millis)
      {
      	if (conn == null)
      		return null;
      	
      	Watchdog dog = new Watchdog(conn);
      	
      	if (millis <= 0)
      		return null;
      	
      	synchronized (lock)
        {
           ProcQueue.Item item = 
        		   queue.postProc(new MethodProc(dog, "_killRequest"), millis);
        	
           dog.setItem(item);
        }

        return dog;
      }

  private static String timeStamp()
    {
  	return new StringBuilder()
  			 .append("[").append(Time.getCurrent()
  				              .toString("hh:mm:ss.iii")).append("] ")
  			 .toString();
    }

  }
