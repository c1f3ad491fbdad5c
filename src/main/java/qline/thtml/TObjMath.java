/*
 * Provides abs, max and min for template AutFun values, comparing them with AutFunObject.greater.
 * Each method returns one of its arguments or a negated copy. An unknown name goes to Basic.error.
 */
package qline.thtml;

import qline.basics.AutFunBool;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;

//**********
//@class TObjMath
//**********

public class TObjMath extends THTMLObject {


    //******************************
    //@(#) constructors
    //******************************

    /**
     * tworzenie obiektu bez argumentow
     */

    public TObjMath(ReadOnlyArray arr) {
        if(arr.getSize()!=0)  {
            Basic.error("0 argument expected for "+this);
        }
    }

    //******************************
    //@(#)
    //******************************

    public Object runMethod(String method, ReadOnlyArray args) {

      Object result = AutFunNull.AUTFUN_NULL;

        if (method.equals("abs")) {

            checkArgs(method, args, 1);

            AutFunObject autObj = (AutFunObject) args.get(0);

            // Strings come back unchanged.
            if (autObj instanceof AutFunString) {
                return autObj;
            }
            else if(((AutFunBool)new AutFunLong(0).greater(autObj)).booleanValue()) {
                return autObj.negate();
            }
            else {
                return autObj;
            }

        }
        else if (method.equals("max")) {

            checkArgs(method, args, 2);

            AutFunObject autl = (AutFunObject) args.get(0);
            AutFunObject autr = (AutFunObject) args.get(1);

            // When greater is false, including a tie, the right argument is returned, so max(3,3)
            // gives the second 3.
            if(((AutFunBool)autl.greater(autr)).booleanValue()) {
                return autl;
            }
            else {
                return autr;
            }

        }
        else if (method.equals("min")) {

            checkArgs(method, args, 2);

            AutFunObject autl = (AutFunObject) args.get(0);
            AutFunObject autr = (AutFunObject) args.get(1);

            // When the arguments are equal, the left one is returned.
            if(((AutFunBool)autl.greater(autr)).booleanValue()) {
                return autr;
            }
            else {
                return autl;
            }

        }
        else {
            Basic.error("Unknown method "+method);
        }

        return result;
    }


}
