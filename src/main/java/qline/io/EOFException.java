/*
 * Signals end of input; catch blocks for IOException also catch it.
 */
package qline.io;

public class EOFException extends IOException {
	public EOFException(){}
	public EOFException(String s){
		super(s);
	}
}
