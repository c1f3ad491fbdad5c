/*
 * Parses a button list from a configuration token stream and resolves the label of each button.
 * The constructor accepts one of three forms. NONE leaves the list empty. DEFAULT adds OK and
 * CANCEL. EXPLICITE reads a list of ids between tokens of type 18 and 19, and each id may be
 * followed by its own label string. getLabel checks the per-instance label record first, then the
 * NAME column of the table field with the same id.
 */
package qline.recordedit;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldNAME;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;

public class ConfigRecordEditButtons {
	
	private Array arrId = new Array();

	/**
	 * Starts from DEFAULT_BUTTON_LABELS, so OK, CANCEL and NEXT always have translated labels.
	 * Labels given in an EXPLICITE list are put here under their button id.
	 */
	private Record recLabels = new Record(
			DEFAULT_BUTTON_LABELS);

	public static final String BUTTON_COMMAND_NONE = "NONE";

	public static final String BUTTON_COMMAND_DEFAULT = "DEFAULT";

	public static final String BUTTON_COMMAND_EXPLICITE = "EXPLICITE";

	public static final String BUTTON_OK_ID = "OK";

	public static final String BUTTON_CANCEL_ID = "CANCEL";

	public static final String BUTTON_NEXT_ID = "NEXT";

	public static final ReadOnlyRecord DEFAULT_BUTTON_LABELS;
	static {
		Record rec = new Record();
		rec.put(BUTTON_OK_ID, Application.app.translate("QLINE", "Ok"));
		rec.put(
				BUTTON_CANCEL_ID,
				Application.app.translate("QLINE", "Anuluj"));
		rec.put(
				BUTTON_NEXT_ID,
				Application.app.translate(
						"QLINE", "Ok następny"));
		DEFAULT_BUTTON_LABELS = rec;
	}

	public ConfigRecordEditButtons(Tokenizer leks) {
		readButtons(leks);
	}

	public int getSize() {
		return arrId.getSize();
	}

	/**
	 * Linear search over button ids that returns -1 when the id is absent. A null fieldId throws
	 * NullPointerException.
	 */
	public int getIndex(String fieldId) {
		for(int i = 0; i < getSize(); i++)
			if(fieldId.equals(getId(i)))
				return i;
		return -1;
	}

	public String getId(int index) {
		return arrId.getString(index);
	}

	private void readButtons(Tokenizer leks) {
		String ident = leks.testIdent();
		// An identifier that matches none of the three commands adds no buttons and raises no
		// error.
		if(ident.equals(BUTTON_COMMAND_NONE))
			return;
		else if(ident.equals(BUTTON_COMMAND_DEFAULT)) {
			addButton(BUTTON_OK_ID);
			addButton(BUTTON_CANCEL_ID);
		}
		else if(ident.equals(BUTTON_COMMAND_EXPLICITE)) {
			// Consumes the opening type-18 token, then reads ids until a type-19 token closes the
			// list. For the token sequence ident, 18, string, 19, the id gets the string as its
			// label. A bare ident keeps its default or NAME-column label.
			for(leks.test(18); leks
					.getType() != 19;) {
				String id = leks.testIdent();
				addButton(id);
				if(leks.getType() == 18) {
					leks.test(18);
					recLabels.put(id, leks.testString());
					leks.test(19);
				}
			}
			// Consumes the type-19 token that ended the loop.
			leks.test(19);
		}
	}

	public String getLabel(String fieldId, TabDefinitionBlock tabDef) {
		String label = recLabels.getString(fieldId);
		if(label != null)
			return label;
		// Checks with tryGetTableLine first so that getTableLine is never called for an id that is
		// not a table field. Such an id falls through and returns "".
		if(tabDef.tryGetTableLine(fieldId) != null) {
			ConfigTableFieldNAME ctfn = (ConfigTableFieldNAME)tabDef
					.getTableLine(fieldId).getColumnOrDefault("NAME");
			if(ctfn != null)
				label = ctfn.getName();
		}
		if(label == null)
			return "";
		else
			return label;
	}

	private void addButton(String id) {
		arrId.add(id);
	}
}
