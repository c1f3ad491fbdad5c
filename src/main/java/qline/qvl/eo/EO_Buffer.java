/*
 * Wraps a QtBuffer tree so script code can write values into it and reach child buffers by id. The
 * line-level writes walk a record's fields, write each field's text form into the child buffer
 * with the same id, and fold the results into one boolean. qtg_put and qtg_goTo throw
 * QVMStopException on failure; qtg_set only reports the outcome.
 */
package qline.qvl.eo;

import qline.basics.AutFunBool;
import qline.basics.AutFunString;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.QtBuffer;
import qline.qvl.QVMStopException;

public class EO_Buffer {
	private QtBuffer buffer;

	/**
	 * Must be called before any other method, because buffer starts out null.
	 */
	public void init(QtBuffer buffer) {
		this.buffer = buffer;

	}

	private EO_Buffer getKidForLine(String fieldID, String optionalNarrowingBuffer) {
		QtBuffer b = buffer.getChildOrNullById(fieldID);
		// When there is no direct child, this falls back to a child nested under the narrowing
		// buffer id. Both callers here pass null, so only direct children are matched.
		if (b == null && optionalNarrowingBuffer != null) {
			b = buffer.getChildOrNullById(optionalNarrowingBuffer);
			if (b != null)
				b = b.getChildOrNullById(fieldID);
		}
		if (b == null) {
			return null;
		}
		EO_Buffer eb = new EO_Buffer();
		eb.init(b);
		return eb;
	}

	public AutFunBool qtg_putLine(EO_Record obj) {
		boolean b = true;
		ReadOnlyArray fields = obj.getRecord().getFields();
		for (int i = 0; i < fields.getSize(); i++) {
			String f = fields.getString(i);
			EO_Buffer eob = getKidForLine(f, null);
			if (eob != null) {
				// Once b is false, && skips the put for every remaining field.
				b = b && eob.qtg_put(obj.qtg_sget(new AutFunString(f))).booleanValue();
			}
		}
		return new AutFunBool(b);
	}

	public AutFunBool qtg_setLine(EO_Record obj) {
		boolean b = true;
		ReadOnlyArray fields = obj.getRecord().getFields();
		for (int i = 0; i < fields.getSize(); i++) {
			String f = fields.getString(i);
			EO_Buffer eob = getKidForLine(f, null);
			if (eob != null) {
				b = b && eob.qtg_set(obj.qtg_sget(new AutFunString(f))).booleanValue();
			}
		}
		return new AutFunBool(b);
	}

	public AutFunBool qtg_put(Object obj) {
		AutFunBool res = qtg_set(obj);
		if (!res.booleanValue()) {
			throw new QVMStopException(3);
		}
		qtg_fix();
		return res;
	}

	public AutFunBool qtg_set(Object obj) {
		// The buffer always receives the toString text, so a null obj throws here.
		obj = obj.toString();
		boolean res = buffer.set(obj);
		if (res) {
			return AutFunBool.TRUE;
		} else {
			return AutFunBool.FALSE;
		}
	}

	public void qtg_fix() {
		buffer.fix();
	}

	public void qtg_goTo() {
		if (!buffer.goTo()) {
			throw new QVMStopException(3);
		}
	}

	public AutFunBool qtg_commit() {
		return new AutFunBool(buffer.commit());
	}

	public EO_Buffer qtg_getBuffer(AutFunString astr) {
		String s = astr.toString();
		// An empty path returns this buffer itself. A path like a.b.c descends one child per
		// dot-separated segment.
		if (s.equals("")) {
			return this;
		}
		int ind = s.indexOf('.');
		QtBuffer buf = buffer;
		while (ind != -1) {
			String ident = s.substring(0, ind);
			buf = buf.getChildById(ident);
			s = s.substring(ind + 1);
			ind = s.indexOf('.');
		}
		buf = buf.getChildById(s);
		EO_Buffer result = new EO_Buffer();
		result.init(buf);
		return result;
	}
}
