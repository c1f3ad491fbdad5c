package qline.menutree;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;

/**
 * Loads, holds and saves a window's settings record (name, width, height) through the
 * application's params engine under a fixed record name. The local flag picks local or non-local
 * storage. The record lives in a Param so that listeners added through addChangePropertiesProc can
 * follow it, and the getters read from that Param with fallback defaults.
 */
public class LaunchTreeWindowPropertiesManager {
    static final String FIELD_WIDTH = "WIDTH";
    static final String FIELD_HEIGHT = "HEIGHT";
    static final String FIELD_NAME = "Name";
    static final int DEFAULT_HEIGHT = 500;
    static final int DEFAULT_WIDTH = 300;
    static final String DEFAULT_NAME = "LaunchTree";
    private String recordName;
    private Param properties;
    private boolean isLocal;

    public LaunchTreeWindowPropertiesManager(String recordName, boolean isLocal) {
        this.isLocal = isLocal;
        this.recordName = recordName;
        properties = new Param();
        load();
    }

    public Param getProperties() {
        return properties;
    }

    public void addChangePropertiesProc(Runnable r) {
        properties.addChangeProc(r);
    }

    /**
     * When no record is stored, the zero record is used instead, so the getters fall back to their
     * defaults rather than reading from null.
     */
    public void load() {
        ParamsEngine pe = Application.app.getParamsEngine();
        ReadOnlyRecord propertiesRec = (ReadOnlyRecord) pe.get(recordName, isLocal);
        if (propertiesRec == null) {
            propertiesRec = FinalRecord.ZERO;
        }
        properties.set(propertiesRec);
    }

    /**
     * The record is written to storage first and only then set on the Param, so listeners that
     * reload see the stored value.
     */
    public void save(ReadOnlyRecord r) {
        ParamsEngine pe = Application.app.getParamsEngine();
        pe.put(recordName, r, isLocal);
        properties.set(r);
    }

    /**
     * An empty or absent name yields "LaunchTree". For example, a record with no Name field gives
     * that title.
     */
    public String getName() {
        ReadOnlyRecord propertiesRec = (ReadOnlyRecord) properties.get();
        String n = propertiesRec.getString(FIELD_NAME, "");
        if (n.equals("")) {
            n = DEFAULT_NAME;
        }
        return n;
    }

    public int getWidth() {
        ReadOnlyRecord propertiesRec = (ReadOnlyRecord) properties.get();

        return propertiesRec.getInt(FIELD_WIDTH, DEFAULT_WIDTH);
    }

    public int getHeight() {
        ReadOnlyRecord propertiesRec = (ReadOnlyRecord) properties.get();

        return propertiesRec.getInt(FIELD_HEIGHT, DEFAULT_HEIGHT);
    }
}
