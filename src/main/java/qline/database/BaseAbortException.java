/*
 * Unchecked exception signalling that a database operation was given up, with an optional message.
 */
package qline.database;

public class BaseAbortException extends RuntimeException
{
    public BaseAbortException()
    {   
    }
    
    public BaseAbortException(String descr)
    {
        super(descr);
    }
}
