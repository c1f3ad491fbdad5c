/*
 * Unchecked exception type that declares no fields, constructors or methods itself.
 */
package qline.thtml;

public class ThtmlProgerssBarException extends RuntimeException
{
	
}
