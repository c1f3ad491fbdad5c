/*
 * Orders qline.io.File objects by one of three rules, chosen by type code: name ignoring case,
 * extension then name, or modification time. compare hands each pair to the chosen inner Mode.
 */
package qline.win.bricks.file;

import qline.basics.Compare;
import qline.io.File;

public class SortMode extends Compare {
	
	public final static int MODE_NAME = 0;
	public final static int MODE_EXTENSION = 1;
	public final static int MODE_DATE = 2;
	
	private class Mode extends Compare{
		public int compare(Object l, Object r) {
			return 0;
		}
	}

	private class ModeName extends Mode {
		public int compare(Object l, Object r) {
			String pl = ((File)l).getName();
			String pr = ((File)r).getName();
			return pl.compareToIgnoreCase(pr);
		}
	}

	private class ModeExtension extends Mode {
		public int compare(Object l, Object r) {
			String pl1 = new String(), pr1 = new String();

			String pl = ((File)l).getName();
			int i = pl.lastIndexOf(".");
			if(i != -1)
				pl1 = pl.substring(i);

			String pr = ((File)r).getName();
			i = pr.lastIndexOf(".");
			if(i != -1)
				pr1 = pr.substring(i);

			// For example, "a.txt" and "b.TXT" have equal extensions, so the names decide.
			// "readme" has an empty extension, so it sorts before "x.c".
			if(pl1.equalsIgnoreCase(pr1))
				return pl.compareToIgnoreCase(pr);
			else return pl1.compareToIgnoreCase(pr1);
		}
	}

	private class ModeDate extends Mode {
		public int compare(Object l, Object r) {
			long ll = ((File)l).getLastModifyTime();
			long rr = ((File)r).getLastModifyTime();
			return compLong(ll,rr);
		}
	}
	
	private Mode mode;	
	
	public SortMode(int type) {
		switch(type) {
		case MODE_NAME:
			mode = new ModeName();
			break;
		case MODE_EXTENSION:
			mode = new ModeExtension();
			break;
		case MODE_DATE:
			mode = new ModeDate();
		}
	}
	
	public SortMode() {
		// The no-argument form sorts by extension.
		this(1);
	}
	
	public int compare(Object l, Object r) {
		return mode.compare(l, r);
	}
}
