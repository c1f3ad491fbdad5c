/*
 * Turns THTML template expression nodes into runtime values: record field values and names, table
 * cursors, formatted strings, lists, spreadsheets and procedure results. evalTree picks a branch
 * by the node's operator code and evaluates child subtrees by passing itself back into
 * AutFunTree.evalTree, so nested expressions all share one THTMLContext. Table-producing nodes
 * return a Pair of TabDefinitionBlock and Table. NODE_GETRECORD and NODE_CURREC return a Pair of
 * definition and record. Later nodes such as NODE_NEXT, NODE_NARROWTABLE, NODE_ISSEL and NODE_FLD
 * with a right subtree cast their operand to that shape. The static helpers strip AutFunObject
 * wrappers from arrays and records.
 */
package qline.thtml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunDate;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.AutFunTime;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.Money2Words;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.Evaluator;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.BaseNode;
import qline.database.GroupTable;
import qline.database.NarrowTable;
import qline.database.ReverseOrderTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.TopBottomTable;
import qline.database.Transaction;
import qline.io.File;
import qline.io.NullWriter;
import qline.misc.excel.CFBasic;
import qline.misc.excel.CFSpreadSheet;
import qline.misc.excel.records.COLINFO;
import qline.misc.excel.records.DEFCOLWIDTH;
import qline.recordedit.AutFunTree;
import qline.sqlengine.SQLQueryEngine;

/**
 * Evaluates THTML expression operators: code TREE_OPERATOR_METHOD and the codes from FIRSTNODE_NUM up. For any other
 * operator, and for any code it does not match, it hands back the result it was given, so other
 * evaluators' results pass through unchanged.
 */
public class THTMLEvaluator implements Evaluator {
    /**
     * Supplies every branch with variables, the current table definition and record, the
     * transaction, the shared string representation maker, print parameters and procedures.
     */
    private THTMLContext context;

    public THTMLEvaluator(THTMLContext context) {
        this.context = context;
    }

    /**
     * Evaluates each element as an AutFunTree and unwraps AutFunObject results to their plain
     * values, so the array can key records, set orders or feed spreadsheet calls. Results that are
     * not AutFunObjects, such as a CFSpreadSheet or a Pair, are kept as they are.
     */
    private Array evalArray(ReadOnlyArray ra) {
        Array arr= new Array();
        for(int i=0;i<ra.getSize();i++) {
            Object val = ((AutFunTree)ra.get(i)).evalTree(this);
            if(val instanceof AutFunObject) val =((AutFunObject)val).getValue();
            arr.add(val);
        }
        return arr;
    }

    /**
     * Same as evalArray but keeps the AutFun wrappers, so method calls and constructors receive
     * typed values.
     */
    private Array evalAutFunArray(ReadOnlyArray ra) {
        Array arr= new Array();
        for(int i=0;i<ra.getSize();i++) {
            Object val = ((AutFunTree)ra.get(i)).evalTree(this);
            arr.add(val);
        }
        return arr;
    }
    /**
     * Every branch returns as soon as its code matches. A NODE_ARRAY node with an unknown sub command
     * falls through the later checks and ends up returning result.
     */
    public Object evalTree(ConfigExpressionTree cet, Object result) {
        // Every tree handed to this evaluator is assumed to be an AutFunTree; any other tree fails
        // here with a ClassCastException.
        AutFunTree aut = (AutFunTree)cet;
        // method call on a THTML object
        if(cet.getOperator()==ConfigExpressionTree.TREE_OPERATOR_METHOD) {
            // The left subtree must yield a THTMLObject. The node value Pair holds the method name
            // on the left and the argument trees on the right. A null method result becomes
            // AUTFUN_NULL, so callers never see a Java null from a method call.
            THTMLObject tobj = (THTMLObject)((AutFunTree)aut.getLeft()).evalTree(this);
            Pair p = (Pair)aut.getValue();
            Object obj = tobj.runMethod((String)p.getLeft(),evalAutFunArray(p.getRightArray()));
            if(obj==null) obj=AutFunNull.AUTFUN_NULL;
            return obj;
        }

        // operators below FIRSTNODE_NUM are not handled here
        if(cet.getOperator()<THTMLBuilder.FIRSTNODE_NUM) return result;

        // field of a system parameter record: NODE_RECPARAMNAME name, NODE_RECPARAM value, NODE_RECPARAM_STRING string representation
        if(aut.getOperator()==THTMLBuilder.NODE_RECPARAMNAME
                    || aut.getOperator()==THTMLBuilder.NODE_RECPARAM
                    || aut.getOperator()==THTMLBuilder.NODE_RECPARAM_STRING) {
            // The table and field identifiers can be arbitrary expressions; their results are
            // turned into names with toString.
            AutFunTree tabid = (AutFunTree)aut.getLeft();
            String tident = tabid.evalTree(this).toString();
            AutFunTree fieldid = (AutFunTree)aut.getRight();
            String fident = fieldid.evalTree(this).toString();
            ReadOnlyRecord rr=null;
            AutFunTree typetree = (AutFunTree)aut.getIfTree();
            // Without a type subtree the non-local system record is read. Otherwise the subtree
            // must evaluate to an AutFunBool that chooses between the local and non-local record.
            if(typetree==null) { rr=Application.app.getParamsEngine().getSystemRecord(tident,false); }
            else {
                boolean local = ((AutFunBool)typetree.evalTree(this)).booleanValue();
                rr = (Application.app.getParamsEngine().getSystemRecord(tident,local));
            }
            // A missing system record is replaced by an empty Record, so every field lookup below
            // gives null and the value branches return AUTFUN_NULL instead of failing.
            Record record = rr==null ? new Record() : new Record(rr);
            // The table definition is looked up by the same identifier as the system record, and
            // the field must be defined in it.
            TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tident);
            ConfigTableLine line = tabdef.getTableLine(fident);
            // Only NODE_RECPARAMNAME gets here. It returns the field's NAME column and does not depend on the
            // record's contents.
            if(aut.getOperator()!=THTMLBuilder.NODE_RECPARAM && aut.getOperator()!=THTMLBuilder.NODE_RECPARAM_STRING) {
                ConfigTableFieldNAME ctn = (ConfigTableFieldNAME)line.getColumnOrDefault("NAME");
                return new AutFunString(ctn.getName());
            } else {
                Object valex = record.get(fident);
                // Here both the value and the string variant map a null field to AUTFUN_NULL,
                // unlike the record field branch, where NODE_FLD passes null on.
                if(valex==null) return AutFunNull.AUTFUN_NULL;
                if(aut.getOperator()==THTMLBuilder.NODE_RECPARAM_STRING) {
                    // The string representation maker is shared through the context, so it is
                    // pointed at this table definition before each use. Otherwise it would format
                    // with whatever definition the previous call left in it.
                    context.getStringRepresentationMaker().setTabDefinitionBlock(tabdef);
                    return new AutFunString(context.getStringRepresentationMaker().getStringRepresentation(
                            record.get(fident),(ConfigTableFieldMASK)line.getColumn("MASK"),record));
                } else {
                    // The raw record value is wrapped into the AutFun type that the table line
                    // defines for this field.
                    return line.getAutFunObject(record.get(fident),true) ;
                }
            }
        }


