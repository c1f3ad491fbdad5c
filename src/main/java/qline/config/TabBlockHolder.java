/*
 * Parses table definition blocks from a tokenizer and keeps them in a table keyed by each block's
 * unique key. reverify first runs every block's reverifyBlock, which receives this holder, and
 * only then calls recount on each. Any recount therefore sees all blocks already verified.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;

public class TabBlockHolder {
  /**
   * Maps a unique key to its TabDefinitionBlock; putting a block under an existing key replaces
   * the old one.
   */
  private HashTable tabHt = new HashTable();

  public TabDefinitionBlock readAndLoadDefinitionBlock(Tokenizer leks, String module)
  {
    TabDefinitionBlock tabDefBlock = readDefinitionBlock(leks, module);
    putTabDefinitionBlock(tabDefBlock);
    return tabDefBlock;
  }

  /**
   * Parses without storing; readAndLoadDefinitionBlock adds the storing step.
   */
  static TabDefinitionBlock readDefinitionBlock(Tokenizer leks, String module)
  {
/*
DefinitionBlock ->  BasicIdentifierList extentions '{' TabHeader '}' TabLineList
*/
    TabDefinitionBlock tabDefBlock;
    tabDefBlock = new TabDefinitionBlock(leks.testIdent(), module);

    tabDefBlock.setExtensionsArray(Config.readExtentions(leks));
    // Header entries are read until a token of type 2 appears, which is then consumed.
    while(leks.getType() != 2) // header
      tabDefBlock.readHeaderEntry(leks);
    leks.test(2);
    
/*identList*/
    Array obligatoryArr = Config.readIdentifierList(leks);
    
    leks.test(9);
    while(true)
    {
      if(leks.getType() == 3)
        break;
      // Every table line is checked against the obligatory identifier list read after the header.
      tabDefBlock.readTableLine(leks, obligatoryArr);
    }
    leks.test(3);

    return tabDefBlock;
  }

  public void putTabDefinitionBlock(TabDefinitionBlock tabDefBlock)
  {
    tabHt.put(tabDefBlock.getUniqueKey(), tabDefBlock);
  }
  
  public TabDefinitionBlock getTabDefinitionBlock(String uniqueKey)
  {
    return (TabDefinitionBlock) tabHt.get(uniqueKey);
  }
  
  public void reverify(ConfigHolder holder)
  {
    TabDefinitionBlock tab;
    ReadOnlyArray ro = tabHt.getValues();
    for(int i=0;i<ro.getSize();i++)
    {
      tab = (TabDefinitionBlock) ro.get(i);
      tab.reverifyBlock(holder, this);
    }
    // A separate second pass, so that recount runs only after every block has been verified.
    for(int i=0;i<ro.getSize();i++)
    {
      tab = (TabDefinitionBlock) ro.get(i);
      tab.recount();
    }
  }
  
  public ReadOnlyArray getKeys()
  {
    return tabHt.getKeys();
  }
}
