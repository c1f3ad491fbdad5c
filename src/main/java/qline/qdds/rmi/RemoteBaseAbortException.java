/*
 * A BaseAbortException subtype with an optional description and no behaviour of its own.
 */
package qline.qdds.rmi;

import qline.database.BaseAbortException;

public class RemoteBaseAbortException extends BaseAbortException{
    public RemoteBaseAbortException(){super();}
    public RemoteBaseAbortException(String descr) { super(descr); }
}