        // field of the current or given record: NODE_FLDNAME name, NODE_SFLD string representation, NODE_FLD/NODE_NFLD value
        if(aut.getOperator()==THTMLBuilder.NODE_FLD
           || aut.getOperator()==THTMLBuilder.NODE_NFLD
           || aut.getOperator()==THTMLBuilder.NODE_SFLD
           || aut.getOperator()==THTMLBuilder.NODE_FLDNAME) {
            // The field identifier is evaluated, so it may come from a variable or an expression,
            // not only a literal name.
            AutFunTree autid = (AutFunTree)aut.getLeft();
            String ident = autid.evalTree(this).toString();
            TabDefinitionBlock tabdef;
            ReadOnlyRecord record;
            // The right subtree must evaluate to a Pair of table definition and record, as NODE_CURREC
            // and NODE_GETRECORD produce. Without it, the current table and record are used.
            if(cet.getRight()!=null) {
                Pair pair = (Pair)((AutFunTree)aut.getRight()).evalTree(this);
                tabdef = (TabDefinitionBlock)pair.getLeft();
                record = (ReadOnlyRecord)pair.getRight();
            } else { tabdef=context.getCurrentTabDef(); record = context.getCurrentRecord();}
            // The field must exist in the chosen table definition; the NAME, MASK and type data
            // all come from this line.
            ConfigTableLine line = tabdef.getTableLine(ident);
            if(aut.getOperator()==THTMLBuilder.NODE_FLDNAME) {
                ConfigTableFieldNAME ctn = (ConfigTableFieldNAME)line.getColumnOrDefault("NAME");
                return new AutFunString(ctn.getName());
            }
            if(aut.getOperator()==THTMLBuilder.NODE_SFLD) {
                context.getStringRepresentationMaker().setTabDefinitionBlock(tabdef);
                // The maker is reset to this definition first, because a right-hand Pair may name
                // a different table than the context's current one.
                String s  = context.getStringRepresentationMaker().getStringRepresentation(record.get(ident),(ConfigTableFieldMASK)line.getColumn("MASK"),record);
                return new AutFunString(s);
            }
            // For a null value, NODE_NFLD yields AUTFUN_NULL, while NODE_FLD passes null on to the table
            // line to decide the object.
            if(record.get(ident)==null && aut.getOperator()!=THTMLBuilder.NODE_FLD) return AutFunNull.AUTFUN_NULL;
            return line.getAutFunObject(record.get(ident),true);
        }

        // list operations selected by sub command
        if(aut.getOperator()==THTMLBuilder.NODE_ARRAY) {
            // The sub command is stored as the node value. Every sub command re-evaluates the left
            // subtree to obtain the Array, and PUT, REMOVE and ADD change that Array itself, so a
            // variable holding it sees the change.
            String subCommand = (String)cet.getValue();

            if(subCommand.equals("GETSIZE")) {
                  // The left subtree must yield an Array, not a ReadOnlyArray; the size comes back
                  // as an AutFunLong.
                  Array arr = (Array)((AutFunTree)cet.getLeft()).evalTree(this);
                  return new AutFunLong(arr.getSize());
            }

            if(subCommand.equals("FIND")) {
                Array arr = (Array)((AutFunTree)cet.getLeft()).evalTree(this);
                
                // The search value is not unwrapped. ADD and PUT also store values still wrapped,
                // so FIND compares against wrapped values.
                Object obj = ((AutFunTree)cet.getRight()).evalTree(this);
                return new AutFunLong(arr.find(obj));
            }

            if(subCommand.equals("PUT")) {
                // The index comes from the if-tree and must be an AutFunLong. It is evaluated
                // before the list and the value, which matters only when those subtrees have side
                // effects.
                int index = (int)((AutFunLong)((AutFunTree)cet.getIfTree()).evalTree(this)).longValue();
                Array arr = (Array)((AutFunTree)cet.getLeft()).evalTree(this);
                Object obj = ((AutFunTree)cet.getRight()).evalTree(this);
                arr.put(index,obj);
                // The same Array is returned, so the result can be assigned or passed straight
                // into another list operation.
                return arr;
            }

            if(subCommand.equals("REMOVE")) {
                int index = (int)((AutFunLong)((AutFunTree)cet.getIfTree()).evalTree(this)).longValue();
                Array arr = (Array)((AutFunTree)cet.getLeft()).evalTree(this);
                arr.remove(index);
                return arr;
            }

            if(subCommand.equals("ADD")) {
                Array arr = (Array)((AutFunTree)cet.getLeft()).evalTree(this);
                Object obj = ((AutFunTree)cet.getRight()).evalTree(this);
                arr.add(obj);
                return arr;
            }

            if(subCommand.equals("GET")) {
                int index = (int)((AutFunLong)((AutFunTree)cet.getIfTree()).evalTree(this)).longValue();
                ReadOnlyArray arr = (Array)((AutFunTree)cet.getLeft()).evalTree(this);
                // The element comes back as stored. For elements added by ADD or PUT this is the
                // wrapped AutFun value, not a plain Java value.
                return arr.get(index);
            }

            if(subCommand.equals("NEW")) {
                // NEW ignores every subtree and always returns a fresh empty Array.
                return new Array();
            }
        }

