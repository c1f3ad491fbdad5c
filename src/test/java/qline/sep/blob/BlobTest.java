package qline.sep.blob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import qline.application.Application;
import qline.application.BlobManager;
import qline.basics.Record;

/** A BLOB stored, fetched and removed through BlobManager's client and the BlobServer, over loopback. */
public class BlobTest {

	@Test
	public void storesFetchesAndRemovesABlob() throws Exception {
		Application app = new Application("./");
		Files.createDirectories(Paths.get("../target/blobs"));
		Files.write(Paths.get("../target/blobs/state"), new byte[8]);
		Record server = new Record();
		server.put("Port", 7105);
		server.put("Path", "../target/blobs/");
		server.put("StateFile", "../target/blobs/state");
		BlobServer blobServer = new BlobServer(app, server.makeFinal());
		Record client = new Record();
		client.put("Host", "localhost");
		client.put("Port", 7105);
		BlobClient blobs = new BlobManager(client.makeFinal()).getClient();

		byte[] data = "\u0000binary\u00ff data".getBytes("ISO-8859-1");
		long id = blobs.create(data);
		long other = blobs.create(new byte[] { 1 });
		assertNotEquals(id, other);
		assertArrayEquals(data, blobs.get(id));
		blobs.remove(id);
		assertEquals(0, blobs.get(id).length);
		assertArrayEquals(new byte[] { 1 }, blobs.get(other));
		blobs.dispose();
		blobServer.dispose();
	}
}
