/*
 * Collects overlay definition blocks read from configuration, grouped first by block type and then
 * by each block's unique key. readAndLoadDefinitionBlock parses one block, picking the parser by
 * its leading type word, and stores it; if that type already holds the key, a syntax error is
 * reported. makeExpansions later walks the stored blocks and, for TAB and MENU only, copies each
 * one onto the loaded block with the same key in the holder. Stored blocks of other types are not
 * applied there.
 */
package qline.config;

import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

public class ExpansionHolder {

	private Record expansions = new Record();

	public void readAndLoadDefinitionBlock(Tokenizer leks, String module) {
		Pair p = readDefinitionBlock(leks, module); 
		putExpansion(p, leks);
	}

	/**
	 * BSS and RSS share the relation parser, and TAB and MENU share the tab parser, which also
	 * gets the module name. The left side of the returned pair keeps the type word.
	 */
	static Pair readDefinitionBlock(Tokenizer leks, String module) {
		
		String blockType = leks.testIdent();
		if (blockType.equals("BSS")) {
			return new Pair(blockType, (RelationBlockHolder.readDefinitionBlock(leks)));
		} else if (blockType.equals("RSS")) {
			return new Pair(blockType, (RelationBlockHolder.readDefinitionBlock(leks)));
		} else if (blockType.equals("EVH")) {
			return new Pair(blockType, (EVHBlockHolder.readDefinitionBlock(leks)));
		} else if (blockType.equals("TAB")) {
			return new Pair(blockType, (TabBlockHolder.readDefinitionBlock(leks, module)));
		} else if (blockType.equals("MENU")) {
			return new Pair(blockType, (TabBlockHolder.readDefinitionBlock(leks, module)));
		} else if (blockType.equals("EXT")) {
			return new Pair(blockType, (ExtBlockHolder.readDefinitionBlock(leks)));
		} else {
			leks.syntaxError("Z\u0142y typ definicji nak\u0142adki bloku:" + blockType);
			return null;
		}
	}

	private void putExpansion(Pair p, Tokenizer leks) {
		String type = p.getLeftString();
		Record typeRec = (Record) expansions.getRecord(type);
		if (typeRec == null) {
			typeRec = new Record();
			expansions.put(type, typeRec);
		}
		DefinitionBlock defBlock = (DefinitionBlock) p.getRight();
		String key = defBlock.getUniqueKey();
		if (typeRec.get(key) != null)
			leks.syntaxError("Expansion for:" + key + " (" + type + ") already exists");
		typeRec.put(key, defBlock);
	}

	/**
	 * Each overlay finds its target by the same unique key in the tab or menu holder, so those
	 * targets need to be loaded before this runs.
	 */
	void makeExpansions(ConfigHolder holder) {
		ReadOnlyArray types = expansions.getFields();
		for (int i=0; i < types.getSize(); i++) {
			String type = types.getString(i);
			Record typeRec = (Record) expansions.getRecord(type); 
			ReadOnlyArray typeExpansions = typeRec.getValues();
			for (int j=0; j < typeExpansions.getSize(); j++) {
				DefinitionBlock defBlock = (DefinitionBlock) typeExpansions.get(j);
				if (type.equals("TAB")) {
					TabDefinitionBlock expDefBlock = (TabDefinitionBlock) defBlock;
					TabDefinitionBlock tabDefBlock = holder.getTabHolder().getTabDefinitionBlock(defBlock.getUniqueKey());
					TabDefinitionBlock.copyFromTo(expDefBlock, tabDefBlock, true);
				} else if (type.equals("MENU")) {
					TabDefinitionBlock expDefBlock = (TabDefinitionBlock) defBlock;
					TabDefinitionBlock tabDefBlock = holder.getMenuHolder().getTabDefinitionBlock(defBlock.getUniqueKey());
					TabDefinitionBlock.copyFromTo(expDefBlock, tabDefBlock, true);
				}
			}
		}
	}




}