        // create a THTML object through its constructor
        if(aut.getOperator()==THTMLBuilder.NODE_NEW) {
            // The node value Pair holds the Constructor on the left and the argument trees on the
            // right. The constructor is invoked with exactly one argument, the Array of wrapped
            // argument values, so each constructible class needs a constructor taking a single
            // Array.
            Pair cst = (Pair)aut.getValue();
            Constructor constr =(Constructor)cst.getLeft();
            Array args = evalAutFunArray(cst.getRightArray());
            THTMLObject tobj=null;
            Object[] cargs = new Object[1];
            cargs[0]=args;
            try {
                tobj = (THTMLObject)constr.newInstance(cargs);
            } catch(InvocationTargetException e) {
                e.getTargetException().printStackTrace();
                Basic.error(e.getTargetException());
            } catch(IllegalAccessException e) {
                e.printStackTrace();
                Basic.error(e);
            } catch(InstantiationException e) {
                e.printStackTrace();
                Basic.error(e);
            }
            // The new object is bound to this evaluator's context before it is returned, so its
            // methods see the same variables and transaction.
            tobj.setContext(context);
            return tobj;

        }

        // directory of the destination file
        if(aut.getOperator()==THTMLBuilder.NODE_DSTDIR) {
            // The DST variable must hold a String path. The result is its parent directory's
            // platform canonical path; for example, a destination of out/report.html gives the
            // canonical form of out.
            File dstFile = new File((String)context.getVar("DST"));
            System.out.println(context.getVar("DST"));
            return new AutFunString(dstFile.getParent().getPlatformCanonicalPath());
        }

        // records of the entry browser
        if(aut.getOperator()==THTMLBuilder.NODE_ENTRYTABLE) {
            // The ENTRYBROWSER variable must hold a BrowserWindow. A raw copy of its table source
            // is made inside this context's transaction, and that copy is opened and read.
            BrowserWindow bw = (BrowserWindow)context.getVar("ENTRYBROWSER");
            TableSource tabsrc = bw.getTableSource().createRawCopy(context.getTransaction());
            tabsrc.openTable();
            tabsrc.getSelectionManager().getSelection().dispose();
            // The order expressions are evaluated and unwrapped. An empty order list leaves the
            // table's existing order in place.
            Array order = evalArray((ReadOnlyArray)cet.getValue());
            if(order.getSize()>0) tabsrc.getTable().setOrder(order);
            return new Pair(tabsrc.getTabDefinitionBlock(),tabsrc.getTable());
        }


        if(aut.getOperator() == THTMLBuilder.NODE_ISSEL) {
                // The left subtree must yield a Pair whose right side is a record, as
                // NODE_GETRECORD or NODE_CURREC produce.
                Pair recPair = (Pair)aut.getLeft().evalTree(this);
                // A record counts as selected when its SELECTED field is non-null. That field
                // comes from the selection lookup that NODE_OPENSELTABLE opens with.
                return new AutFunBool(((ReadOnlyRecord)recPair.getRight()).get("SELECTED")!=null);
        }

        if(aut.getOperator() == THTMLBuilder.NODE_VAREXISTS) {
            // The variable name is a literal stored in the node, not an evaluated expression.
            String ident = (String)aut.getValue();
            return new AutFunBool(context.hasVar(ident));
        }

        if(aut.getOperator() == THTMLBuilder.NODE_CURDATE) {
                return new AutFunDate(Date.getCurrent());
        }

        if(aut.getOperator() == THTMLBuilder.NODE_CURTIME) {
                return new AutFunTime(Time.getCurrentDST());
        }

        // amount in words with the given currency
        if(aut.getOperator() == THTMLBuilder.NODE_MONEY2WORDS_FOREIGN) {
            // The left operand's parameter object must be a Number and goes into Money through a
            // double. The right operand's parameter object gives the currency as a string, and
            // "fract" is passed as it stands.
            AutFunObject alobj = (AutFunObject)aut.getLeft().evalTree(this);
            AutFunObject arobj = (AutFunObject)aut.getRight().evalTree(this);
            Number num = (Number)alobj.getObjectForParam();
            String currency = arobj.getObjectForParam().toString();
            return new AutFunString(Money2Words.toString(new Money(num.doubleValue()),currency,"fract"));
        }

        // amount in words
        if(aut.getOperator() == THTMLBuilder.NODE_MONEY2WORDS) {
            AutFunObject aobj = (AutFunObject)aut.getLeft().evalTree(this);
            // The amount must be a Number as a parameter object; it is passed as a double.
            Number num = (Number)aobj.getObjectForParam();
            return new AutFunString(Money2Words.toString(num.doubleValue()));
        }

