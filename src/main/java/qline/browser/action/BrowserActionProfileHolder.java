/*
 * Loads all browser action profiles for the application's client type from the config file on the
 * first getInstance call and serves them by name. A profile may name a base profile: the base is
 * built first through a recursive call, and the new profile starts from the base's builders and
 * sets, reuses its sequence, then adds its own actions and sets. Two working records of
 * per-profile builders and sets exist only while loading and are cleared afterwards.
 */
package qline.browser.action;

/**
 * BrowserActionProfileHolder a holder of profiles.
 * Profiles are retrieved using the current type of the client.
 * See browser_action.cfg config file.
 */

public class BrowserActionProfileHolder {

	/**
	 * Creates the holder on the first call and returns that same holder on every later call.
	 */
	public static BrowserActionProfileHolder getInstance() {
		if (holder == null) {
			holder = new BrowserActionProfileHolder();
		}
		return (holder);
	}

	private BrowserActionProfileHolder() {
		init();
	}

	private void init() {
		profiles = new qline.basics.Record();
		qline.application.ParamsEngineFile pe;
		pe = new qline.application.ParamsEngineFile(CONFIG_FILE);
		// The record for the client type; its field names are the profile names loaded below.
		qline.basics.ReadOnlyRecord clientTypeRec = pe.getParam(qline.application.Application.app.getClientType());
		// A client type missing from the file is reported through Basic.error.
		if (clientTypeRec == null) {
			qline.basics.Basic.error("Missing configuration for client type:"
					+ qline.application.Application.app.getClientType()
					+ " in file:" + CONFIG_FILE);
		}
		qline.basics.ReadOnlyArray profileNames = clientTypeRec.getFields();
		actionInfosRec = new qline.basics.Record();
		actionSetsRec = new qline.basics.Record();
		for (int i = 0; i < profileNames.getSize(); i++) {
			initProfile(profileNames.getString(i), clientTypeRec);
		}
		// The working records are only needed while profiles inherit from one another.
		actionInfosRec = null;
		actionSetsRec = null;
	}

	private void initProfile(String profileName, qline.basics.ReadOnlyRecord clientTypeRec) {
		// Already built profiles are skipped, so a base reached from several derived profiles, or
		// listed later in the file, is built once.
		if (profiles.hasField(profileName)) {
			return;
		}
		qline.basics.ReadOnlyRecord profile = clientTypeRec.getRecord(profileName);
		String baseProfileName = profile.getString(BLOCK_BASE_PROFILE);
		qline.basics.Record actionInfos = null;
		qline.basics.Record actionSets = null;
		qline.basics.ReadOnlyArray actionSequence = null;
		// With a base profile the sequence is the base's, and this profile's own Sequence block is
		// not read.
		if (baseProfileName != null) {
			initProfile(baseProfileName, clientTypeRec);
			BrowserActionProfile baseProfile = (BrowserActionProfile) profiles.get(baseProfileName);
			// New Records are constructed from the base's builders and sets, taken from the
			// working records rather than from the built profile.
			actionInfos = new qline.basics.Record(actionInfosRec.getRecord(baseProfileName));
			actionSets = new qline.basics.Record(actionSetsRec.getRecord(baseProfileName));
			// set actionSequence to the baseprofile one
			actionSequence = baseProfile.getActionNamesSequence();
		}
		else {
			actionInfos = new qline.basics.Record();
			actionSets = new qline.basics.Record();
			actionSequence = profile.getArray(BLOCK_SEQUENCE);
		}
		// load actions
		qline.basics.ReadOnlyArray actions = profile.getArray(BLOCK_ACTIONS);
		// Missing Actions or Sets blocks are treated as empty.
		if (actions == null) {
			actions = qline.basics.FinalArray.ZERO;
		}
		for (int i = 0; i < actions.getSize(); i++) {
			qline.basics.ReadOnlyRecord actionRec = actions.getRecord(i);
			String name = actionRec.getString(FIELD_ACTION_NAME);
			BrowserActionBuilder info;
			info = new BrowserActionBuilder(actionRec.getString(FIELD_ACTION_ACTION),
					actionRec.getString(FIELD_ACTION_SHORTCUT), actionRec
							.getString(FIELD_ACTION_ICON), actionRec.getString(FIELD_ACTION_HELP));
			actionInfos.put(name, info);
		}
		// load action set
		qline.basics.ReadOnlyRecord sets = profile.getRecord(BLOCK_SETS);
		if (sets == null) {
			sets = qline.basics.FinalRecord.ZERO;
		}
		sets.copyTo(actionSets);
		// A profile with no base and no Sequence block gets an empty sequence.
		if (actionSequence == null) {
			actionSequence = qline.basics.FinalArray.ZERO;
		}
		// build profile
		actionInfosRec.put(profileName, actionInfos);
		actionSetsRec.put(profileName, actionSets);
		profiles.put(profileName, new BrowserActionProfile(actionInfos,
				actionSets, actionSequence));
	}

	public BrowserActionProfile getActionProfile(String profileName) {
		return ((BrowserActionProfile) profiles.get(profileName));
	}

	/**
	 * profiles a Record 'profile'->profile instance representation
	 */
	private qline.basics.Record profiles;

	/**
	 * Profile name to that profile's builders record; used during loading only.
	 */
	private qline.basics.Record actionInfosRec;

	private qline.basics.Record actionSetsRec;

	private static BrowserActionProfileHolder holder;

	private final static String CONFIG_FILE = "browser_action.cfg";

	// top level blocks
	private final static String BLOCK_BASE_PROFILE = "BaseProfile";

	private final static String BLOCK_ACTIONS = "Actions";

	private final static String BLOCK_SETS = "Sets";

	private final static String BLOCK_SEQUENCE = "Sequence";

	// fields in action block
	private final static String FIELD_ACTION_NAME = "NAME";

	private final static String FIELD_ACTION_ACTION = "ACTION";

	private final static String FIELD_ACTION_ICON = "ICON";

	private final static String FIELD_ACTION_SHORTCUT = "SHORTCUT";

	private final static String FIELD_ACTION_HELP = "HELP";

}
