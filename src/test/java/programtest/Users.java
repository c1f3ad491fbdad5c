package programtest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import qline.application.Application;
import qline.basics.Record;
import qline.io.File;
import qline.user.UserInfo;
import qline.user.UsersEngine;
import qline.win.bricks.Password;

/**
 * Users and groups made as the user administration window makes them, in an application without a
 * frame on the program's database, and the rights configuration (app/qline-adm.txt) to start with.
 */
public final class Users {

	private Users() {
	}

	/** An application without a frame, its base nodes open, for the setup and for rule tests. */
	public static Application application() {
		Application app = ProgramDriver.openWithoutFrame();
		app.getUsersEngine().refreshUsersData();
		return app;
	}

	/** A group (password null) or a user in the group of that login (null: the root group). */
	public static UserInfo make(String login, String password, String group) {
		UsersEngine users = Application.app.getUsersEngine();
		UserInfo father = group == null ? users.getSuperUser() : find(group);
		Record r = new Record();
		r.put("QLOGIN", login);
		r.put("FATHERID", father.getId());
		r.put("ISGROUP", password == null ? 0 : 1);
		if (password != null)
			r.put("PASSWORD", new Password(password).getBigInteger());
		UserInfo u = new UserInfo(r.makeFinal());
		users.addUser(u);
		father.addChild(u);
		return u;
	}

	/** The user or group with this login as the program read it. */
	public static UserInfo find(String login) {
		for (int i = 0; i < Application.app.getUsersEngine().getUsers().getSize(); i++) {
			UserInfo u = (UserInfo) Application.app.getUsersEngine().getUsers().get(i);
			if (u.getLogin().equals(login))
				return u;
		}
		return null;
	}

	/**
	 * Points the program at a working directory made of app/'s files with app/qline-adm.txt as its
	 * qline.txt (on the database that app/qline.txt names): the program reads qline.txt from its
	 * working directory.
	 */
	public static void useRightsConfiguration() throws IOException {
		Path app = Paths.get("").toAbsolutePath();
		Path dir = Files.createTempDirectory("qline-adm");
		try (java.util.stream.Stream<Path> files = Files.list(app)) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!f.getFileName().toString().equals("qline.txt"))
					Files.createSymbolicLink(dir.resolve(f.getFileName()), f);
		}
		String db = new String(Files.readAllBytes(app.resolve("qline.txt")), "Cp1250")
				.replaceAll("(?s).*databaseName = (\"[^\"]*\").*", "$1");
		String adm = new String(Files.readAllBytes(app.resolve("qline-adm.txt")), "Cp1250")
				.replaceAll("databaseName = \"[^\"]*\"", "databaseName = " + db);
		Files.write(dir.resolve("qline.txt"), adm.getBytes("Cp1250"));
		File.addPath = dir + "/";
	}
}
