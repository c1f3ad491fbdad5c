/*
 * Keeps the label placements of the current Qdraw table as two parallel arrays, names and records,
 * backed by one file per placement under DIRECTORY. loadPlacementsAndNames first moves any
 * placements still held in the params engine into files. It then rebuilds both arrays from the
 * directory and reorders them by a user order stored in params. _save and _delete reload from
 * disk, change the arrays and rewrite every file through saveAll, so index i in one array must
 * always match index i in the other.
 */
package qline.labels;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.config.Tokenizer;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.OutputStream;
import qline.io.OutputStreamUnicodeWriter;
import qline.io.Writer;
import qline.qdraw.Qdraw;

public class LabelsEngine {
	public static String PLACEMENTS_PARAMETER_PREFIX = "QMLabels";

	public static String DIRECTORY = "./labels";

	public static String EXTENSION = ".la";

	public static String FIELD_NAMES = "Names";

	public static String FIELD_DESCRIPTIONS = "Records";

	public static String PLACEMENTS_PARAM ="LabelsPlacements";
	

	private Array placements;

	private Array placementsNames;

	/**
	 * Copies the names and records from a params record into the arrays, writes them as files and
	 * then removes the params entry, so the move runs only once per table; if the directory cannot
	 * be created, the entry is kept.
	 */
	public void exportParamsToFiles(ReadOnlyRecord r) {
		placementsNames = new Array(r.getArray(FIELD_NAMES));

		placements = new Array(r.getArray(FIELD_DESCRIPTIONS));

		File dir = new File(DIRECTORY);

		if (!dir.exists()) {
			if (!dir.mkdir()) {
				System.out.println("nie udało się utworzyć katalogu");
				return;
			} else
				System.out.println("udało się utworzyć katalog");

		} else
			System.out.println("Katalog już istnieje");

		saveAll();

		Application.app.getParamsEngine().remove(
				PLACEMENTS_PARAMETER_PREFIX + Qdraw.getTableName());
	}

	/**
	 * Writes each record to DIRECTORY plus table name plus placement name plus EXTENSION, so table
	 * VAT and name Big give ./labels/VATBig.la; the progress bar advances once per file.
	 */
	public void saveAll() {
		int maxVal = placementsNames.getSize();

		SimpleProgressBar sp = new SimpleProgressBar(null,"Eksport wydruków do plików",
				maxVal, false);
		sp.run();
		String prefix = Qdraw.getTableName();

		for (int i = 0; i < placementsNames.getSize(); i++) {
			exportToFile(DIRECTORY + "/" + prefix + placementsNames.getString(i)
					+ EXTENSION, placements.getRecord(i));
			sp.inc();
		}
		sp.stop();
	}

	public void exportToFile(String fileName, ReadOnlyRecord r) {
		System.out.println("exporting file:" + fileName);
		File f = new File(fileName);

		OutputStream out = f.openOutputStream(false);
		Writer wri = new OutputStreamUnicodeWriter(
				new BufferedOutputStream(out));

		// The writer is disposed in finally, so the stream is released even when writing the
		// record throws.
		try {
			Config.writeObject(wri, r);

			wri.flush();
		} finally {
			wri.dispose();
		}
	}

