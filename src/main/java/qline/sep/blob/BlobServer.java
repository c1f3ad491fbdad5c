package qline.sep.blob;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Monitor;
import qline.basics.Param;
import qline.basics.QThread;
import qline.basics.ReadOnlyRecord;
import qline.io.File;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.io.ServerSocket;
import qline.io.Socket;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.FramePanel;
import qline.win.layout.SerialPanel;

/** Serwer BLOBów.
     Architektura:
     1. Serwer pamięta ścieżkę katalogu dla BLOBów.
     2. Serwer nie przechowuje żadnych stanów związanych z użytkownikami.
     3. Nazwy BLOBów nadaje serwer na podstawie pliku stanu.
     
     Polecenia (liczby typu int):
     1. Połączenie zaczyna się liczbą 2233.
     
     2. 1 <długość BLOBa: int> <BLOB> 
     Tworzenie BLOBa. Po sukcesie serwer odsyła 0 i nazwę BLOBa (long).
     
     3. 2 <nazwa BLOBa: long> 
     
     Serwer odsyła 0, długość BLOBa i BLOB. Dla nieistniejącego BLOBa
     długość wynosi 0. Polecenie nie modyfikuje stanu serwera.
     
     4. 3 <nazwa BLOBa: long>
     
     Ta komenda usuwa BLOB podany jako parametr. Mimo, że kasowanie może
     się nie powieść, serwer odpowiada sukcesem (0).
     
     5. 4
     
      Serwer odpowiada sukcesem i zamyka połączenie.
     */
public class BlobServer
   {
   //Czas w sekundach, po jakim serwer zrywa połączenie, jeżeli nie dokona się transfer.
   public static final int INPUT_TIMEOUT = 5*60;
   //Polecenia
   public static final int BC_LOGIN = 2233;
   public static final int BC_CREATE_BLOB = 1;
   public static final int BC_GET_BLOB = 2;
   public static final int BC_REMOVE_BLOB = 3;
   public static final int BC_LOGOUT = 4;
   public static final int BC_PING = 5;
   
   private static final int PATH_DEPTH = 6;
   
   private int port;
   
   private String blobRootPath;
   private StateFile stateFile;
   
   private ServerSocket serverSocket;
   
   private Monitor clientArrayLock = new Monitor();
   private Array clientArray = new Array();
   
   private Monitor blobLock = new Monitor();
   
   private QThread acceptThread;

   // Okno
   private Application app;
   private FramePanel infoFrame;
   private Param userParam = new Param();
   
   /** The server of the BlobServer record (Port, Path, StateFile) of qline.txt in the working
       directory, with its info window, until the process ends. */
   public static void main(String[] args)
      {
      new BlobServer(new Application("./"), Application.app.getParamRecord("BlobServer")).runModal();
      }

   public BlobServer(Application app, ReadOnlyRecord params)
      {
      port = params.getInt("Port");
      blobRootPath = params.getString("Path");
      stateFile = new StateFile(params.getString("StateFile"));
      serverSocket = new ServerSocket(port);
      
      this.app = app;
      this.infoFrame = new FramePanel();
      infoFrame.getTitleParam().set(Application.app.translate("QLINE","Informacje"));
      app.getMainPanel().add(infoFrame,Point.ALIGN_CENTER);
      SerialPanel panel = new SerialPanel(SerialPanel.HORIZ);
      infoFrame.setChild(panel);
      panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
      panel.setGap(new Dimension(10,3));
      panel.add(new Label(userParam));
      updateInfo();
      
      acceptThread = QThread.run(new MethodProc(this,"doAccept"));      
      }
   
   private void updateInfo()
      {
      userParam.set(Application.app.translate("QLINE","Liczba podłączonych użytkowników: ")+clientArray.getSize());
      }
   
   public void runModal()
      {
      infoFrame.runModal(null);
      }
   
   public void stopModal()
      {
      infoFrame.stopModal();
      }
   
   public void doAccept()
      {
      while (true)
         {
         Socket socket = serverSocket.accept();
         if (socket == null) break;
         socket.setSoTimeout(INPUT_TIMEOUT*1000);
         new Client(this,socket);
         }
      }
   
   void clientRun(Client client)
      {
      synchronized (clientArrayLock)
         {
         clientArray.add(client);
         clientArrayLock.notifyAll();
         updateInfo();
         }
      }
   
   void clientFinished(Client client)
      {
      synchronized (clientArrayLock)
         {
         clientArray.remove(client);
         clientArrayLock.notifyAll();
         updateInfo();
         }
      }
      
   private void disposeAllClients()
      {
      synchronized (clientArrayLock)
         {
         for (int i = 0; i < clientArray.getSize(); i++)
            {
            Client client = (Client) clientArray.get(i);
            client.shutdown();
            }
         while(clientArray.getSize() > 0)
            {
            clientArrayLock.waitFully();
            }
         }
      }
   
   public void dispose()
      {
      app.getMainPanel().remove(infoFrame);
      
      serverSocket.dispose();
      disposeAllClients();
      
      acceptThread.joinFully();
      
      stateFile.dispose();
      }
   
   public long createBlob(InputStream in)
      {
      long blobPath = stateFile.getNextName();
      int size = in.readInt();
      String path = expandPath(blobPath);
      File f = new File(path);
      File dirs = f.getParent();
      dirs.mkdirs();
      OutputStream out = f.openOutputStream(false);
      try
         {
         in.copyFullyTo(out,size,65536);
         }
      catch(IOException e)
         {
         out.dispose();
         f.delete();
         throw e;
         }
      out.close();
      return blobPath;
      }
   
   public void getBlob(long blobPath, OutputStream out)
      {
      String path = expandPath(blobPath);
      File f = new File(path);
      if (!f.exists())
         {
         out.writeInt(0);
         return;
         }
      int len = (int) f.getLength();
      out.writeInt(len);
      InputStream in = f.openInputStream();
      try
         {
         in.copyFullyTo(out,len,65536);
         }
      finally
         {
         in.dispose();
         }
      }
      
   public void removeBlob(long blobPath)
      {
      //Nie ma gwarancji kasowania
      String path = expandPath(blobPath);
      File f = new File(path);
      f.delete();
      }
   
   public String expandPath(long blobPath)
      {
      StringBuffer blobPathBuf = new StringBuffer();
      for (int i = 0; i < PATH_DEPTH; i++)
         {
         blobPathBuf.append((char)('0'+blobPath%10)); blobPath /= 10; //Najmłodsza na poczatek
         blobPathBuf.append((char)('0'+blobPath%10)); blobPath /= 10;
         blobPathBuf.append('\\');
         }
      blobPathBuf.reverse();
      blobPathBuf.insert(0,blobRootPath);
      return blobPathBuf.toString();
      }
   }
