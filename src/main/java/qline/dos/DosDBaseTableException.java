/*
 * Unchecked exception carrying the message for failures in import configuration, description files
 * or data files.
 */
package qline.dos;

public class DosDBaseTableException extends RuntimeException
    {
    public DosDBaseTableException()
        {
        }
    public DosDBaseTableException(String descr)
        {
        super(descr);
        }
    }
