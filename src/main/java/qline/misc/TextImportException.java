package qline.misc;

/**
 * Wyjątek zgłaszany w razie wyjątkowej sytuacji w obrębie importu plików tekstowych.
 * 
 */
public class TextImportException extends Exception {

	public TextImportException(String fileName, int lineNo) 
	{
		// Example: lineNo 12 and file "a.txt" give " (linia numer: 12 w pliku: a.txt )".
		this(" (linia numer: " + lineNo + " w pliku: " + fileName + " )");
	}

	public TextImportException(String message) 
	{
		super(message);
		// Every construction prints a stack trace, even when the exception is later caught.
		this.printStackTrace();
	}
	
   /**
    * Formats the exception.
    */
   public String toString() 
   {
   		return super.toString();
   }

}
