package qline.qdds.rmi;

import qline.database.BaseAbortException;

/**
 * A separate BaseAbortException type, so handlers can catch this abort apart from others.
 */
public class RemoteNoConnectionBaseAbortException extends BaseAbortException{
    public RemoteNoConnectionBaseAbortException(){super();}
    public RemoteNoConnectionBaseAbortException(String descr) { super(descr); }
}
