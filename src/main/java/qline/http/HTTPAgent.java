/*
 * Sends one HTTP request per call over a fresh socket and turns the reply into a Response.
 * executeRequest takes the host from the Request, connects to port 80 with the configured read
 * timeout, writes the request, and then receiveResponse reads a status line, header lines up to
 * the first blank line, and the rest of the stream as the body. The connection fields are shared
 * by the private helpers and hold a live socket only while connectionSet is true. On failure null
 * is returned, and cause holds Document.NO_CONNECTION or Document.TIMEOUT.
 */
package qline.http;

import qline.basics.Array;
import qline.http.protocol.Body;
import qline.http.protocol.Header;
import qline.http.protocol.Request;
import qline.http.protocol.Response;
import qline.http.protocol.StatusLine;
import qline.io.BufferedInputStream;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.Socket;

/**
* klasa obslugujaca transmisje przez protokol http
*/

public class HTTPAgent
{
    // port glowny
    private final static int HTTP_PORT=80;


    // << termi-
    // >> natory
    private final static String TERM_STR="\r\n";


    // polaczenie z serwerem - dane connectionSet i socket
    private Socket servSocket;
    /**
     * True only between a successful setConnection and closeConnection, so a socket that was never
     * opened is not disposed.
     */
    private boolean connectionSet;
    private InputStream fromServ;
    private OutputStream toServ;

    private Response res;
    private Request req;

    private String remoteHost;

    // czas oczekiwania na odpowiedz serwera milis
    private static final int TIME_INTERVAL=100;
    /**
     * In milliseconds; it is used both as the socket read timeout and as the limit on waiting for
     * the first non-empty line in receiveResponse.
     */
    private int timeout=20000;

    // zmienna wskazuje tresc bledu wyslanego przez objekt HTTPAgent
    private int cause;


    public Response executeRequest(Request req)
    {
        this.remoteHost=req.getHost();
        connectionSet=false;
        Response res;

        this.req=req;

        // Any socket still open is disposed first, so each call starts on a new connection; a
        // failed connect leaves cause set to NO_CONNECTION.
        if(!resetConnection())
            return null;

        try
        {
            req.emit(toServ);
        }
        catch(qline.io.IOException e)
        {
            cause=Document.NO_CONNECTION;
            closeConnection();
            return null;
        }

        // receiveResponse may already have closed the socket on timeout; this second close does
        // nothing because connectionSet is then false.
        res=receiveResponse();

        closeConnection();

        return res;
    }

    /**
     * cause is written only on failure and never cleared, so it describes the last failed request
     * and is meaningful only after executeRequest returned null.
     */
    public int getCauseId()
    {
        return cause;
    }

    public void close()
    {
        if(connectionSet)
            closeConnection();
    }

    public long getTimeout()
    {
        return timeout;
    }

/**
* ustala czas oczekiwania na odpowiedz
* @param milis czas graniczny w milisekundach
*/
    public void setTimeout(int milis)
    {
        this.timeout=milis;
    }

// PRYFATY
    // zamyka polaczenie z aktualnym serwerem
    private void closeConnection()
    {
        if(this.connectionSet)
            servSocket.dispose();
        connectionSet=false;
    }

    // reset polaczenia z serwerem
    private boolean resetConnection()
    {
        if(connectionSet)
            closeConnection();

        return setConnection();
    }

    // ustanawia polaczenie z serwerem remoteHost
    private boolean setConnection()
    {
        try
        {
            servSocket=new Socket(remoteHost,HTTP_PORT);
            servSocket.setSoTimeout(timeout);
        }
        catch(qline.io.IOException e)
        {
            cause=Document.NO_CONNECTION;
            return false;
        }

        toServ=servSocket.getOutputStream();
        fromServ=new BufferedInputStream(servSocket.getInputStream());

        connectionSet=true;
        return true;
    }

    // odbiera odpowiedz z serwera i konwertuje do Response
    // korzysta z fromServ
    private Response receiveResponse()
    {
        // The limit counts from the start of the wait, not from the last read; each empty poll
        // spins for TIME_INTERVAL (100 ms) before trying again.
        long startTime=System.currentTimeMillis();

        StringBuffer buff;
        String line;

        do
        {
            line=readLine(fromServ);
            if(line==null)
            {
                if(System.currentTimeMillis()-startTime>timeout)
                {
                    System.out.println("Serwer nie odpowiedzial przez "+timeout+" milisekund.");
                    cause=Document.TIMEOUT;
                    closeConnection();
                    return null;
                }

                // oczekiwanie
                long lastTime=System.currentTimeMillis();
                while(System.currentTimeMillis()-lastTime<TIME_INTERVAL);
            }
        }
        while(line==null || line.equals(""));   // serwer przyslal same "\r\n"?

        StatusLine sl=new StatusLine(line);
        Header hdr;
        // Headers are collected until the first empty line (a bare CRLF) or the end of the stream;
        // everything after that is the body.
        Array headers=new Array();

        while(true)
        {
            line=readLine(fromServ);
            if(line==null || line.equals(""))
                break;
            hdr=new Header(line);
            headers.add(hdr);
        }

        // This is null when nothing follows the headers, and Body.getContent then reports an empty
        // buffer.
        buff=readToEOF(fromServ);

        return new Response(sl,headers,new Body(buff));
    }

    // czyta line ze strumienia wejsciowego
    private String readLine(InputStream in)
    {
        // Reads one byte at a time until LF and then cuts a trailing CR, so "HTTP/1.0 200 OK\r\n"
        // yields "HTTP/1.0 200 OK" and a bare CRLF yields "". null means the stream ended or
        // failed before any byte of the line.
        StringBuffer sb=new StringBuffer();
        int b;
        char ch;

        while(true)
        {
            try
            {
                b=in.read();
            }
            catch(qline.io.IOException e)
            {
                b=-1;
            }

            if(b==-1)
            {
                if(sb.length()==0)
                    return null;
                else
                    break;
            }

            if(b==(int)'\n')
                break;

            ch=(char)(b&0xff);
            sb.append(ch);
        }

        // wytniecie CR
        String line=sb.toString();
        if(line.length()>0 && line.charAt(line.length()-1)=='\r')
            line=line.substring(0,line.length()-1);

        return line;
    }

    // czyta ze strumienia wejsciowego resztke danych do stringbuffera
    private StringBuffer readToEOF(InputStream in)
    {
        // Each byte b becomes the char (b & 0xff), from 0 to 255, so the buffer holds exactly one
        // char per received byte and can be written back byte for byte as ISO-8859-1.
        StringBuffer sb=new StringBuffer(10240);
        int b;
        char ch;

        while(true)
        {
            try
            {
                b=in.read();
            }
            catch(qline.io.IOException e)
            {
                b=-1;
            }

            if(b==-1)
            {
                if(sb.length()==0)
                    return null;
                else
                    break;
            }

            ch=(char)(b&0xff);
            sb.append(ch);
        }

        return sb;
    }
}
