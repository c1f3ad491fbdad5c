/*
 * Resolves branch nodes from the list loaded by RMIConsts and obtains their RMI stubs through the
 * registry. It caches one stub together with its node id in static fields, so repeated calls for
 * the same node reuse it and a call for another node replaces it. disconnect drops the stub, which
 * forces a fresh lookup on the next call.
 */
package qline.qdds.rmi;

import java.rmi.Naming;

import qline.basics.Array;
import qline.basics.Record;

public class RMIConnect {
	   //publiczne parametry
   static public RmiTransport RMIobj= null;
   static private final long ERROR_NODE_NOT_FOUND_ID = -1L;
   /**
    * Paired with RMIobj: a cache hit needs both a non-null stub and a matching id.
    */
   static private long RMIobjNodeId = ERROR_NODE_NOT_FOUND_ID;
   static public  int ERROR_NODE_NOT_FOUND = -1;
   static public  String ERROR_NODE_NAME_NOT_FOUND = null;
   static public  Object ERROR_OBJECT_NOT_FOUND = null;

   static public String  nodeName( long  nodeId ){
      // Loads the branch list on first use if prepare has not run yet.
      Array rozne = RMIConsts.exBranches;
      if (rozne == null){
         RMIConsts.prepare();
         rozne = RMIConsts.exBranches;
      }
      try{
          for (int i=0;i<rozne.getSize();i++){
             // The first entry whose unitId matches wins; an Error thrown during the scan gives
             // the not-found result, as does having no match.
             if (((Record)rozne.get(i)).getLong("unitId")==(nodeId))
            	 return ((Record)rozne.get(i)).getString("name");
          }
       }
       catch (Error e){
           return ERROR_NODE_NAME_NOT_FOUND;
       }
       return ERROR_NODE_NAME_NOT_FOUND;
   }

   static public long    nodeId( String  nodeName ){
      Array rozne = RMIConsts.exBranches;
      try{
          for (int i=0;i<rozne.getSize();i++){
             if (((Record)rozne.get(i)).getString("name").equals(nodeName ))
            	 return ((Record)rozne.get(i)).getLong("unitId");
          }
       }catch (Error e){
        return ERROR_NODE_NOT_FOUND;
       }
       return ERROR_NODE_NOT_FOUND;
   }

   /**
    * Entries without unitId read as -1. The URL has the form //address:port/RMISerwer. On an
    * exception, null is returned and nothing is cached. No security manager is installed: without a
    * policy it denied this lookup and every later file and socket access of the program.
    */
   static public RmiTransport getRemoteObject( long    nodeId ){
       Array rozne = RMIConsts.exBranches;
       if(RMIobj == null || RMIobjNodeId != nodeId){
    	   try{
    	      for (int i=0;i<rozne.getSize();i++){
    	         if (((Record)rozne.get(i)).getLong("unitId",-1L) == nodeId ){
 	                 RmiTransport obj =(RmiTransport)Naming.lookup("//"+((Record)rozne.get(i)).getString("address")+":"+((Record)rozne.get(i)).get("port")+"/"+((Record)rozne.get(i)).getString("RMISerwer"));
 	                 RMIobj= obj;
 	                 RMIobjNodeId = nodeId;
		             return obj;
    	          }
    	       }
    	}catch(Exception e) {
	           System.out.println("RMIConnect.getRemoteObject exception: " + e.getMessage());
	           e.printStackTrace();
     }
       }
       else return RMIobj;
       return null;
   }

   static public RmiTransport getRemoteObject( String    nodeName ){
	   long  nodeId;
       nodeId = RMIConnect.nodeId(nodeName);
       // A name that is unknown, or whose unitId is itself -1, gives null here without any lookup.
       if (nodeId == ERROR_NODE_NOT_FOUND)  return null;
       return (RMIConnect.getRemoteObject(nodeId));
   }
   
   static public void disconnect(){
	   // RMIobjNodeId is left as it is; the null stub alone forces the next lookup.
	   RMIobj=null;
   }

   }
