/*
 * Reads EXT definition blocks and keeps them in a hash table keyed by each block's unique key.
 * reverify later passes this holder to the reverifyBlock of every stored block.
 */
package qline.config;

import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;

public class ExtBlockHolder {

	private HashTable extHt = new HashTable();
	
	public ExtDefinitionBlock readAndLoadDefinitionBlock(Tokenizer leks) {
		ExtDefinitionBlock extDefBlock = readDefinitionBlock(leks);
		putExtDefinitionBlock(extDefBlock);
		return extDefBlock;
	}

	/**
	 * Block syntax: a name and an extension list, then token 2, then entries read by the block
	 * until token 3, which is consumed.
	 */
	static ExtDefinitionBlock readDefinitionBlock(Tokenizer leks) {
		ExtDefinitionBlock extDefBlock = new ExtDefinitionBlock(leks.testIdent());
		extDefBlock.setExtensionsArray(Config.readExtentions(leks));
		leks.test(2);
		while (leks.getType() != 3) {
			extDefBlock.readConfigTableObject(leks);
		}
		leks.test(3);
		return extDefBlock;
	}
	

	public void putExtDefinitionBlock(ExtDefinitionBlock extDefBlock) {	
		extHt.put(extDefBlock.getUniqueKey(), extDefBlock);
	}

	public ExtDefinitionBlock getExtDefinitionBlock(String uniqueKey) {
		return (ExtDefinitionBlock) extHt.get(uniqueKey);
	}

	
	public void reverify(ConfigHolder holder) {
		ReadOnlyArray ro = extHt.getValues();
		for(int i=0; i< ro.getSize(); i++) {
			ExtDefinitionBlock ext = (ExtDefinitionBlock) ro.get(i);
			ext.reverifyBlock(holder, this);
		}
	}
	


}
