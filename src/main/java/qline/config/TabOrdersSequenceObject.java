/*
 * Orders a sequence of order ids. ABSOLUTE returns exactly the listed ids and ignores the full
 * list. HEAD puts the listed ids first and then appends the remaining ids in their original order.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.HashSet;
import qline.basics.ReadOnlyArray;

class TabOrdersSequenceObject
{
  public static final String TYPE_ABSOLUTE = "ABSOLUTE";
  public static final String TYPE_HEAD   = "HEAD";
  
  private final FinalArray fOrderIds;
  private final String     fType;
  
  /**
   * The parser accepts only ABSOLUTE or HEAD, followed by identifiers up to a token of type 19.
   */
  public TabOrdersSequenceObject(Tokenizer leks)
  {
    fType = leks.testIdent();
    if(!fType.equals(TYPE_ABSOLUTE) && !fType.equals(TYPE_HEAD))
      leks.syntaxError("Unknown ORDERS_SEQUENCE operator: " + fType);
    Array ids = new Array();
    leks.test(18);

    while(true)
    {
      if(leks.getType() == 19)
	break;
      ids.add(leks.testIdent());
    }
    leks.test();
    fOrderIds = ids.makeFinal();
  }

  public FinalArray getSequenced(ReadOnlyArray allOrderIds)
  {
    if (fType.equals(TYPE_ABSOLUTE)) {
    	return fOrderIds;
    }
    else if ( fType.equals(TYPE_HEAD) ) {

        // Example: listed [b] with all ids [a,b,c] gives [b,a,c]; listed ids missing from the full
        // list are still kept at the head.
        HashSet head = new HashSet(fOrderIds);
        Array res = new Array(fOrderIds);

        // listed ids first, then the remaining ones in their original order
        for(int i=0; i<allOrderIds.getSize(); i++ ) {
        	String id = allOrderIds.getString(i);
        	if( !head.contains(id) ) {
        		res.add(id);
                }
        }

        return  res.makeFinal();

    }
    else {
    	throw new Error("XMAN - shouldn't happen");
    }
  }
}
