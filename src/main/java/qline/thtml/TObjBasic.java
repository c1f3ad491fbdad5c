/*
 * Gives template scripts two small conversions, intToChar and round. Each one takes a single
 * argument and returns a new AutFun value.
 */
package qline.thtml;

import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;

//**********
//@class TObjBasic
//**********

public class TObjBasic extends THTMLObject {


  //******************************
  //@(#) constructors
  //******************************

  /**
   * tworzenie obiektu bez argumentow
   */

  public TObjBasic(ReadOnlyArray arr) {
    // Accepts no constructor arguments, and passing any calls Basic.error.
    if (arr.getSize() != 0) {
      Basic.error("0 argument expected for " + this);
    }
  }

  //******************************
  //@(#)
  //******************************

  public Object runMethod(String method, ReadOnlyArray args) {

    Object result = AutFunNull.AUTFUN_NULL;

    if (method.equals("intToChar")) {
      checkArgs(method, args, 1);
      int intArg = args.getInt(0);
      char[] cIntArg = new char[1];
      // The int is narrowed to a single UTF-16 char, so 65 gives "A" and values above 65535 wrap
      // around modulo 65536.
      cIntArg[0] = (char) intArg;
      String str = new String(cIntArg);
      AutFunString autFunStrArg = new AutFunString(str);
      return autFunStrArg;
    }
    else if (method.equals("round")) {
      checkArgs(method, args, 1);
      AutFunObject autFunObjArg = (AutFunObject)args.get(0);
      AutFunDouble autFunDoubleArg = (AutFunDouble)autFunObjArg;
      double doubleArg = autFunDoubleArg.doubleValue();
      // The argument must be an AutFunDouble. The value is rounded to the nearest integer: 2.7 gives 3
      // and -2.7 gives -3.
      int intArg = (int)Math.round(doubleArg);
      // Math.round rounds halves upward, so 2.5 gives 3 but -2.5 gives -2.
      AutFunLong autFunLongArg = new AutFunLong(intArg);
      return autFunLongArg;
    }

    // Any other method name returns AUTFUN_NULL without an error.
    return result;

  }


}
