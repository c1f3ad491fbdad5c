package qline.email;

import static java.awt.event.KeyEvent.VK_ENTER;
import static programtest.ProgramDriver.*;

import org.junit.Test;

import programtest.Controls;
import qline.application.ActionRecEditDataSource;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

/**
 * The sender (EMAIL_SENDER's window) over a record form's data, which has no selection table, with
 * "Wyślij do: zaznaczonych": nothing is selected, so nothing is sent and the summary says so.
 */
public class MailSenderTest {

	@Test
	public void sendingToTheSelectedOfARecordFormShowsTheSummary() throws Exception {
		Application setup = openWithoutFrame();
		setup.initParamsEngine();
		Record account = new Record();
		account.put("FULLADDR", "kpir@localhost");
		account.put("SERVER_OUT", "127.0.0.1");
		setup.getParamsEngine().putSystemRecord("EMAIL_SENDER_ACCOUNT", account);
		setup.dispose();
		Controls.welcome();
		post(() -> {
			RecordEditWindow form = new RecordEditWindow(new RecordEditTabDefBlock("MAIL_ADDRESSEES_VIEW"), false,
					RecordEditWindow.EDIT_STATUS_INSERT);
			new MailSenderWindow(new Record(), null, new ActionRecEditDataSource(form), new Params())
					.runCenter(Window.getModalParentFromWindow(null), null);
		});
		waitForWindow("Wysy\u0142anie poczty");
		press("Wy\u015blij");
		waitForWindow("Ok");
		keys(VK_ENTER);
	}

	/** The sender's fields set by its caller: to the selected records, a subject. */
	static class Params implements EmailParams {
		public void setParent(Window parent) {
		}

		public ReadOnlyRecord getSetRecord() {
			Record r = new Record();
			r.put("CAST", new Long(1));
			r.put("SUBJECT", "faktura");
			return r;
		}

		public ReadOnlyArray getAttachments() {
			return new Array();
		}

		public boolean arrFieldsEditable() {
			return true;
		}

		public boolean runWithoutShowWindow() {
			return false;
		}
	}
}
