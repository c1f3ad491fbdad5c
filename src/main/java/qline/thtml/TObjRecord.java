package qline.thtml;

import qline.basics.AutFunNull;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

//**********
//@class TObjRecord
//**********

public class TObjRecord extends THTMLObject {


    //******************************
    //@(#) fields
    //******************************

    private final Record rec;

    //******************************
    //@(#) constructors
    //******************************

    /**
     * tworzenie obiektu z gotowym rekordem, ktorego wartosci sa juz obiektami AutFun
     */

    TObjRecord(Record rec) {
        // The given record is shared, not copied.
        this.rec = rec;
    }


    //******************************
    //@(#)
    //******************************

    public Object runMethod(String method, ReadOnlyArray args) {

        if (method.equals("get")) {
            checkArgs(method, args, 1);
            String ident=args.get(0).toString();
            // Values are stored already wrapped; a missing field gives AUTFUN_NULL.
            Object obj = rec.get(ident);
            if (obj == null)
                return AutFunNull.AUTFUN_NULL;
            return obj;
        }
        else {
            Basic.error("Unknown method "+method);
        }

        return AutFunNull.AUTFUN_NULL;
    }

    //******************************
    //@(#)
    //******************************

    public ReadOnlyRecord getRecord() {
        return rec;
    }
}
