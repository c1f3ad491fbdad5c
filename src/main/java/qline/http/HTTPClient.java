/*
 * Builds HTTP/1.0 requests from a URL string and an optional list of form parameters, and runs
 * them through a single HTTPAgent. open returns the reply as a Document holding the body text and
 * the status code. download writes the body to a file and returns the status code. Both return
 * BAD_URL for a malformed URL, and when the agent returns null they return TIMEOUT or
 * NO_CONNECTION based on its cause. When a Logger is set, each request and response is written to
 * it before the result is returned.
 */
package qline.http;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import qline.basics.Array;
import qline.http.protocol.Body;
import qline.http.protocol.Header;
import qline.http.protocol.Message;
import qline.http.protocol.Request;
import qline.http.protocol.RequestLine;
import qline.http.protocol.Response;
import qline.io.FileOutputStream;
import qline.io.MemoryOutputStream;
import qline.io.OutputStream;
import qline.qdds.Logger;

/**
* klient HTTP
*/

public class HTTPClient
{
    // agent
    private HTTPAgent ag;

    // zapytanie
    private Request req;

    // lokalna nazwa hosta
    private static String localhost;

    // nazwa klienta
    private final static String clientName="MBO HTTPClient v0.1";

    // typy accept
    private final static String MIME[]={
    "text/plain",               // tekst
    "text/html" ,               // HTML
    "image/gif" ,               // plik gif
    "image/jpeg",               // obraz jpeg
    "application/octet-stream", // dowolny plik
    "application/form-data"     // plik utworzony odpowiedzia na formularz
    };

    // logowanie
    private Logger log;
    /**
     * Mirrors log!=null, and log() checks only this flag.
     */
    private boolean enableLog=false;

    public HTTPClient()
    {
        this(null);
    }

    public HTTPClient(Logger log)
    {
        this.ag=new HTTPAgent();

        this.log=log;
        if(log!=null)
            enableLog=true;

        try
        {
            // Host name of this machine, kept in a static field shared by all instances; it falls
            // back to "localhost" if the lookup throws.
            localhost=InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            localhost="localhost";
        }
    }

    /**
    * ustawia logger i wlacza logowanie
    * @param log obiekt logu do logowania zapytan i odpowiedzi
    */
    public void setLogger(Logger log)
    {
        this.log=log;
        this.enableLog=log!=null;
    }


    /**
    * wysyla zapytanie do serwera HTTP a pobrany dokument laduje w buforze
    * @param URL adres ze schematem, nazwa hosta, portem itd. w postaci
    * "http://host:port/file?param1=val1&param2=val2..."
    * @return dokument z wynikiem zapytania
    * @param params parametry Array obiektow Parameter, NULL to nie ma parametrow
    */
    public Document open(String URL, Array params)
    {
        Response res;

        // A null list is treated as no parameters, which makes createRequest choose GET.
        if(params==null)
            params=new Array();

        req=createRequest(URL, params);

        if(req==null)
            return new Document(Document.BAD_URL);
        log(req);

        res=ag.executeRequest(req);

        if(res==null)
        {
            if(ag.getCauseId()==Document.TIMEOUT)
                return new Document(Document.TIMEOUT);
            else
                return new Document(Document.NO_CONNECTION);
        }
        log(res);
        return new Document(res.getBody().getContent(),res.getStatusCode());
    }

    public Document open(String URL)
    {
        return open(URL,new Array());
    }




    public int download(String URL, Array params, String destFile)
    {
        Response res;

        if(params==null)
            params=new Array();

        req=createRequest(URL,params);
        if(req==null)
            return Document.BAD_URL;
        log(req);

        res=ag.executeRequest(req);

        if(res==null)
        {
            if(ag.getCauseId()==Document.TIMEOUT)
                return Document.TIMEOUT;
            else
                return Document.NO_CONNECTION;
        }
        log(res);

        // The body is emitted with the full mask, so its content goes out as ISO-8859-1 bytes, one
        // per char read by the agent.
        OutputStream file=new FileOutputStream(destFile,false);

        res.getBody().emit(file);
        file.close();

        // Returns the server's status code on success, or BAD_URL, TIMEOUT or NO_CONNECTION (1 to
        // 3) on failure.
        return res.getStatusCode();
    }

    /**
    * @param destFile plik docelowy
    */
    public int download(String URL, String destFile)
    {
        return this.download(URL,new Array(),destFile);
    }

    // prep request
    private static Request createRequest(String myURL, Array params)
    {
        URL url;
        RequestLine start;
        Header hdr;
        String method;
        String file;
        String acceptVal;
        Body body;
        String host;
        String prot=Message.PROT_1_0;
        int i,len;

        // POST is chosen exactly when there are parameters; an empty Array gives a request line
        // such as "GET /path HTTP/1.0".
        method=(params==null || params.getSize()<=0)?RequestLine.METHOD_GET:RequestLine.METHOD_POST;


        try{url=new URL(myURL);}
        catch(MalformedURLException e)
        {
            return null;
        }

        host=url.getHost();

        file=url.getFile();
        if(file==null || file.equalsIgnoreCase(""))
            file="/index.html";

        start=new RequestLine(method,file,prot);

        Array headers=new Array();

        // definiuj zaakceptowane typy
        acceptVal="";
        for(i=0;i<MIME.length;i++)
            acceptVal+=(i==0?"":", ")+MIME[i];
        hdr=new Header("Accept",acceptVal);
        headers.add(hdr);

        // definiuj host
        hdr=new Header("Host",url.getHost());
        headers.add(hdr);

        // definiuj klienta
        hdr=new Header("User-Agent",clientName);
        headers.add(hdr);

        // definiuj access
        hdr=new Header("Connection","close");
        headers.add(hdr);

        body=new Body(params);

        Request r;
        // The Request constructor may add a MAX_FILE_SIZE parameter, the form-data format and a
        // Content-Type header, and it keeps this same headers Array. So the length below must be
        // measured after construction, and the header added to this Array still reaches the
        // Request.
        r=new Request(host,start,headers,body);

        // dlugosc ciala liczona przez zapis do pamieci
        MemoryOutputStream o=new MemoryOutputStream();
        body.emit(o);
        o.flush();
        // For a GET the body has neither parameters nor content, so len is 0.
        len=o.getBytesWritten();

        hdr=new Header("Content-Length",new Integer(len).toString());
        headers.add(hdr);

        return r;
    }

    /**
     * Requests are logged with mask 1|2|4|240 = 247, which leaves out LOG_BODYPARAMSFILES (8), so
     * file fields appear as a placeholder line with their size instead of their bytes.
     */
    private void log(Object o)
    {
        if(!enableLog)
            return;

        if(o instanceof Request)
        {
            log.log("--- HTTP REQUEST ---");
            ((Request)o).emit(log.getOutputStream(), Request.LOG_REQUESTLINE
                                                    |Request.LOG_HEADERS
                                                    |Request.LOG_BODYPARAMSNOFILES
                                                    |Request.LOG_BODYCONTENT);
        }

        if(o instanceof Response)
        {
            log.log("--- HTTP RESPONSE ---");
            ((Response)o).emit(log.getOutputStream());
            log.log("");
        }
    }
}
