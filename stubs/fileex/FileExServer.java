/*
 * Stand-in for the Q-DDS exchange server (fileEx), whose server side is not in the repo. It answers
 * the HTTP/1.0 multipart POSTs that qline.qdds.fileEx.fileExClient sends through qline.http, and
 * only those: upload (snd, sndpass, rcpt|rcptcl, file) -> MSGID and KEY; confirm (id, rsk); list
 * (rcv, rcvpass) -> MSGS of confirmed files; get (rcv, id, rsk) -> the file; ack (rcv, id, rsk) ->
 * the file is dropped. rsk must be Resolver.resolve(KEY). Uploaded files are kept under the data
 * directory until their recipient acknowledges them; units and passwords come from the command line.
 *   java -cp target/classes fileex.FileExServer [-port 80] [-dir fileex-data] UNIT:PASS ...
 */
package fileex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import qline.qdds.fileEx.Resolver;

public class FileExServer {

	static class Msg {
		long id;
		String from, to, key;
		boolean confirmed;
		File file;
	}

	private final Map<String, String> units = new HashMap<String, String>();
	private final Map<Long, Msg> msgs = new LinkedHashMap<Long, Msg>();
	private final File dir;
	private long nextId = 1;
	private final SecureRandom random = new SecureRandom();

	public FileExServer(File dir, String... unitPass) {
		this.dir = dir;
		dir.mkdirs();
		for (String up : unitPass)
			units.put(up.substring(0, up.indexOf(':')), up.substring(up.indexOf(':') + 1));
	}

	public static void main(String[] args) throws IOException {
		int port = 80;
		File dir = new File("fileex-data");
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i += 2) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else
				dir = new File(args[i + 1]);
		}
		String[] units = new String[args.length - i];
		System.arraycopy(args, i, units, 0, units.length);
		FileExServer server = new FileExServer(dir, units);
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("fileEx server on port " + port + ", files in " + dir);
		server.serve(ss);
	}

	/** Serves one connection after another until the socket is closed. */
	public void serve(ServerSocket ss) {
		while (!ss.isClosed()) {
			try (Socket s = ss.accept()) {
				handle(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				if (!ss.isClosed())
					System.out.println("fileEx: " + e);
			}
		}
	}

	private void handle(InputStream raw, OutputStream out) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
		String[] start = readLine(in).split(" ");
		String path = start.length > 1 ? start[1] : "/";
		int length = 0;
		String boundary = null;
		for (String h; !(h = readLine(in)).isEmpty();) {
			String name = h.substring(0, h.indexOf(':')).trim(), value = h.substring(h.indexOf(':') + 1).trim();
			if (name.equalsIgnoreCase("Content-Length"))
				length = Integer.parseInt(value);
			if (name.equalsIgnoreCase("Content-Type") && value.contains("boundary="))
				boundary = value.substring(value.indexOf("boundary=") + 9).replace("\"", "");
		}
		byte[] body = new byte[length];
		in.readFully(body);
		Map<String, byte[]> parts = boundary == null ? new HashMap<String, byte[]>() : parts(body, boundary);
		String cmd = path.substring(path.lastIndexOf('/') + 1);
		byte[] file;
		synchronized (this) {
			file = cmd.equals("get") ? get(parts) : null;
		}
		if (cmd.equals("get")) {
			out.write((file == null ? "HTTP/1.0 404 Not Found\r\n\r\n" : "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (file != null)
				out.write(file);
		} else {
			String answer;
			synchronized (this) {
				answer = answer(cmd, parts);
			}
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + answer).getBytes(StandardCharsets.ISO_8859_1));
		}
		out.flush();
	}

	private String answer(String cmd, Map<String, byte[]> p) throws IOException {
		if (cmd.equals("send")) {
			String snd = text(p, "snd");
			if (snd == null || !text(p, "sndpass").equals(units.get(snd)))
				return "STATUS: AUTH_FAILED\n";
			boolean toClass = p.containsKey("rcptcl");
			String rcpt = text(p, toClass ? "rcptcl" : "rcpt");
			if (rcpt == null || !units.containsKey(rcpt))
				return "STATUS: RECIPIENT_NOT_FOUND\n";
			if (!p.containsKey("file"))
				return "STATUS: FILE_NOT_FOUND\n";
			Msg m = new Msg();
			m.id = nextId++;
			m.from = snd;
			m.to = rcpt;
			m.key = key();
			m.file = new File(dir, m.id + ".dat");
			Files.write(m.file.toPath(), p.get("file"));
			msgs.put(m.id, m);
			return "STATUS: OK\nMSGID: " + m.id + "\nKEY: " + m.key + "\n";
		}
		if (cmd.equals("confirm")) {
			if (text(p, "id") == null || text(p, "rsk") == null)
				return "STATUS: NO_ARGS\n";
			Msg m = msgs.get(Long.valueOf(text(p, "id")));
			if (m == null)
				return "STATUS: BAD_ID\n";
			if (!Resolver.resolve(m.key).equals(text(p, "rsk")))
				return "STATUS: BAD_RSK\n";
			m.confirmed = true;
			return "STATUS: OK\n";
		}
		if (cmd.equals("list")) {
			String rcv = text(p, "rcv");
			if (rcv == null || !text(p, "rcvpass").equals(units.get(rcv)))
				return "STATUS: AUTH_FAILED\n";
			StringBuilder sb = new StringBuilder();
			for (Msg m : msgs.values())
				if (m.confirmed && m.to.equals(rcv))
					sb.append("id:").append(m.id).append(",size:").append(m.file.length()).append(",key:").append(m.key).append(";\n");
			return sb.length() == 0 ? "STATUS: NO_MSGS\n" : "STATUS: OK\nMSGS: {\n" + sb + "}\n";
		}
		if (cmd.equals("ack")) {
			Msg m = msgs.get(Long.valueOf(text(p, "id")));
			if (m == null || !m.to.equals(text(p, "rcv")))
				return "STATUS: BAD_ID\n";
			if (!Resolver.resolve(m.key).equals(text(p, "rsk")))
				return "STATUS: BAD_RSK\n";
			msgs.remove(m.id);
			m.file.delete();
			return "STATUS: OK\n";
		}
		return "STATUS: UNKNOWN_COMMAND\n";
	}

	private byte[] get(Map<String, byte[]> p) throws IOException {
		Msg m = text(p, "id") == null ? null : msgs.get(Long.valueOf(text(p, "id")));
		if (m == null || !m.confirmed || !m.to.equals(text(p, "rcv")) || !Resolver.resolve(m.key).equals(text(p, "rsk")))
			return null;
		return Files.readAllBytes(m.file.toPath());
	}

	private String key() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** A form value: the part's line, %XX-escaped by qline.http.Encoder. */
	private static String text(Map<String, byte[]> p, String name) {
		byte[] b = p.get(name);
		return b == null ? null : URLDecoder.decode(new String(b, StandardCharsets.ISO_8859_1).trim(), StandardCharsets.UTF_8);
	}

	/** multipart/form-data parts by name; each part's content without the CRLF before the next boundary. */
	static Map<String, byte[]> parts(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length;
			if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
			int n = head.indexOf("name=\"");
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, headEnd + 4, next - headEnd - 4);
			parts.put(name, content.toByteArray());
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j])
				j++;
			if (j == b.length)
				return i;
		}
		return -1;
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b; (b = in.read()) != -1 && b != '\n';)
			if (b != '\r')
				sb.append((char) b);
		return sb.toString();
	}
}
