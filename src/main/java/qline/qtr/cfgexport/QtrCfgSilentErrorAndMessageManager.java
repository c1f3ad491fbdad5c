/*
 * Message manager that drops every log, warning and section event and only remembers whether any
 * error was logged. Exporters use it when no other manager is set.
 */
package qline.qtr.cfgexport;

public class QtrCfgSilentErrorAndMessageManager implements QtrCfgErrorAndMessageManager{
	
	/**
	 * Starts true and turns false on the first logError. Nothing sets it back.
	 */
	private boolean errorFree = true;

	public void logError(String s) {
		this.errorFree = false;
	}

	public void logWarning(String s) {

	}

	public void logMessage(String s) {

	}

	public void startSection(String section) {

	}

	public void stopSection() {

	}

	public void startSubSection(String section) {

	}

	public void stopSubSection() {

	}

	public void startExport(String exportName, String filename) {

	}

	public void stopExport() {

	}

	public void logFileName(String name) {

	}

	public boolean isErrorFree() {
		return errorFree;
	}

	
}
