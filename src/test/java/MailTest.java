import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.basics.Record;

/**
 * A message with an attachment sent from the addressees' browser (EMAIL_SENDER) to an addressee
 * typed in there, through GreenMail's SMTP, and fetched back over POP3 by the program's own client
 * (EMAIL_CLIENT) once the account's wrong password is corrected with F4.
 */
public class MailTest {

	@Test
	public void aMessageSentWithAnAttachmentIsFetchedBack() throws Exception {
		ProgramDriver.emptyTables("USERS", "MAIL_ADDRESSEES"); // the welcome screen
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"),
				new ServerSetup(110, "127.0.0.1", "pop3") });
		mail.setUser("kpir@localhost", "kpir", "kpir");
		mail.start();
		try (FileWriter w = new FileWriter("../target/zal.txt")) {
			w.write("faktura 1/2026\n");
		}
		// the sender account, as its window (Konto) stores it
		Application setup = ProgramDriver.openWithoutFrame();
		setup.initParamsEngine();
		Record account = new Record();
		account.put("FULLNAME", "Biuro");
		account.put("FULLADDR", "kpir@localhost");
		account.put("SERVER_OUT", "127.0.0.1");
		setup.getParamsEngine().putSystemRecord("EMAIL_SENDER_ACCOUNT", account);
		setup.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		Controls.welcome();
		ProgramDriver.keys(KeyEvent.VK_M);
		ProgramDriver.waitForWindow("Poczta i replikacja");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Adresaci poczty");
		// the addressee typed in: the view's record keeps the ID its base table's sequence gave
		ProgramDriver.keys(KeyEvent.VK_INSERT);
		ProgramDriver.pause(1500);
		ProgramDriver.type("jan");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("kpir");
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_2); // @
		ProgramDriver.type("localhost");
		ProgramDriver.keys(KeyEvent.VK_F10);
		String ids = "SELECT \"ID\" FROM MAIL_ADDRESSEES";
		ProgramDriver.waitFor(() -> ProgramDriver.column(ids).size() == 1, "the addressee");
		assertTrue(Long.parseLong(ProgramDriver.column(ids).get(0)) >= 0);
		ProgramDriver.keys(KeyEvent.VK_F2);
		ProgramDriver.waitForWindow("Poczta");
		// windows with inner browsers are too slow to walk for titles: fixed pauses with them open
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.pause(3000);
		// copies, subject, text, file, then the attachments browser
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("faktura");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("w zalaczniku");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_INSERT);
		ProgramDriver.pause(2000);
		ProgramDriver.type("../target/zal.txt");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.pause(1500);
		// past the templates to Wyslij
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		ProgramDriver.pause(1500);
		ProgramDriver.keys(KeyEvent.VK_ENTER); // the summary window
		ProgramDriver.pause(1500);
		ProgramDriver.keys(KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE);

		ProgramDriver.keys(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
		ProgramDriver.pause(2000);
		ProgramDriver.keys(KeyEvent.VK_INSERT);
		ProgramDriver.pause(2000);
		ProgramDriver.type("127.0.0.1");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("kpir");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("zle");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.pause(1500);
		// Odbierz refused, then F4 on the account the receive has read (a MEMORY table) corrects it
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitFor(() -> out.toString().contains("Invalid password"), "the refusal");
		ProgramDriver.pause(1500);
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.pause(1000);
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		ProgramDriver.keys(KeyEvent.VK_F4);
		ProgramDriver.pause(2000);
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE,
				KeyEvent.VK_BACK_SPACE);
		ProgramDriver.type("kpir");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.pause(1500);
		// Odbierz: the client prints each fetched mail
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitFor(() -> out.toString().contains("I po mailu!"), "the fetched mail");
		System.setOut(stdout);
		String fetched = out.toString();
		assertTrue(fetched, fetched.contains("Subject: faktura"));
		assertTrue(fetched, fetched.contains("filename=zal.txt"));
		assertTrue(fetched, fetched.contains("ZmFrdHVyYSAxLzIwMjYK")); // the file, base64
		mail.stop();
	}
}
