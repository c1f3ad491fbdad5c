package qline.sep.blob;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static programtest.ProgramDriver.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import programtest.Controls;
import qline.application.Application;
import qline.application.BlobManager;
import qline.basics.Param;
import qline.basics.Record;
import qline.recordedit.fieldcontrol.ImageField;

/**
 * Blobs through the program's start: start.sh starts the blob server that qline.txt names, Start
 * the blob manager. In "Kontrolki pól" two records get an image each from a file (Insert: the
 * file's bytes in a file of the server, its number in the table), the first is viewed (Enter: its
 * bytes back) and the second deleted (Delete: the server's file gone, the first one kept).
 */
public class BlobTest {

	static final String FORM = "Kontrolki p\u00f3l"; // the browser's title and its form's

	@Test
	public void imagesStoredViewedAndDeletedOnTheBlobServer() throws Exception {
		assertEquals(0, new ProcessBuilder("../start.sh", "--blob-server").inheritIO().start().waitFor());
		emptyTables("PB_CONTROLS");
		Path first = image(0xff0000, 30), second = image(0x0000ff, 40);
		Thread program = Controls.welcome();
		keys(VK_R);
		waitForWindow("Przegl\u0105darki i formularze");
		keys(VK_K);
		waitForWindow(FORM);
		insert("jeden", first);
		insert("dwa", second);
		List<String> ids = column("SELECT \"IMG\" FROM PB_CONTROLS ORDER BY \"ID\"");
		assertNotEquals(ids.get(0), ids.get(1));
		assertArrayEquals(Files.readAllBytes(first), Files.readAllBytes(blobFile(ids.get(0))));
		assertArrayEquals(Files.readAllBytes(second), Files.readAllBytes(blobFile(ids.get(1))));

		keys(VK_UP, VK_ENTER);
		forms(2);
		ImageField shown = find(ImageField.class, f -> true);
		assertArrayEquals(Files.readAllBytes(first), (byte[]) ((Param) field(shown, "param")).get());
		keys(VK_ESCAPE);
		forms(1);

		keys(VK_DOWN, VK_DELETE);
		waitForWindow("QLINE");
		keys(VK_LEFT, VK_ENTER);
		waitFor(() -> column("SELECT \"IMG\" FROM PB_CONTROLS").size() == 1, "dwa deleted");
		assertFalse(Files.exists(blobFile(ids.get(1))));
		assertArrayEquals(Files.readAllBytes(first), Files.readAllBytes(blobFile(ids.get(0))));
		Controls.leave(program, 3);
	}

	/**
	 * A record's image changed while the server refuses to create the new blob: the old blob, which
	 * the stored record still names, is not removed.
	 */
	@Test
	public void aFailedCreateKeepsTheOldBlob() throws Exception {
		List<Long> removed = new ArrayList<Long>();
		try (ServerSocket server = new ServerSocket(0)) {
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					in.readInt(); // BC_LOGIN
					for (int cmd; (cmd = Integer.reverseBytes(in.readInt())) != BlobServer.BC_LOGOUT;) {
						if (cmd == BlobServer.BC_REMOVE_BLOB) {
							removed.add(Long.reverseBytes(in.readLong()));
							out.writeInt(0);
						} else if (cmd == BlobServer.BC_CREATE_BLOB) {
							in.readFully(new byte[Integer.reverseBytes(in.readInt())]);
							out.writeInt(Integer.reverseBytes(1)); // a failed create
						}
					}
					out.writeInt(0);
				} catch (Exception e) {
				}
			});
			peer.start();
			Application app = openWithoutFrame();
			Record params = new Record();
			params.put("Host", "localhost");
			params.put("Port", new Long(server.getLocalPort()));
			BlobManager bm = new BlobManager(params.makeFinal());
			Record prev = new Record(), prevBlob = new Record(), changed = new Record();
			prev.put("IMG", new Long(5));
			prevBlob.put("IMG", new byte[] { 1 });
			changed.put("IMG", new byte[] { 2 });
			try {
				bm.blobRecordToRecord(changed, prevBlob, prev,
						app.getConfigHolder().getTabHolder().getTabDefinitionBlock("PB_CONTROLS_EDIT"));
			} catch (Error e) {
				assertTrue(e.getMessage(), e.getMessage().contains("BLOB"));
			}
			bm.dispose();
			app.dispose();
			peer.join(5000);
		}
		assertEquals(Collections.emptyList(), removed);
	}

	/** Insert, a name, the image picked in the file dialog, "Zapisz". */
	private static void insert(String name, Path file) {
		keys(VK_INSERT);
		forms(2);
		type(name);
		press("Wybierz obrazek");
		waitFor(() -> dialog() != null, "the file dialog");
		FileDialog dialog = dialog();
		dialog.setDirectory(file.getParent() + "/");
		dialog.setFile(file.getFileName().toString());
		dialog.setVisible(false);
		waitFor(() -> find(ImageField.class, f -> ((Param) field(f, "param")).get() != null) != null, "the image");
		press("Zapisz");
		forms(1);
	}

	private static FileDialog dialog() {
		for (Window w : Window.getWindows())
			if (w instanceof FileDialog && w.isVisible())
				return (FileDialog) w;
		return null;
	}

	private static void forms(int open) {
		waitFor(() -> Collections.frequency(windowTitles(), FORM) == open, open + " windows " + FORM);
	}

	/** A PNG file of one colour (its bytes differ by colour and size). */
	private static Path image(int rgb, int size) throws Exception {
		BufferedImage i = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				i.setRGB(x, y, rgb);
		Path f = Files.createTempFile("blob", ".png");
		ImageIO.write(i, "png", f.toFile());
		return f;
	}

	/** The server's file of a blob (BlobServer.expandPath: its number in pairs of digits under Path). */
	private static Path blobFile(String id) {
		return Paths.get("blobs", String.format("%012d", Long.parseLong(id)).split("(?<=\\G..)"));
	}
}