        if(aut.getOperator() == THTMLBuilder.NODE_REPLACEALL) {
            // Left is the text to find, right is its replacement and the if-tree is the text
            // searched. All three must be AutFunObjects and are used through toString.
            AutFunObject src = (AutFunObject)aut.getLeft().evalTree(this);
            AutFunObject dst = (AutFunObject)aut.getRight().evalTree(this);
            AutFunObject inwhat = (AutFunObject)aut.getIfTree().evalTree(this);
            qline.basics.StringUtil su = new qline.basics.StringUtil(inwhat.toString());
            String s = su.stringReplace(src.toString(),dst.toString());
            return new AutFunString(s);
        }

         // printer parameter
         if(aut.getOperator() == THTMLBuilder.NODE_DRVCODE) {
                // The field code is a literal in the node. A missing Printers record, or a missing
                // field in it, both give an empty string, the latter through the "" default of
                // getString.
                String code = (String)aut.getValue();
                FinalRecord frec = context.getPrintParams().getFinalRecord("Printers");
                if(frec!=null) {
                    String s = frec.getString(code,"");
                    return new AutFunString(s);
                } else return new AutFunString("");
         }

        if(aut.getOperator() == THTMLBuilder.NODE_COPY) {
            // Extracts a substring: left is the text, right the 0-based start and the if-tree the
            // length. Start and end are both clamped to the text length. For "abcdef", start 2 and
            // length 3 give "cde"; start 4 and length 10 give "ef"; start 10 gives "".
            String src = ((AutFunObject)aut.getLeft().evalTree(this)).toString();
            Number from = (Number)((AutFunObject)aut.getRight().evalTree(this)).getValue();
            Number len = (Number)((AutFunObject)aut.getIfTree().evalTree(this)).getValue();
            int slen = src.length();
            int fromi = Math.min(from.intValue(),slen);
            int toi = Math.min(fromi+len.intValue(),slen);
            return new AutFunString(src.substring(fromi,toi));
         }

        // formatted value
        if(aut.getOperator() == THTMLBuilder.NODE_FORMATS) {
            // The left value must be an AutFunObject; the right subtree gives the format string.
            AutFunTree leftid = (AutFunTree)aut.getLeft();
            AutFunTree autf = (AutFunTree)aut.getRight();
            Object obj =  leftid.evalTree(this);
            String format = autf.evalTree(this).toString();
            AutFunObject aobj = (AutFunObject)obj;
            AutFunString autstr = new AutFunString(aobj.toString(format));
            // Money is handled apart from the other types. The integer before Money.DEF_SEPARATOR
            // in the format, or the whole format if it has no separator, rebuilds the money from
            // its string. The result of toStringFull is returned as it is, not as an AutFunString.
            // A format with no leading integer throws NumberFormatException.
            if(aobj instanceof AutFunMoney) {
                Money m = (Money)aobj.getValue();
                int w = format.indexOf(Money.DEF_SEPARATOR);
                if(w==-1) return new Money(m.toString(),Integer.parseInt(format)).toStringFull();
                return new Money(m.toString(),Integer.parseInt(format.substring(0,w))).toStringFull();
            } else return new AutFunString(aobj.toString(format));
        }

        // justify to length: LEFT, RIGHT or CENTER
        if(aut.getOperator() == THTMLBuilder.NODE_JUSTIFY) {
            AutFunTree autid = (AutFunTree)aut.getLeft();
            // The text is trimmed before justifying, so its own leading and trailing spaces do not
            // count toward the length. The literal node value picks LEFT, RIGHT or CENTER; any
            // other value returns the trimmed text unchanged.
            String tobeformatted = Basic.trim(autid.evalTree(this).toString());
            String leftorright = (String)aut.getValue();
            AutFunTree lengthid = (AutFunTree)aut.getRight();
            int lengthOut = (int)((AutFunLong)lengthid.evalTree(this)).longValue();
            qline.basics.StringUtil utl = new qline.basics.StringUtil(tobeformatted);
            if(leftorright.equals("LEFT")) tobeformatted = utl.justifyLeftToLength(lengthOut);
            else if(leftorright.equals("RIGHT")) tobeformatted = utl.justifyRightToLength(lengthOut);
            else if(leftorright.equals("CENTER")) {
                // CENTER pads one space at a time, alternating sides and starting on the left, so
                // an odd remainder lands on the left. For example, "ab" to length 5 goes through "
                // ab", " ab " and "  ab ". Text already at or over the length is left as is.
                int iGdzie=1; //Left
                String cJustify = tobeformatted.toString();
                while(cJustify.length()<lengthOut) {
                       if(iGdzie==1) cJustify = " "+cJustify;
                       else cJustify=cJustify+" ";
                       iGdzie*=-1;
                }
                tobeformatted = cJustify;
            }
            return new AutFunString(tobeformatted);
        }


