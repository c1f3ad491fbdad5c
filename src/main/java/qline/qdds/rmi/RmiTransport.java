package qline.qdds.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface: every method declares RemoteException, and arguments cross by serialization.
 */
public interface  RmiTransport extends Remote {
	public boolean isItWorking(  String    owner  /// nazwa jednostki
    )throws RemoteException;

/**
 * rec is sent by serialization; PrzekazywanyRekord implements Serializable.
 */
public int lockRec(  PrzekazywanyRekord    rec,  /// rekord, ktory zasila bufor
         String    table,  /// tabela
         String    id,  /// id pozwalajace zidentyfikowac rekord
         long    timestamp,  /// czas w ms
         long    unitId,  /// sprawdzana jednostka
         String    desc     /// dodatkowy opis
    )throws RemoteException;

public int unlockRec(  String    table,  /// tabela
         String    id,  /// id pozwalajace zidentyfikowac rekord
         long    timestamp,
         long    unitId,
         String    desc
    )throws RemoteException;

}
