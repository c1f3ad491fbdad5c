package qline.qwindows.treebrowser;

import qline.basics.ReadOnlyRecord;
import qline.scm.Color;

/**
 * Rekord do ktorego ten kolorator przyporzadkowany jest zawsze czarny.
 */

public class RecordNodeColorizer {

    /**
     * Override this to colour records. The decorator takes a replacement through setColorizer.
     */
    public Color getColor(ReadOnlyRecord r) {
        return Color.BLACK;
        
    }
}
