/*
 * Holds no state, and the constructor ignores the program passed in.
 */
package qline.qvl;

public class QVLVirtualMachine {

	public QVLVirtualMachine(QVLBinaryProgram program) {
	}

}
