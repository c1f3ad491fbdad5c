/*
 * Maps each byte value i to the character offset + i for all 256 bytes.
 */
package qline.io;

public class OffsetByteToCharConverter extends ByteToCharConverter {

	public OffsetByteToCharConverter(int offset)
	{
		for(int i=0;i<256;i++)
		{
			charTable[i] = (char)((char)offset+(char)i);			
		}
	}
	
}