        // wrap text into lines padded to the given length
        if(aut.getOperator() == THTMLBuilder.NODE_TEXTARRAY) {
            // Wraps text into lines of at most lengthOut characters. Newlines become spaces and
            // runs of spaces are collapsed, so words are split on single spaces. Every line added
            // is trimmed and then right-padded with spaces to exactly lengthOut.
            Array aTextArray = new Array();
            AutFunTree autid = (AutFunTree)aut.getLeft();
            String cText = autid.evalTree(this).toString().trim();
            AutFunTree lengthid = (AutFunTree)aut.getRight();
            int lengthOut = (int)((AutFunLong)lengthid.evalTree(this)).longValue();
            String cLinia="";
            qline.basics.StringUtil cPomWyraz=null;
            cText = cText.replace('\n',' ');
            qline.basics.StringUtil utl = new qline.basics.StringUtil(cText);
            utl.withOutMultSpaces();

            // Words are fetched by position starting at 1, and the loop stops at the first
            // position for which getWord0 returns an empty string.
            for(int pos=1;;pos++) {
                if(utl.getWord0(pos,' ').equals("")) break;
                String cWyraz = utl.getWord0(pos,' ');
                //Bieżący wiersz nie zmieści się.
                if(cWyraz.length()>lengthOut) {
                    // A word longer than a line is cut into chunks of exactly lengthOut. Any
                    // pending line is flushed first; after the first chunk the pending line is
                    // empty, so the flush runs once. With lengthOut 4, "abcdefghij" gives "abcd",
                    // "efgh" and leaves "ij " pending; "abcdefgh" gives "abcd", "efgh" and leaves
                    // nothing pending.
                    while(cWyraz.length()>=lengthOut) {
                        if(cLinia.length()>0) {
                            cLinia = cLinia.trim();
                            cLinia = cLinia+StringUtil.replicate(lengthOut-cLinia.length(),' ');
                            aTextArray.add(cLinia);
                            cLinia="";
                        }
                        cLinia = cWyraz.substring(0,lengthOut);
                        cPomWyraz = new qline.basics.StringUtil(cWyraz);
                        cPomWyraz.delete(0,lengthOut);
                        cWyraz=cPomWyraz.toString();
                        cLinia = cLinia.trim();
                        cLinia = cLinia+StringUtil.replicate(lengthOut-cLinia.length(),' ');
                        aTextArray.add(cLinia);
                        cLinia="";
                    }
                    cLinia = cWyraz.length()>0 ? cWyraz+" " : "";
                    continue;
                }
                // The check counts the pending line with its trailing space, which flushing trims
                // later. With lengthOut 5, "ab " plus "cd" makes 5, so the word fits and the line
                // becomes "ab cd". A following "e" no longer fits, so "ab cd" is flushed and "e "
                // starts the next line.
                if(cLinia.length()+cWyraz.length()<=lengthOut) cLinia+=cWyraz+" ";
                else {
                    cLinia = cLinia.trim();
                    cLinia = cLinia+StringUtil.replicate(lengthOut-cLinia.length(),' ');
                    aTextArray.add(cLinia);
                    cLinia=cWyraz+" ";
                }
            }
            // The last partial line is added only if it is non-empty after trimming, so empty or
            // all-space text gives an empty Array.
            cLinia = cLinia.trim();
            if(cLinia.length()>0) {
                    cLinia = cLinia+StringUtil.replicate(lengthOut-cLinia.length(),' ');
                    aTextArray.add(cLinia);
            }
            return aTextArray;
        }


        if(aut.getOperator() == THTMLBuilder.NODE_VAL) {
            // The name is a literal in the node. The literal name "null" gives AUTFUN_NULL; any
            // other name returns the context variable as stored.
            String ident = (String)aut.getValue();
            if(ident.equals("null")) return AutFunNull.AUTFUN_NULL;
            return context.getVar(ident);
        }

        if(aut.getOperator() == THTMLBuilder.NODE_CURREC) {
            // Builds the same definition-and-record Pair that NODE_FLD accepts as its right
            // subtree.
            return new Pair(context.getCurrentTabDef(),context.getCurrentRecord());
        }

        // open table in the current transaction; NODE_OPENSELTABLE also includes the selection
        if(aut.getOperator() == THTMLBuilder.NODE_OPENTABLE
           || aut.getOperator() == THTMLBuilder.NODE_OPENSELTABLE) {
            // The table name is evaluated from the left subtree, and Basic.error reports a missing
            // definition. The node value holds the order expressions, converted to field names
            // with toString. Without them the table is ordered by "ID". Plain NODE_OPENTABLE
            // passes no lookups.
            String ident = aut.getLeft().evalTree(this).toString();
            TabDefinitionBlock tabdef =  Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(ident);
            if(tabdef==null) Basic.error("Tab definition:"+ident+" not found!");
            Table t;
            Array lookups = null;
            if(aut.getOperator() == THTMLBuilder.NODE_OPENSELTABLE) {
                // NODE_OPENSELTABLE adds the selection lookup for the base table, which supplies the SELECTED
                // field.
                lookups = Array.createOneElementArray(Selection.createSelectionLookupInfo(tabdef.getBaseTableName()));
            }
            // The table opens in the context's transaction, under the definition's base table name
            // rather than the identifier itself.
            if(aut.getValue()!=null) {
                ReadOnlyArray ra = (ReadOnlyArray)aut.getValue();
                Array ordArr = new Array();
                for(int i=0;i<ra.getSize();i++) {
                ordArr.add(((AutFunTree)ra.get(i)).evalTree(this).toString());
                }
                t =  context.getTransaction().openTable(tabdef.getBaseTableName(),ordArr,lookups);
            } else {
                    t =  context.getTransaction().openTable(tabdef.getBaseTableName(),"ID",lookups);
            }
            return new Pair(tabdef,t);
        }



