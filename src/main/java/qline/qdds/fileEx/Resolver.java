/*
 * Maps a key to a 16-character alphanumeric string. The key is cut or padded to 16 bytes and each
 * byte is forced to a letter or digit. Bits i and i+1 are then swapped for every third index, and
 * each byte is mapped again.
 */
package qline.qdds.fileEx;

public class Resolver {

	private static final int MAX_LEN=16;
	
	public static String resolve(String key){
		if (key.length()>MAX_LEN) {
			key=key.substring(0,MAX_LEN);
		}
		byte [] bytes=new byte[MAX_LEN];
		byte [] tmp=key.getBytes();
		int l;
		for (l=0;l<MAX_LEN;l++){
			bytes[l]=(byte)validateASCII((l<tmp.length)?tmp[l]:bytes[l]);
		}
		int N= 3;
		int M= 1;
		boolean z;
		// Example: byte 'A' (01000001) with bit pairs 0-1 and 6-7 swapped becomes 10000010, which
		// is 130. That is not alphanumeric, and 130%26 = 0 gives 'a'.
		for (int i=0;i<MAX_LEN*8;i+=3){
			int j=i+1;
			z=getBit(bytes,i);
			setBit(bytes,i,getBit(bytes,j));
			setBit(bytes,j,z);
		}
		String rsk=new String("");
		for (int i=0;i<MAX_LEN;i++){
			rsk=rsk.concat(new String(new char []{validateASCII(bytes[i])}));
		}
		return rsk;
	}
	
	private static boolean getBit(byte[] bytes, int i) {
		int b=7-i%8;
		return (i<MAX_LEN*8)?(bytes[i/8]&(1<<b))!=0 :false;
	}

	private static void setBit(byte[] bytes, int i, boolean bit) {
		if (i>=MAX_LEN*8) return;
		int b=7-i%8;
		if (bit){
			bytes[i/8]|=(1<<b);
		}else{
			bytes[i/8]&=~(1<<b);
		}		
	}
	
	//zamienia bajt na znak alfanumeryczny
	private static char validateASCII(byte b){
		//zamieniam byte na int dodatni
		int a=0;
		byte tmp=b;
		for (int i=0;i<8;i++){
			a+=(tmp&1)*Math.pow(2,i);
			tmp>>=1;
		}
		
		char r;
		//jesli sie zgadza to ok
		if ((a>=65&&a<=90)||(a>=97&&a<=122)||(a>=48&&a<=57)){
			r=(char)a;
		}else{
			//dopelniam do wielkosci alfabetu
			r=(char)((a%26)+97);
		}
		return r;
	}
}
