/*
 * Builds the broadcast services described in the broadcast.txt parameter file and owns them for
 * their whole life. The constructor reads the SERVICES array, creates the filter, client and
 * sender of each entry by class name, and registers one BroadcastService per distinct ID, with one
 * UDP socket per host line. After construction, runReceivers starts listening on every socket,
 * getBroadcastService gives callers a service to send through, and dispose closes everything once.
 */
package qline.broadcast;

import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Monitor;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.UDPSocket;

public class BroadcastManager {
    
   
    
    /**
     * Cleared by the first dispose so that later calls return at once; read and written only under
     * lock.
     */
    private boolean connected = true;
    private Monitor lock = new Monitor();
    private static String BROADCAST_PARAMS_FILE = "broadcast.txt";
    private static String BROADCAST_PARAMS_SERVICES = "SERVICES";
    private static String BROADCAST_PARAMS_ID = "ID";
    private static String BROADCAST_PARAMS_HOST = "HOST";
    private static String BROADCAST_PARAMS_PORT = "PORT";
    private static String BROADCAST_PARAMS_SOCKET = "SOCKET";
    private static String BROADCAST_PARAMS_NAME = "NAME";
    private static String BROADCAST_PARAMS_FILTERCLASS = "FILTERCLASS";
    private static String BROADCAST_PARAMS_CLIENTCLASS = "CLIENTCLASS";
    private static String BROADCAST_PARAMS_SENDERCLASS = "SENDERCLASS";
    private static String BROADCAST_DEFAULT_HOST_NAME = "broadcast";
    /**
     * Services in file order, walked by runReceivers and dispose; servicesId maps each ID to the
     * same objects.
     */
    private Array servicecArray = new Array();
    private Record servicesId = new Record();
    
    
    
    public BroadcastManager() {
        ParamsEngineAbstract param = new ParamsEngineFile(BROADCAST_PARAMS_FILE);
        ReadOnlyArray services = param.getArray(BROADCAST_PARAMS_SERVICES);
        for (int i = 0; i < services.getSize(); i++) {
            ReadOnlyRecord record = services.getRecord(i);
            String id = record.getString(BROADCAST_PARAMS_ID);
            String host = record.getString(BROADCAST_PARAMS_HOST);
            if (host.equals(BROADCAST_DEFAULT_HOST_NAME)) {
                byte[] adress = UDPSocket.getLocalAdress();
                host = "" + (adress[0] & 0xff) + "." + (adress[1] & 0xff) + "." + (adress[2] & 0xff) + "."
                        + (0xff);
            }
            int port = record.getInt(BROADCAST_PARAMS_PORT);
            String name = record.getString(BROADCAST_PARAMS_NAME);
            
            String filterName = record.getString(BROADCAST_PARAMS_FILTERCLASS);
            BroadcastFilter filter = null;
            Class cls = null;
            // Each class named in the record is loaded and built through its no-argument
            // constructor; failures are printed and reported through Basic.error.
            try {
                cls = Class.forName(filterName);
            } catch (Exception e) {
                e.printStackTrace();
                Basic.error("Unknown filterName " + filterName + ":" + e);
            }
            try {
                filter = (BroadcastFilter) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Basic.error("Creation Error: " + filterName + ":" + e);
            }
            
            String clientName = record.getString(BROADCAST_PARAMS_CLIENTCLASS);
            BroadcastClient client = null;
            try {
                cls = Class.forName(clientName);
            } catch (Exception e) {
                e.printStackTrace();
                Basic.error("Unknown clientName " + clientName + ":" + e);
            }
            try {
                client = (BroadcastClient) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Basic.error("Creation Error: " + clientName + ":" + e);
            }
            
            String senderName = record.getString(BROADCAST_PARAMS_SENDERCLASS);
            BroadcastSender sender = null;
            try {
                cls = Class.forName(senderName);
            } catch (Exception e) {
                e.printStackTrace();
                Basic.error("Unknown senderName " + senderName + ":" + e);
            }
            try {
                sender = (BroadcastSender) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Basic.error("Creation Error: " + senderName + ":" + e);
            }
            
            // A repeated ID does not make a second service: it only adds a socket for the new host
            // to the first service, which keeps the port, name and instances of the first record,
            // so the objects just built for this record are dropped.
            BroadcastService service = (BroadcastService) servicesId.get(id);
            if (service == null) {
                service = new BroadcastService(id, port, name, filter, client, sender);
                service.makeUDPSocket(host);
                servicecArray.add(service);
                servicesId.put(id, service);
                
            } else {
                service.makeUDPSocket(host);
            }
        }
    }
    
    public BroadcastService getBroadcastService(String id) {
        return (BroadcastService) servicesId.get(id);
    }
    
    /**
     * Starts the listeners of each service in file order; see BroadcastService.runReceivers.
     */
    public void runReceivers() {
        for (int i = 0; i < servicecArray.getSize(); i++) {
            BroadcastService service = (BroadcastService) servicecArray.get(i);
            service.runReceivers();
        }
    }
    
    public void dispose() {
        synchronized (lock) {
            if (!connected) {
                return;
            }
            // Each service closes its own sockets; if one throws, connected stays true.
            for (int i = 0; i < servicecArray.getSize(); i++) {
                BroadcastService service = (BroadcastService) servicecArray.get(i);
                service.dispose();
            }
            connected = false;
        }
    }
    
}
