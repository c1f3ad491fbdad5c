package qline.qvl;

/**
 * Registered by S0ENTRY when an afterbreak (or do ... beforebreak) section is entered. It tells
 * where the after-break code starts and which part of the stack the section sees: the frame base
 * R0 and the stack size at entry. The after-break level runs on a copy of that part of the stack,
 * and the copy is written back afterwards.
 */
class BreakDescriptor {

	private int address;
	private int r0;
	private int stackSize;

	BreakDescriptor(int address, int r0, int stackSize) {
		this.address=address;
		this.r0=r0;
		this.stackSize=stackSize;
	}

	/**
	 * Code offset of the after-break section.
	 */
	int getAddress() {
		return address;
	}

	/**
	 * Frame base at section entry.
	 */
	int getR0() {
		return r0;
	}

	/**
	 * Stack size at section entry; slots below it are shared with the after-break level.
	 */
	int getStackSize() {
		return stackSize;
	}
}
