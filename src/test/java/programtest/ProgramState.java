package programtest;

import java.awt.event.KeyEvent;

/**
 * The designers' tests start: two contacts in DESIGN_CONTACTS, the program to its main menu and
 * the designers submenu (P).
 */
public final class ProgramState {

	private ProgramState() {
	}

	/** Empties DESIGN_CONTACTS and adds two contacts. */
	public static void twoContacts() {
		ProgramDriver.sql("DELETE FROM DESIGN_CONTACTS",
				"INSERT INTO DESIGN_CONTACTS VALUES (nextval('DESIGN_CONTACTS_SEQUENCE'),'Jan Kowalski','ul. Polna 1','00-001','Warszawa','123')",
				"INSERT INTO DESIGN_CONTACTS VALUES (nextval('DESIGN_CONTACTS_SEQUENCE'),'Anna Nowak','ul. Lipowa 7','30-002','Krakow','456')");
	}

	private static final String DESIGNERS = "Projektanci wydruk\u00f3w i skrypty";

	/** Starts the program to the main menu and opens the designers submenu. */
	public static Thread startToDesigners() {
		twoContacts();
		Thread program = Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_P);
		ProgramDriver.waitForWindow(DESIGNERS);
		return program;
	}

	/** Leaves the designers submenu and the program. */
	public static void leaveDesigners(Thread program) throws InterruptedException {
		Controls.leave(program, 2);
	}
}
