/*
 * Parses EVH definition blocks from a tokenizer and keeps them in a hash table under each block's
 * unique key. Once parsing is over, it asks every stored block to reverify itself.
 * readAndLoadDefinitionBlock parses a block and registers it, while the static readDefinitionBlock
 * only parses.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;

/**
 * Hodowca bloków definicji EVH oraz jednocześnie
 * component odpowiedzialny za ich korekc po parsowaniu
 */
public class EVHBlockHolder {
    private HashTable evhHt;

    public EVHBlockHolder() {
        evhHt = new HashTable();
    }

    public EVHDefinitionBlock readAndLoadDefinitionBlock(Tokenizer leks) {
        EVHDefinitionBlock evhDefBlock = readDefinitionBlock(leks);
        putEVHDefinitionBlock(evhDefBlock);
        return evhDefBlock;
    }

    static EVHDefinitionBlock readDefinitionBlock(Tokenizer leks) {
        EVHDefinitionBlock evhDefBlock = new EVHDefinitionBlock(leks.testIdent());
        evhDefBlock.setParams(Config.readMacroParams(leks));
        evhDefBlock.setExtensionsArray(Config.readExtentions(leks));

        // tokeny: 2 - otwarcie bloku, 3 - zamkniecie bloku, 18/19 - otwarcie/zamkniecie parametru
        leks.test(2);
        // Each entry inside the braces is either an expression method, whose identifier is
        // followed directly by an expression, or an identifier parameter. A parameter is wrapped
        // in tokens 18 and 19 and holds a value identifier plus an expression. The loop stops at
        // token 3.
        while (leks.getType() != 3) {
            String ident = leks.testIdent();
            if (EVHDefinitionBlock.isExpressionIdent(ident)) {
                Array expArr = Config.getExpressionParamArray(leks, evhDefBlock);
                evhDefBlock.setBasicMethod(ident, expArr);
            }
            else {
                leks.test(18);
                String value = leks.testIdent();
                Array expArr = Config.getExpressionParamArray(leks, evhDefBlock);
                evhDefBlock.setIdentParam(ident, value, expArr);
                leks.test(19);
            }
        }
        leks.test(3);
        return evhDefBlock;
    }

    public void putEVHDefinitionBlock(EVHDefinitionBlock evhDefBlock) {
        // Blocks are stored under getUniqueKey, the same key that getEVHDefinitionBlock expects.
        evhHt.put(evhDefBlock.getUniqueKey(), evhDefBlock);
    }
    public EVHDefinitionBlock getEVHDefinitionBlock(String uniqueKey) {
        return (EVHDefinitionBlock)evhHt.get(uniqueKey);
    }

    public void reverify(ConfigHolder holder) {
        ReadOnlyArray ro = evhHt.getValues();
        EVHDefinitionBlock evh;
        for (int i = 0; i < ro.getSize(); i++) {
            evh = (EVHDefinitionBlock)ro.get(i);
            // Each block is given both the config holder and this EVH holder, through which it can
            // reach the other stored blocks.
            evh.reverifyBlock(holder, this);
        }
    }
}
