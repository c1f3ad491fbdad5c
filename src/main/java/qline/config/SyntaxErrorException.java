/*
 * Unchecked exception with an optional message, like RuntimeException.
 */
package qline.config;

public class SyntaxErrorException extends RuntimeException
{

  public SyntaxErrorException()
  {
  }

  public SyntaxErrorException(String s)
  {
    super(s);
  }
}
