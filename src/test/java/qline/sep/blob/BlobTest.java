package qline.sep.blob;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static programtest.ProgramDriver.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import programtest.Controls;
import qline.basics.Param;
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