        // open table in the memory base node
        if(aut.getOperator() == THTMLBuilder.NODE_OPENMEMTABLE) {
            // Works like NODE_OPENTABLE, but each call creates a new transaction on base node 1
            // instead of using the context's transaction, and never adds the selection lookup.
            String ident = aut.getLeft().evalTree(this).toString();
            TabDefinitionBlock tabdef =  Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(ident);
            if(tabdef==null) Basic.error("Tab definition:"+ident+" not found!");
            Table t;
            Array lookups = null;
            if(aut.getValue()!=null) {
                ReadOnlyArray ra = (ReadOnlyArray)aut.getValue();
                Array ordArr = new Array();
                for(int i=0;i<ra.getSize();i++) {
                ordArr.add(((AutFunTree)ra.get(i)).evalTree(this).toString());
                }
                BaseNode memNode=null;
                Transaction memtr=null;
                memNode = Application.app.getBaseNodeManager().getBaseNode(1);
                memtr = memNode.createTransaction();
                t = memtr.openTable(tabdef.getBaseTableName(),ordArr,lookups);
            } else {
                BaseNode memNode=null;
                Transaction memtr=null;
                memNode = Application.app.getBaseNodeManager().getBaseNode(1);
                memtr = memNode.createTransaction();
                t = memtr.openTable(tabdef.getBaseTableName(),"ID",lookups);
            }
            return new Pair(tabdef,t);
        }

        if(aut.getOperator() == THTMLBuilder.NODE_ISEOF) {
            // The left subtree must yield a Pair with a Table on the right, as the table-opening
            // and wrapping nodes produce.
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            return new AutFunBool(t.isEof());
        }

        if(aut.getOperator() == THTMLBuilder.NODE_SETFIRST) {
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            // Moves the cursor to the first record; it returns AUTFUN_NULL, so callers test
            // NODE_ISEOF afterwards.
            t.setFirst();
            return AutFunNull.AUTFUN_NULL;
        }

        if(aut.getOperator() == THTMLBuilder.NODE_NEXT) {
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            // Advances and then returns the end-of-table flag, so one call both moves the cursor
            // and tells whether it ran past the last record.
            t.next();
            return new AutFunBool(t.isEof());
        }

        if(aut.getOperator() == THTMLBuilder.NODE_CLOSETABLE) {
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            // Disposes the table held in the Pair and returns AUTFUN_NULL.
            t.dispose();
            return AutFunNull.AUTFUN_NULL;
        }


        if(aut.getOperator() == THTMLBuilder.NODE_GETRECORD) {
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            // Reads the record under the cursor and pairs it with the same definition, giving the
            // shape that NODE_FLD and NODE_ISSEL expect.
            ReadOnlyRecord rr = t.get();
            return new Pair(tabPair.getLeft(), rr);
        }


        // search by the leading fields of the table order
        if(aut.getOperator() == THTMLBuilder.NODE_SEARCH) {
            // The search values are evaluated and unwrapped, and the i-th value is keyed by the
            // i-th field of the table's current order. With order NAME, CITY, ID and two values,
            // the search record is {NAME: v0, CITY: v1}, and the search runs on the 2 leading
            // fields.
            ReadOnlyArray ra = (ReadOnlyArray)aut.getValue();
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            Record narrRec = new Record();
            ReadOnlyArray order = t.getOrder();
            for(int i=0;i<ra.getSize();i++) {
                  Object val = ((AutFunTree)ra.get(i)).evalTree(this);
                  if(val instanceof AutFunObject) val =((AutFunObject)val).getValue();
                  narrRec.put(order.getString(i),val);
            }

            return new AutFunBool(t.search(narrRec.makeFinal(),ra.getSize()));
        }

        // narrow by the leading fields of the table order
        if(aut.getOperator() == THTMLBuilder.NODE_NARROWTABLE) {
            // Builds the key record the same way as NODE_SEARCH. The result is a new Pair whose
            // Table is a NarrowTable over the given one, limited by the number of leading order
            // fields given.
            ReadOnlyArray ra = (ReadOnlyArray)aut.getValue();
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            Record narrRec = new Record();
            ReadOnlyArray order = t.getOrder();
            for(int i=0;i<ra.getSize();i++) {
                  Object val = ((AutFunTree)ra.get(i)).evalTree(this);
                  if(val instanceof AutFunObject) val =((AutFunObject)val).getValue();
                  narrRec.put(order.getString(i),val);
            }
            t = new NarrowTable(t,narrRec.makeFinal(),ra.getSize());
            return new Pair(tabPair.getLeft(),t);
        }

        if(aut.getOperator() == THTMLBuilder.NODE_REVERSETABLE ) {
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            // Returns a new Pair whose table wraps the given one in reverse order; the definition
            // is kept.
            t = new ReverseOrderTable(t);
            return new Pair(tabPair.getLeft(),t);
       }


        if(aut.getOperator() == THTMLBuilder.NODE_GRPTABLE) {
            // The node value Pair holds two lists of argument trees. Both are evaluated, unwrapped
            // and made final, then passed with the table definition to GroupTable.
            Pair args = (Pair)aut.getValue();
            ReadOnlyArray gargs = args.getLeftArray();
            ReadOnlyArray sargs = args.getRightArray();
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            gargs=evalArray(gargs);
            sargs=evalArray(sargs);
            Table t = (Table)tabPair.getRight();
            t = new GroupTable(t,gargs.makeFinal(),sargs.makeFinal(),(TabDefinitionBlock)tabPair.getLeft());
            return new Pair(tabPair.getLeft(),t);
        }

       // restrict to a from-to range of the table order
       if(aut.getOperator() == THTMLBuilder.NODE_BEGINENDTABLE) {
            // The left list gives the start values and the right list gives the end values,
            // matched by position to the leading fields of the table order. The count of start
            // values sets the number of fields used, so the end list must have at least as many
            // elements.
            Pair args = (Pair)aut.getValue();
            ReadOnlyArray bargs = args.getLeftArray();
            ReadOnlyArray eargs = args.getRightArray();
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            bargs=evalArray(bargs);
            eargs=evalArray(eargs);
            Table t = (Table)tabPair.getRight();
            Record fromRec = new Record();
            Record toRec = new Record();
            ReadOnlyArray order = t.getOrder();

            for(int i=0;i<bargs.getSize();i++) {
                   Object bval = bargs.get(i);
                   Object eval = eargs.get(i);
                   if(bval instanceof AutFunObject) bval=((AutFunObject)bval).getValue();
                   if(eval instanceof AutFunObject) eval=((AutFunObject)eval).getValue();
                   fromRec.put(order.getString(i),bval);
                   toRec.put(order.getString(i),eval);
            }
            t = new TopBottomTable(t,fromRec.makeFinal(),toRec.makeFinal(),
                    true,true,bargs.getSize());
            return new Pair(tabPair.getLeft(),t);
        }


