package qline.qtr;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;

/**
 * Result of qtr analyzing.<br>
 */
public class QtrAnalyserResult {
	/**
	 * Every element must be a QtrTableInfoObject, because getTableInfoObject casts without
	 * checking.
	 */
	private FinalArray tables;
	private FinalRecord file_options;

	/**
	 * Create analyse result
	 * 
	 * @param tables
	 *            table info objects
	 * @param file_options
	 *            file options
	 */
	public QtrAnalyserResult(FinalArray tables, FinalRecord file_options) {
		this.tables = tables;
		this.file_options = file_options;
	}

	/**
	 * Get number of tables in qtr
	 * 
	 * @return number of tables in qtr
	 */
	public int getTableCount() {
		return tables.getSize();
	}

	/**
	 * Get table information object
	 * 
	 * @param i
	 *            table index
	 * @return table info object
	 */
	public QtrTableInfoObject getTableInfoObject(int i) {
		// The index must lie in 0 to getTableCount() - 1.
		return (QtrTableInfoObject) tables.get(i);
	}

	/**
	 * Get multibases
	 * 
	 * @return multibases
	 */
	public String getMultiBases() {
		// The three file getters return whatever file_options holds under their key, with no
		// default applied.
		return file_options.getString("MULTIBASES");
	}

	/**
	 * Get updaters
	 * 
	 * @return updaters
	 */
	public String getUpdaters() {
		return file_options.getString("UPDATERS");
	}

	/**
	 * Get file date
	 * 
	 * @return file date
	 */
	public String getDate() {
		return file_options.getString("DATE");
	}
}
