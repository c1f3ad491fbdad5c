/*
 * Reads a text file line by line for script calls: the constructor opens the named file through a
 * buffered stream and a reader, qtg_nextLine returns each line as an AutFunString and
 * AutFunNull.AUTFUN_NULL once the reader reports the end, and qtg_dispose releases the reader.
 */
package qline.misc;

import qline.basics.AutFunNull;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.io.BufferedInputStream;
import qline.io.File;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.Reader;

public class EO_TextInputStream {

	private Reader rd;

	public EO_TextInputStream(AutFunString filename) {
		
		File f = new File(filename.toString());
		
		if(!f.exists()) {
			Basic.error("Plik nie istnieje! " + f);			
		}
		
		InputStream in = f.openInputStream();
		in = new BufferedInputStream(in);
		
		rd = new InputStreamReader(in);
	}

	public Object qtg_nextLine() {
		String s = rd.readLine();
		if(s == null) {
			return AutFunNull.AUTFUN_NULL;
		} else {
			return new AutFunString(s);			
		}
	}
	
	public void qtg_dispose() {
		rd.dispose();		
	}
	
}