        if(aut.getOperator() == THTMLBuilder.NODE_SELTABLE) {
            // Wraps the table in a SelectionReadOnlyTable keyed by the definition's base table
            // name and keeps the definition in the returned Pair.
            ReadOnlyArray ra = (ReadOnlyArray)aut.getValue();
            Pair tabPair = (Pair)aut.getLeft().evalTree(this);
            Table t = (Table)tabPair.getRight();
            ReadOnlyArray order = t.getOrder();
            t = new SelectionReadOnlyTable(t,((TabDefinitionBlock)tabPair.getLeft()).getBaseTableName());
            return new Pair(tabPair.getLeft(),t);
       }

        // call a procedure
        if(aut.getOperator() == THTMLBuilder.NODE_EVALPROC) {
            // The first literal argument names the procedure. The procedure object builds a
            // separate context from the current one, the arguments and this evaluator. The
            // procedure tree is then run against NullWriter, so any text it writes is discarded
            // and only the value from evalProcTree comes back.
            ReadOnlyArray args = (ReadOnlyArray)cet.getValue();
            THTMLProcObject procObj = context.getProcObject(args.getString(0));
            THTMLContext procContext = procObj.getProcContext(context,args,this);
            THTMLTagPROCEDURE procTag = (THTMLTagPROCEDURE)procObj.getTree().getTagObject();
            return procTag.evalProcTree(NullWriter.NULL_WRITER,procObj.getTree(),procContext);
        }

        if(aut.getOperator() == THTMLBuilder.NODE_FORMATEDSTRING) {
            // The left value's string form is passed through Tokenizer.toQuotedString.
            return new AutFunString(Tokenizer.toQuotedString(aut.getLeft().evalTree(this).toString()));
        }

        if(aut.getOperator() == THTMLBuilder.NODE_LB) {
            // Yields a literal opening brace as a string.
            return new AutFunString("{");
        }

        if(aut.getOperator() == THTMLBuilder.NODE_RB) {
            // Yields a literal closing brace as a string.
            return new AutFunString("}");
        }

        // new spreadsheet
        if(aut.getOperator()==THTMLBuilder.NODE_SPREDSHIT) {
            // Each new sheet gets a default column width record of 8 before any cell is put.
            CFSpreadSheet ss = new CFSpreadSheet();
            DEFCOLWIDTH dcw = new DEFCOLWIDTH();
            dcw.setWidth(8);
            ss.addXLSConfRecord(dcw);
            return ss;
        }

        // put a value into a spreadsheet cell
        if(aut.getOperator()==THTMLBuilder.NODE_SPREDSHIT_PUT) {
            // The arguments are the sheet, column x, row y, the value and a type code, optionally
            // followed by a size and then a font flag string. All of them are evaluated and
            // unwrapped first, so x, y and the size must be numbers.
            ReadOnlyArray aSS = (ReadOnlyArray)aut.getValue();
            aSS = evalArray(aSS);
            int iArrSize = aSS.getSize();
            CFSpreadSheet ss = (CFSpreadSheet)aSS.get(0);
            int x = (int)aSS.getLong(1);
            int y = (int)aSS.getLong(2);
            Object o = aSS.get(3);
            String cTyp = aSS.getString(4);

            // For type "D" the value's string form has every dot replaced by a dash. For type "M"
            // it is parsed as Money into a Double, and a blank string becomes 0.0.
            if(cTyp.equals("D")) o=o.toString().replace('.','-');
            if(cTyp.equals("M")) {
                String cMoney = o.toString().trim();
                if(cMoney.equals("")) o = new Double(0.0);
                else o = new Double(new Money(cMoney).toDouble());
            }

            // The size parameter is set only when a sixth argument is present; 0 is only a
            // placeholder and is not written.
            int iSize = iArrSize>5 ? (int)aSS.getLong(5) : 0;
            ss.put(x,y,o);
            if(cTyp.equals("S")) ss.setParam(x,y,"FORMAT",1);
            if(cTyp.equals("M")) ss.setParam(x,y,"FORMAT",4);
            if(cTyp.equals("D")) ss.setParam(x,y,"FORMAT",3);
            if(cTyp.equals("I")) ss.setParam(x,y,"FORMAT",7);
            if(cTyp.equals("R")) ss.setParam(x,y,"FORMAT",5);
            if(cTyp.equals("P")) ss.setParam(x,y,"FORMAT",2);
            if(iArrSize>5) ss.setParam(x,y,"SIZE",iSize);
            if(iArrSize>6) {
                 String cFont = aSS.getString(6);
                 // Font flags are read by position: 'B' at index 0, 'I' at 1 and 'U' at 2. For
                 // example, "BIU" sets all three, while "xI" sets only italic.
                 if(cFont.length()>0 && cFont.charAt(0)=='B') ss.setParam(x,y,"FONT_B",1);
                 if(cFont.length()>1 && cFont.charAt(1)=='I') ss.setParam(x,y,"FONT_I",1);
                 if(cFont.length()>2 && cFont.charAt(2)=='U') ss.setParam(x,y,"FONT_U",1);
            }
            // The value returned is the evaluated argument, before the "D" or "M" conversion.
            return aSS.get(3);
        }

