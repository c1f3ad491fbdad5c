package qline.database;

import qline.config.BaseTabDefBlock;

/**
 * Writes one dump container: it is opened and closed by openFile and closeFile, and holds header,
 * tables and footer.
 */
public interface ServerFileCreator {

	/**
	 * Must open the dump container (file)
	 */
	public void openFile();

	/**
	 * Must close the dump container
	 */
	public void closeFile();

	/**
	 * Must write the header into file
	 */
	public void writeHeader();

	/**
	 * Must write one table into file.
	 */
	public void writeTable(BaseTabDefBlock tabDefBlock);

	/**
	 * Must write the footer into file.
	 */
	public void writeFoot();
}