	/**
	 * Returns an empty record when the file is missing or reading fails; errors are printed and
	 * not passed to the caller.
	 */
	private Record loadRecord(String fname) {
		File f = new File(fname);
		Record r = new Record();
		if (f.exists()) {
			try {
				Tokenizer tmptok = null;
				tmptok = Config.openUnicodeTokenizer(fname);
				try {
					r = Basic.deepCopyToRecord((FinalRecord) Config
							.read(tmptok));
				} finally {
					tmptok.dispose();
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return r;
	}

		
	/**
	 * Applies the order saved in params under LabelsPlacements.<table>, but only when that list
	 * holds as many names as were found. If any saved name is unknown, the stored order is
	 * replaced by the current names and the arrays keep the directory order. Otherwise both arrays
	 * are rebuilt in the saved order.
	 */
	private void loadUserPlacements() {
		ReadOnlyArray plArr = Application.app.getParamsEngine().getArray(
				PLACEMENTS_PARAM+ '.' +Qdraw.getTableName(), true);

		if (plArr != null && plArr.getSize()==placementsNames.getSize()) {
			for (int i = 0; i < plArr.getSize(); i++) {

				if (placementsNames.find(plArr.get(i)) == -1) {
					Application.app.getParamsEngine().tryPut(PLACEMENTS_PARAM,
							FinalRecord.ZERO, true);
					Application.app.getParamsEngine().put(
							PLACEMENTS_PARAM+ '.' +Qdraw.getTableName(), placementsNames, true);
					return;
				}
			}

			Array newArr = new Array();
			for (int i = 0; i < plArr.getSize(); i++) {
				int pos =placementsNames.find(plArr.get(i));
				newArr.add(placements.get(pos));
			}
			placementsNames = new Array(plArr);
			placements = newArr;
		}

	}

	public void loadPlacementsAndNames() {
		ReadOnlyRecord r = Application.app.getParamsEngine().getParam(
				PLACEMENTS_PARAMETER_PREFIX + Qdraw.getTableName());

		if (r != null)
			exportParamsToFiles(r);

		// Reset after any export, so the arrays hold only what is read from the directory below.
		placementsNames = new Array();
		placements = new Array();

		File f = new File(DIRECTORY);

		if (!f.exists())
			return;
		if (!f.isDirectory())
			return;

		ReadOnlyArray a = f.getFileList();
		ReadOnlyArray tables = Application.app.getConfigHolder().getBaseTableHolder().getBaseTables().getKeys();

		for (int i = 0; i < a.getSize(); i++) {
			File ff = (File) a.get(i);
			// Only files whose names start with the table name belong to this table, and not those
			// that start with a longer table name: "VAT_REG_SALEBig.la" belongs to "VAT_REG_SALE",
			// not to "VAT".
			boolean own = ff.getName().indexOf(Qdraw.getTableName()) == 0;
			for (int j = 0; own && j < tables.getSize(); j++)
				own = tables.getString(j).length() <= Qdraw.getTableName().length()
						|| ff.getName().indexOf(tables.getString(j)) != 0;
			if (own) {

				String name = ff.getName().substring(
						Qdraw.getTableName().length());
				// Strips the three-character extension, so VATBig.la becomes Big once the prefix
				// VAT has been removed.
				name = name.substring(0, name.length() - 3);
				placementsNames.add(name);
				placements.add(loadRecord(ff.getAbsolutePath()));
			}
		}
		loadUserPlacements();
	}

	public Array getElementsNames() {
		return placementsNames;
	}

	public Record getElementRecord(String name) {
		if (placementsNames.find(name) == -1)
			return null;

		return new Record(placements.getRecord(placementsNames.find(name)));
	}

	/**
	 * Reloads from disk so the index matches the files, removes the entry from both arrays and
	 * rewrites the rest. The removed placement's file is deleted separately, since saveAll only
	 * writes files.
	 */
	public void _delete(Record p) {
		String actualName = p.getString("name");

		loadPlacementsAndNames();

		int i = placementsNames.find(actualName);
		if (i != -1) {
			placementsNames.remove(i);
			placements.remove(i);
		}

		Record r = new Record();
		r.put(FIELD_NAMES, placementsNames);
		r.put(FIELD_DESCRIPTIONS, placements);

		saveAll();

		File f = new File(DIRECTORY + "/" + Qdraw.getTableName() + actualName
				+ EXTENSION);
		if (f.exists())
			f.delete();
	}

	/**
	 * Entries are matched by the record's name field: an existing name is replaced at its
	 * position, keeping the order, and a new name is appended at the end.
	 */
	public void _save(Record r) {
		loadPlacementsAndNames();

		
		String actualName = r.getString("name");

		int i = placementsNames.find(actualName);

		if (i == -1) {
			placementsNames.add(actualName);
			placements.add(r);
		} else {
			placementsNames.put(i, actualName);
			placements.put(i, r);
		}

		Record n = new Record();
		n.put(FIELD_NAMES, placementsNames);
		n.put(FIELD_DESCRIPTIONS, placements);

		saveAll();
	}

}