        // write spreadsheet to file
        if(aut.getOperator()==THTMLBuilder.NODE_SPREDSHIT_WRITE) {
            // The left subtree must yield the CFSpreadSheet, and the right subtree gives the file
            // name. When CFBasic.canWrite rejects the name nothing is written, and the result is
            // still AUTFUN_NULL.
            CFSpreadSheet ss = (CFSpreadSheet)((AutFunTree)cet.getLeft()).evalTree(this);
            AutFunTree autf = (AutFunTree)cet.getRight();
            String cName = autf.evalTree(this).toString();
            if(CFBasic.canWrite(cName)) ss.writeToXLS(cName);
            return AutFunNull.AUTFUN_NULL;
        }

         if(aut.getOperator()==THTMLBuilder.NODE_ISNULL) {
            // Both a Java null and an AutFunNull count as null; the shared TRUE and FALSE
            // constants are returned.
            Object obj = aut.getLeft().evalTree(this);
            if(obj==null) return AutFunBool.TRUE;
            if(obj instanceof AutFunNull) return AutFunBool.TRUE;
            return AutFunBool.FALSE;
        }

        // border around a spreadsheet cell range
        if(aut.getOperator()==THTMLBuilder.NODE_SPREDSHIT_BORDER) {
            // The arguments are the sheet, two corner cells (x1, y1, x2, y2) and a style name.
            // "THICK" selects one border code, and any other name uses the other code.
            ReadOnlyArray aSS = (ReadOnlyArray)aut.getValue();
            aSS = evalArray(aSS);
            CFSpreadSheet ss = (CFSpreadSheet)aSS.get(0);
            int x1 = (int)aSS.getLong(1);
            int y1 = (int)aSS.getLong(2);
            int x2 = (int)aSS.getLong(3);
            int y2 = (int)aSS.getLong(4);
            String cTyp = aSS.getString(5);
            if(cTyp.equals("THICK")) ss.setBorderRectangle(x1,y1,x2,y2,5,0);
            else ss.setBorderRectangle(x1,y1,x2,y2,1,0);
            return AutFunNull.AUTFUN_NULL;
        }


        // spreadsheet column width
        if(aut.getOperator()==THTMLBuilder.NODE_SPREDSHIT_COLSIZE) {
            // The arguments are the sheet, a first and last column and a width. The width is
            // multiplied by 256 before storing, so a width of 10 is written as 2560.
            ReadOnlyArray aSS = (ReadOnlyArray)aut.getValue();
            aSS = evalArray(aSS);
            CFSpreadSheet ss = (CFSpreadSheet)aSS.get(0);
            int iCol1 = (int)aSS.getLong(1);
            int iCol2 = (int)aSS.getLong(2);
            int iSize = (int)aSS.getLong(3);
            COLINFO cinfo = new COLINFO();
            cinfo.setRange(iCol1,iCol2);
            cinfo.setWidth(iSize*256);
            ss.addXLSConfRecord(cinfo);
            return AutFunNull.AUTFUN_NULL;
        }

        // run an SQL query
        if(aut.getOperator() == THTMLBuilder.NODE_SQL) {
            // The query text comes from the left subtree. The engine belongs to the transaction's
            // base node and must be initialised with the transaction before evaluate. The
            // definition describing the result is read after evaluate, and the pair lets the
            // result be walked like any opened table.
            String sqlString = aut.getLeft().evalTree(this).toString();
            SQLQueryEngine sql = context.getTransaction().getBaseNode().getSQLQueryEngine();
            sql.init(context.getTransaction());
            Table t = sql.evaluate(sqlString);
            TabDefinitionBlock tabdef = sql.getTabDefinitionBlock();
            return new Pair(tabdef,t);
        }

        if(aut.getOperator() == THTMLBuilder.NODE_STRREP) {
            // Formats any value as if it were the named field of the current table's current
            // record, using the shared maker reset to the current definition.
            String fieldId = aut.getLeft().evalTree(this).toString();
            Object obj = aut.getRight().evalTree(this);
            context.getStringRepresentationMaker().setTabDefinitionBlock(context.getCurrentTabDef());
            String s = context.getStringRepresentationMaker().getStringRepresentation(obj,fieldId,context.getCurrentRecord());
            return new AutFunString(s);
        }


        // Operators at or above FIRSTNODE_NUM that no branch matched pass the incoming result
        // through unchanged.
        return result;
    }

    /**
     * Gives a separate evaluator bound to another context; this evaluator keeps its own context.
     */
    public THTMLEvaluator createNew(THTMLContext context) {
        return new THTMLEvaluator(context);
    }

    /**
     * Unwraps one level only: AutFunObject elements become their values, and nested arrays stay as
     * they are. The result is a new Array; the input is not changed.
     */
    public static final ReadOnlyArray unwrapArray(ReadOnlyArray ra) {
        Array arr = new Array();
        for(int i=0;i<ra.getSize();i++) {
            Object val = ra.get(i);
            if(val instanceof AutFunObject) val =((AutFunObject)val).getValue();
            arr.add(val);
        }
        return arr;
    }

    /**
     * Copies every field listed by getFields into a new record, unwrapping AutFunObject values,
     * and returns it made final.
     */
    public static final FinalRecord unwrapRecord(ReadOnlyRecord ror) {
        Record rec = new Record();
        FinalArray ra = ror.getFields();
        for(int i=0;i<ra.getSize();i++) {
            String name=ra.getString(i);
            Object val = ror.get(name);
            if(val instanceof AutFunObject) val =((AutFunObject)val).getValue();
            rec.put(name,val);
        }
        return rec.makeFinal();
    }

}
