/*
 * Gives template scripts a record together with its table definition. get converts a stored value
 * through the column's ConfigTableLine, while rawGet passes it through
 * TObjReportPrintAssistant.enAutFun. put stores AutFunObject arguments in their getObjectForParam
 * form. getRecord returns a Pair of the definition and a final record, which is the same shape the
 * public constructor accepts.
 */
package qline.thtml;

import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;

//**********
//@class TObjDBRecord
//**********

public class TObjDBRecord extends THTMLObject {


    //******************************
    //@(#) fields
    //******************************

    private final Record rec;
    private final TabDefinitionBlock tabDef;

    //******************************
    //@(#) constructors
    //******************************

    /**
     * tworzenie obiektu z gotowym rekordem i definicja tabeli
     */

    TObjDBRecord(TabDefinitionBlock tabdef,Record rec) {
        // Keeps the given record reference, so a put through this object changes the caller's
        // record.
        this.rec = rec;
        this.tabDef=tabdef;
    }

    public TObjDBRecord(ReadOnlyArray arr) {

        if (arr.getSize() != 1) {
            Basic.error("1 argument expected for " + this);
        }

        // The single argument must be a Pair whose left side is a TabDefinitionBlock and whose
        // right side is a record.
        Pair p=(Pair)arr.get(0);
        tabDef=(TabDefinitionBlock)p.getLeft();
        rec=new Record(p.getRightRecord());
    }


    //******************************
    //@(#)
    //******************************

    public Object runMethod(String method, ReadOnlyArray args) {

      Object result = AutFunNull.AUTFUN_NULL;

        if (method.equals("getRecord")) {
            checkArgs(method, args, 0);
          return new Pair(tabDef,rec.makeFinal());
        }
        else if (method.equals("put")) {
            checkArgs(method, args, 2);
            String ident=args.get(0).toString();
            Object obj=args.get(1);
            // Script values are unwrapped before storing, so the record holds the parameter form
            // and not the AutFun wrapper.
            if(obj instanceof AutFunObject) {
                obj=((AutFunObject)obj).getObjectForParam();
            }
            rec.put(ident,obj);
        }
        else if (method.equals("get")) {
            checkArgs(method, args, 1);
            String ident=args.get(0).toString();
            // The column's table line turns the raw stored value back into an AutFun value.
            ConfigTableLine line=tabDef.getTableLine(ident);
            return line.getAutFunObject(rec.get(ident),true);
        }
        else if (method.equals("rawGet")) {
            checkArgs(method, args, 1);
            String ident=args.get(0).toString();
            return TObjReportPrintAssistant.enAutFun(rec.get(ident));
        }
        else if(method.equals("getRecord")) {
            checkArgs(method,args,0);
            return new Pair(tabDef,rec.makeFinal());
        }
        else {
            Basic.error("Unknown method "+method);
        }

        return result;
    }

    //******************************
    //@(#)
    //******************************

    public ReadOnlyRecord getRecord() {
        // Gives Java callers a final view of the record, the same one getRecord places in its
        // Pair.
        return rec.makeFinal();
    }
}
