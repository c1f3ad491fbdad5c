/*
 * Holds each line in tempBuf until LF. A line of only spaces, tabs and CR becomes CR LF alone, and
 * other lines pass through with their LF.
 */
package qline.io;

public class EmptyLineWriter extends Writer{
	public static  final char CR='\r';
	public static  final char LF='\n';
	public static  final char TAB='\t';
	public static  final char SPC=' ';
	
	Writer wri;
	
	String tempBuf;
	public void clearBuf(){
		tempBuf = null;
	}
	
	
	
	
	public EmptyLineWriter(Writer wri){
		this.wri=wri;
	}
	
	public void setEnableWhiteSpace(boolean bw){
		onlyWhiteChar=bw;
	}
	
	/**
	 * Starts true, so a line counts as blank until a non-white char arrives; setEnableWhiteSpace
	 * overwrites it for the current line.
	 */
	boolean onlyWhiteChar=true;
	
	public void write(char c){
		if(c==LF){
			if(onlyWhiteChar){
				wri.write(CR);
				wri.write(LF);
				clearBuf();
			}
			else {
				flushBuf();
				wri.write(c);
			}
			onlyWhiteChar=true;
		}
		else {
			add2Buf(c);
			if (onlyWhiteChar) onlyWhiteChar=whiteChar(c);
		}
	}
	
	public void add2Buf(char c){
		if(tempBuf==null) tempBuf="";
		tempBuf=new StringBuilder().append(tempBuf).append(c).toString();
	}
	
	public boolean whiteChar(char c){
		if(c==SPC||c==TAB||c==CR) return true;
		else return false;
	}

	
	public void flush(){
		// A pending blank partial line stays buffered.
		if(!onlyWhiteChar)flushBuf();
		wri.flush();
	}
	
	public void dispose(){
		wri.dispose();
	}
	
	private void flushBuf(){
		if(tempBuf!=null) wri.writeString(tempBuf);
		clearBuf();
	}
}
