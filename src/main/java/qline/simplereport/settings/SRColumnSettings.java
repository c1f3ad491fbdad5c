/*
 * Holds one report column's settings: id, tab, caption, width, visibility, alignment, font and
 * aggregate function. A column is created directly or read from a record, and save writes the same
 * fields back under the FLD_ keys. Alignment and function are stored as their positions in
 * SRAlignmentManager and SRFunctionManager, so they round-trip only as the shared registered
 * instances. Visibility is stored as 1 or 0.
 */
package qline.simplereport.settings;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Font;
import qline.win.Win;

public class SRColumnSettings {

	private String id;

	private String name;

	private String tab;

	private int width;

	private boolean visible;
	
	/**
	 * Must be a registered shared instance, or save writes -1, which the record constructor cannot
	 * resolve.
	 */
	private SRColumnAlignment alignment;

	/**
	 * May be null; getFont falls back to the default font.
	 */
	private Font font;

	private SRColumnFunction function;

	private static final String FLD_ALIGNMENT = "alignment";

	private static final String FLD_FUNCTION = "function";

	private static final String FLD_WIDTH = "width";

	private static final String FLD_ID = "id";

	private static final String FLD_TAB = "tab";

	private static final String FLD_NAME = "name";

	private static final String FLD_VISIBLE = "visible";

	private static final String FLD_FONT = "font";

	public SRColumnSettings(String id, String tab, String name, int widthInChars,
			SRColumnAlignment aligment, SRColumnFunction function, boolean visible, Font font) {
		this.font = font;
		this.tab = tab;
		this.alignment = aligment;
		this.function = function;
		this.width = widthInChars;
		this.id = id;
		this.name = name;
		this.visible = visible;
	}

	/**
	 * Reads the fields save writes; the stored numbers are used directly as array indices in the
	 * managers.
	 */
	public SRColumnSettings(ReadOnlyRecord r) {
		this.font = Font.create(r.getString(FLD_FONT));
		this.tab = r.getString(FLD_TAB);
		this.alignment = SRAlignmentManager.get().getAlignment(r.getInt(FLD_ALIGNMENT));
		this.function = SRFunctionManager.get().getFunction(r.getInt(FLD_FUNCTION));
		this.width = r.getInt(FLD_WIDTH);
		this.id = r.getString(FLD_ID);
		this.name = r.getString(FLD_NAME);
		// The fallback 1 makes records without the field read as visible.
		this.visible = r.getInt(FLD_VISIBLE, 1) == 1;
	}

	public Record save(Record r) {
		// Uses getFont(), so a column without a font stores the default font.
		r.put(FLD_FONT, getFont().toString());
		// Stored as a position, not a name.
		r.put(FLD_ALIGNMENT, SRAlignmentManager.get().getNumber(alignment));
		r.put(FLD_FUNCTION, SRFunctionManager.get().getNumber(function));
		r.put(FLD_WIDTH, width);
		r.put(FLD_ID, id);
		r.put(FLD_TAB, tab);
		r.put(FLD_NAME, name);
		r.put(FLD_VISIBLE, (visible ? 1 : 0));
		return r;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * returns default font if none is set
	 */
	public Font getFont() {
		if (font != null) {
			return font;
		}
		return Win.DEFAULT_FONT;
	}

	public SRColumnAlignment getAlignment() {
		return alignment;
	}

	public SRColumnFunction getFunction() {
		return function;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public void setAlignment(SRColumnAlignment alignment) {
		this.alignment = alignment;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getTabName() {
		return tab;
	}

	public void setFunction(SRColumnFunction function) {
		this.function = function;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
