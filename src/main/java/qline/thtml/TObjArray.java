/*
 * Exposes an Array to template scripts, dispatching calls by method name. get returns the stored
 * element, getSize and find return AutFunLong values, and the other methods return AUTFUN_NULL. An
 * unknown name goes to Basic.error.
 */
package qline.thtml;

import qline.basics.Array;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.Basic;
import qline.basics.LongCompare;
import qline.basics.ReadOnlyArray;
import qline.basics.StringCompare;

//**********
//@class TObjArray
//**********

public class TObjArray extends THTMLObject {
    
    
    //******************************
    //@(#) fields
    //******************************
    
    private Array array;
    
    //******************************
    //@(#) constructors
    //******************************
    
    /**
     * tworzenie obiektu z gotowej tablicy, drugi parametr nieuzywany
     */
    TObjArray(Array arr,String fakedParam) {
        // Wraps the given array directly, so the caller and this object share its contents.
        array=arr;
    }
    
    /**
     * Script-side constructor: it starts empty and accepts no arguments. Passing any argument
     * calls Basic.error.
     */
    public TObjArray(ReadOnlyArray arr) {
        array=new Array();
        if(arr.getSize()!=0) {
            Basic.error("0 argument expected for "+this);
        }
    }
    
    //******************************
    //@(#)
    //******************************
    
    public Object runMethod(String method, ReadOnlyArray args) {
        
        Object result = AutFunNull.AUTFUN_NULL;
        
        if (method.equals("add")) {
            checkArgs(method, args, 1);
            array.add(args.get(0));
        } else if (method.equals("get")) {
            checkArgs(method, args, 1);
            // The index must be an AutFunLong and is narrowed to int.
            return array.get((int)((AutFunLong)args.get(0)).longValue());
        } else if (method.equals("put")) {
            checkArgs(method, args, 2);
            array.put((int)((AutFunLong)args.get(0)).longValue(),args.get(1));
        } else if (method.equals("getSize")) {
            checkArgs(method, args, 0);
            return new AutFunLong(array.getSize());
        } else if (method.equals("find")) {
            checkArgs(method, args, 1);
            return new AutFunLong(array.find(args.get(0)));
        } else if (method.equals("intSort")) {
            checkArgs(method, args, 0);
            // intSort compares elements as longs, while stringSort compares them as Java strings.
            array.sort(LongCompare.INSTANCE);
        } else if (method.equals("stringSort")) {
            checkArgs(method, args, 0);
            array.sort(StringCompare.JAVAINSTANCE);
        } else if (method.equals("removeSortedSame")) {
            checkArgs(method, args, 0);
            // Removes only neighbours that are equal, so [1,1,2,1] becomes [1,2,1] and all
            // duplicates go only after sorting. i stays put after a removal, so [a,a,a] becomes
            // [a,a] and then [a].
            if (array.getSize() < 2) {
                return result;
            }
            for (int i = 1; i < array.getSize(); ) {
                if (array.get(i).equals(array.get(i - 1))) {
                    array.remove(i);
                }
                else {
                    i++;
                }
            }
        } else {
            Basic.error("Unknown method "+method);
        }
        
        return result;
    }
    
    //******************************
    //@(#) JavaAPI
    //******************************
    
    public String toString() {
        return array.toString();
    }
    
    /**
     * Returns the live array, not a copy.
     */
    public Array getArray() {
        return array;
    }
}
