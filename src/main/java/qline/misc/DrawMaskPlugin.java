/*
 * Plugs a drawing field into column masks and control creation. readMaskParams parses the mask's
 * parameters from the configuration tokenizer into a Record and tags the result with
 * MASK_DRAW_EDIT; createControl is selected by that same mask number, reads the Record back from
 * the field's mask, and builds a DrawEdit from it. register must run before either trigger fires,
 * and unRegister releases both handles.
 */
package qline.misc;

import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ColumnMaskTriggerPlugin;
import qline.config.ColumnMaskTriggerResult;
import qline.config.ColumnMaskTriggerSelector;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.recordedit.AutFunTree;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.Dimension;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;
import qline.win.FieldControl;

public class DrawMaskPlugin implements ColumnMaskTriggerPlugin, CreateControlTriggerPlugin
                                     , TreeBuilder, TriggerSet {

public static final String DRAW_EDIT_MASK = "DRAWING";
/**
 * Links the two registrations: readMaskParams returns this mask number and the control-creation
 * selector matches on it.
 */
private static final int MASK_DRAW_EDIT = 606432794;

private static final String IDENT_BG_FILE = "BGFILE";
private static final String IDENT_OBJECTS = "OBJECTS";
private static final String IDENT_SIZE = "SIZE";
private static final String ID_ELEMENT_SIZE = "SIZE";
private static final String ID_ELEMENT_DESC = "DESC";

private static final String ELEMS = "ELEMS";
private static final String SIZES = "SIZES";
private static final String DESCS = "DESCS";

private TriggerPluginHandle fHandle1, fHandle2;


public void register() {
	fHandle1 = TriggerManager.register(new ColumnMaskTriggerSelector(DRAW_EDIT_MASK), this, true);
	fHandle2 = TriggerManager.register(new CreateControlTriggerSelector(MASK_DRAW_EDIT), this, true);
}

public void unRegister() {
	TriggerManager.unregister(fHandle1);
	TriggerManager.unregister(fHandle2);
}


public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
	// Passing this as the tree builder routes identifiers met inside expressions to
	// ConfigTableFieldAUTFUN.buildIdentifier.
	return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);
}

// Token types used below: 9 ends the mask parameters, 4 precedes a value,
// 18 and 19 open and close a bracketed list.
public ColumnMaskTriggerResult readMaskParams(String aMaskIdent, Tokenizer aTokenizer) {
	// Collects the parsed attributes under their identifiers; it becomes the mask's additional
	// parameter that createControl reads back.
	Record r = new Record();

	// Attributes may come in any order until the end token; a repeated attribute overwrites the
	// earlier value in the Record.
	while (aTokenizer.getType() != 9) {
		String id = aTokenizer.testIdent();
		if(id.equals(IDENT_BG_FILE)) {
			aTokenizer.test(4);
			// The background file is kept as an expression tree rather than a fixed name, so
			// DrawEdit can evaluate it later.
			AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(aTokenizer,this));
			r.put(IDENT_BG_FILE,tree);
		}
		else if(id.equals(IDENT_SIZE)) {
			aTokenizer.test(4);
			aTokenizer.test(18);
			int w = aTokenizer.testInt();
			int h = aTokenizer.testInt();
			aTokenizer.test(19);
			r.put(IDENT_SIZE,new Dimension(w,h));
		}
		else if(id.equals(IDENT_OBJECTS)) {
			aTokenizer.test(4);
			aTokenizer.test(18);
			Array elements = DrawEdit.getElements();
			Array myelems = new Array();
			Array mysizes = new Array();
			Array mydescs = new Array();
			// Each listed element must be a name known to DrawEdit.getElements() and may carry an
			// optional bracketed list of SIZE and DESC attributes, matched without regard to case.
			while (aTokenizer.getType() != 19) {
				String id2 = aTokenizer.testIdent();
				if(elements.find(id2) == -1)
					aTokenizer.syntaxError("Unknown element for DdrawField:"+id2);
				// Elements without a SIZE attribute get DrawEdit.DEFAULT_SIZE, and those without
				// DESC keep a null description.
				int size = DrawEdit.DEFAULT_SIZE;
				AutFunTree desc = null;
				if(aTokenizer.getType() == 18) {
					aTokenizer.test(18);
					while (aTokenizer.getType() != 19) {
						String id3 = aTokenizer.testIdent();
						aTokenizer.test(4);
						if       (id3.equalsIgnoreCase(ID_ELEMENT_SIZE)) {
							size = aTokenizer.testInt();
						} else if(id3.equalsIgnoreCase(ID_ELEMENT_DESC)) {
							desc = new AutFunTree(ConfigExpressionTree.buildExpressionTree(aTokenizer,this));
						} else
							aTokenizer.syntaxError("Unknown object attribute '"+id3+"' in DdrawField");
					}
					aTokenizer.test(19);
				}
				// The three arrays grow together, so index i in each describes the i-th listed
				// element.
				myelems.add(id2);
				mysizes.add(size);
				mydescs.add(desc);
			}
			aTokenizer.test(19);

			// These keys are written only when OBJECTS appears in the mask.
			r.put(ELEMS,myelems);
			r.put(SIZES,mysizes);
			r.put(DESCS,mydescs);
		}
		else {
			aTokenizer.syntaxError("Unknown attribute for DrawField:"+id);
		}
	}
	aTokenizer.test(9);

	// The background file is the only required attribute, checked after the whole list is read.
	if (r.getFields().find(IDENT_BG_FILE) == -1) {
		aTokenizer.syntaxError("error in DrawField: required parameter "+IDENT_BG_FILE+" not found!");
	}

	return new ColumnMaskTriggerResult(r,MASK_DRAW_EDIT);
}

public CreateControlTriggerResult createControl(Param aControlParam, String aFieldId, int aMask, FieldControlManager aFldMgr) {
	RecordEditTabDefBlock recEd = aFldMgr.getRecordEditTabDefBlock();
	// This Record is the one built by readMaskParams for the field's mask.
	Record r = (Record)recEd.getFieldMASK(aFieldId).getAdditionalParam();
	ReadOnlyArray elems = r.getArray(ELEMS);
	ReadOnlyArray sizes = r.getArray(SIZES);
	ReadOnlyArray descs = r.getArray(DESCS);
	Dimension size = null;
	// SIZE is optional, so size stays null when the mask did not give one.
	if(r.getFields().find(IDENT_SIZE) != -1)
		size = (Dimension)r.get(IDENT_SIZE);
	AutFunTree file = (AutFunTree)r.get(IDENT_BG_FILE);
	FieldControl fc = new DrawEdit(aControlParam, elems, sizes, descs, file, size, aFldMgr);

	return new CreateControlTriggerResult(fc);
}

}
