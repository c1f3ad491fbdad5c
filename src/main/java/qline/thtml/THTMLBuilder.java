package qline.thtml;

import java.lang.reflect.Constructor;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.HashTable;
import qline.basics.Pair;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.recordedit.AutFunTree;

/**
 * builds expression-tree nodes for the report tags named below. Nodes use three child slots (left,
 * right, ifTree) plus a value, and the meaning of each slot depends on the node code.
 */
public class THTMLBuilder implements TreeBuilder {
    /**
     * tags are matched with String.equals, so case matters, e.g. "isNull" must be written exactly
     * that way.
     */
    public static final String EXP_TAG_OPENTABLE = "OPENTABLE";
    public static final String EXP_TAG_NARROWTABLE = "NARROWTABLE";
    public static final String EXP_TAG_OPENMEMTABLE = "OPENMEMTABLE";
    public static final String EXP_TAG_GRPTABLE = "GRPTABLE";
    public static final String EXP_TAG_FLD = "FLD";
    public static final String EXP_TAG_NFLD = "NFLD";
    public static final String EXP_TAG_SFLD = "SFLD";
    public static final String EXP_TAG_VAL = "VAL";
    public static final String EXP_TAG_EVALPROC = "EVALPROC";
    public static final String EXP_TAG_ARRAY = "ARRAY";
    public static final String EXP_TAG_CURREC = "CURREC";
    public static final String EXP_TAG_CURDATE = "CURDATE";
    public static final String EXP_TAG_FORMATS = "FORMATS";
    public static final String EXP_TAG_COPY = "COPY";
    public static final String EXP_TAG_RECPARAM = "RECPARAM";
    public static final String EXP_TAG_RECPARAMNAME = "RECPARAMNAME";
    public static final String EXP_TAG_RECPARAMSTRING = "RECPARAMSTRING";
    public static final String EXP_TAG_MONEY2WORDS = "MONEY2WORDS";
    public static final String EXP_TAG_FLDNAME = "FLDNAME";
    public static final String EXP_TAG_STR_REPLACEALL = "STR_REPLACEALL";
    public static final String EXP_TAG_ISSEL = "ISSEL";
    public static final String EXP_TAG_SELTABLE = "SELTABLE";
    public static final String EXP_TAG_OPENSELTABLE = "OPENSELTABLE";
    public static final String EXP_TAG_VAREXISTS = "VAREXISTS";
    public static final String EXP_TAG_JUSTIFY = "JUSTIFY";
    public static final String EXP_TAG_FORMATEDSTRING = "FORMATEDSTRING";
    public static final String EXP_TAG_DRVCODE = "C";
    public static final String EXP_TAG_TEXTARRAY = "TEXTARRAY";
    public static final String EXP_TAG_SEARCH = "SEARCH";
    public static final String EXP_TAG_ISEOF = "ISEOF";
    public static final String EXP_TAG_NEXT = "NEXT";
    public static final String EXP_TAG_GETRECORD = "GETRECORD";
    public static final String EXP_TAG_CLOSETABLE = "CLOSETABLE";
    public static final String EXP_TAG_SETFIRST = "SETFIRST";
    public static final String EXP_TAG_BEGINENDTABLE = "BEGINENDTABLE";
    public static final String EXP_TAG_LB = "LB";
    public static final String EXP_TAG_RB = "RB";
    public static final String EXP_TAG_SPREDSHIT = "SSHIT";
    public static final String EXP_TAG_SPREDSHIT_PUT = "SSHIT_PUT";
    public static final String EXP_TAG_SPREDSHIT_WRITE = "SSHIT_WRITE";
    public static final String EXP_TAG_SPREDSHIT_BORDER = "SSHIT_BORDER";
    public static final String EXP_TAG_SPREDSHIT_COLSIZE = "SSHIT_COLSIZE";
    public static final String EXP_TAG_SQL = "SQL";
    public static final String EXP_TAG_STRREP = "STRREP";
    public static final String EXP_TAG_NEW = "NEW";
    public static final String EXP_TAG_REVERSETABLE = "REVERSETABLE";
    public static final String EXP_TAG_ENTRYTABLE = "ENTRYTABLE";
    public static final String EXP_TAG_ISNULL = "isNull";
    public static final String EXP_TAG_MONEY2WORDS_FOREIGN = "MONEY2WORDS_FOREIGN";
    public static final String EXP_TAG_CURTIME = "CURTIME";
    public static final String EXP_TAG_DSTDIR = "DSTDIR";
    
    
    /**
     * node codes are FIRSTNODE_NUM plus an offset, and every code must stay distinct. The offsets
     * do not follow the order of the tag strings, e.g. NODE_OPENMEMTABLE is +50, so a new tag
     * takes the next unused offset, 51. These are compile-time constants and are inlined into the
     * classes that use them, so renumbering means recompiling those classes.
     */
    public static final int FIRSTNODE_NUM = 1000;   
    public static final int NODE_OPENTABLE = FIRSTNODE_NUM;
    public static final int NODE_NARROWTABLE = FIRSTNODE_NUM+1;
    public static final int NODE_FLD = FIRSTNODE_NUM+2;
    public static final int NODE_NFLD = FIRSTNODE_NUM+3;
    public static final int NODE_VAL = FIRSTNODE_NUM+4;
    public static final int NODE_EVALPROC = FIRSTNODE_NUM+5;
    public static final int NODE_ARRAY = FIRSTNODE_NUM+6;
    public static final int NODE_CURREC = FIRSTNODE_NUM+7;
    public static final int NODE_FORMATS = FIRSTNODE_NUM+8;
    public static final int NODE_CURDATE = FIRSTNODE_NUM+9;
    public static final int NODE_RECPARAM = FIRSTNODE_NUM+10;
    public static final int NODE_RECPARAMNAME = FIRSTNODE_NUM+11;   
    public static final int NODE_MONEY2WORDS = FIRSTNODE_NUM+12;
    public static final int NODE_FLDNAME = FIRSTNODE_NUM+13;
    public static final int NODE_REPLACEALL = FIRSTNODE_NUM+14;
    public static final int NODE_ISSEL = FIRSTNODE_NUM+15;
    public static final int NODE_SELTABLE = FIRSTNODE_NUM+16;
    public static final int NODE_OPENSELTABLE = FIRSTNODE_NUM+17;   
    public static final int NODE_VAREXISTS = FIRSTNODE_NUM+18;  
    public static final int NODE_COPY = FIRSTNODE_NUM+19;
    public static final int NODE_JUSTIFY = FIRSTNODE_NUM+20;
    public static final int NODE_FORMATEDSTRING = FIRSTNODE_NUM+21; 
    public static final int NODE_DRVCODE = FIRSTNODE_NUM+22;
    public static final int NODE_TEXTARRAY = FIRSTNODE_NUM+23;
    public static final int NODE_SEARCH = FIRSTNODE_NUM+24; 
    public static final int NODE_ISEOF = FIRSTNODE_NUM+25;  
    public static final int NODE_NEXT = FIRSTNODE_NUM+26;
    public static final int NODE_GETRECORD = FIRSTNODE_NUM+27;  
    public static final int NODE_CLOSETABLE = FIRSTNODE_NUM+28; 
    public static final int NODE_SETFIRST = FIRSTNODE_NUM+29;   
    public static final int NODE_SFLD = FIRSTNODE_NUM+30;
    public static final int NODE_RECPARAM_STRING = FIRSTNODE_NUM+31;    
    public static final int NODE_GRPTABLE = FIRSTNODE_NUM+32;   
    public static final int NODE_BEGINENDTABLE = FIRSTNODE_NUM+33; 
    public static final int NODE_LB = FIRSTNODE_NUM+34;
    public static final int NODE_RB = FIRSTNODE_NUM+35; 
    public static final int NODE_SPREDSHIT = FIRSTNODE_NUM+36;
    public static final int NODE_SPREDSHIT_PUT = FIRSTNODE_NUM+37;
    public static final int NODE_SPREDSHIT_WRITE = FIRSTNODE_NUM+38;
    public static final int NODE_SPREDSHIT_BORDER = FIRSTNODE_NUM+39;
    public static final int NODE_SPREDSHIT_COLSIZE = FIRSTNODE_NUM+40;
    public static final int NODE_SQL = FIRSTNODE_NUM+41;
    public static final int NODE_STRREP = FIRSTNODE_NUM+42;
    public static final int NODE_NEW = FIRSTNODE_NUM+43;
    public static final int NODE_REVERSETABLE = FIRSTNODE_NUM+44;
    public static final int NODE_ENTRYTABLE = FIRSTNODE_NUM+45;
    public static final int NODE_ISNULL = FIRSTNODE_NUM+46;
    public static final int NODE_MONEY2WORDS_FOREIGN = FIRSTNODE_NUM+47;
    public static final int NODE_CURTIME = FIRSTNODE_NUM+48;
    public static final int NODE_DSTDIR = FIRSTNODE_NUM+49;
    public static final int NODE_OPENMEMTABLE = FIRSTNODE_NUM+50;
    
    
    /**
     * sub-commands accepted after ARRAY and matched exactly.
     */
    public static final String ARRAY_SUBCOMMAND_NEW = "NEW";
    public static final String ARRAY_SUBCOMMAND_ADD = "ADD";
    public static final String ARRAY_SUBCOMMAND_PUT = "PUT";
    public static final String ARRAY_SUBCOMMAND_GET = "GET";
    public static final String ARRAY_SUBCOMMAND_REMOVE = "REMOVE";
    public static final String ARRAY_SUBCOMMAND_GETSIZE = "GETSIZE";
    public static final String ARRAY_SUBCOMMAND_FIND = "FIND";
    
    /**
     * looked up once when the class loads and used as the single constructor parameter type for
     * NEW.
     */
    private static Class ROArrayClassInstance = Basic.getClassInstance("qline.basics.ReadOnlyArray");

    /**
     * procedures keyed by the name that getName() returns. Only addProcedure fills this table;
     * parsing never reads it.
     */
    private final HashTable procs = new HashTable();
    
    public THTMLBuilder() {
    }
    
    /**
     * id is the identifier at the current token and has not been consumed yet, which is why every
     * branch starts with ps.testIdent(). Each branch must consume exactly the tokens of its
     * construct, because nested arguments are parsed by passing this back into
     * ConfigExpressionTree.buildExpressionTree.
     */
    public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
        // the three open-table tags share one syntax, which differs only in node code. The first
        // argument becomes the left child.
        if (id.equals(EXP_TAG_OPENTABLE)||id.equals(EXP_TAG_OPENSELTABLE)||id.equals(EXP_TAG_OPENMEMTABLE)) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = null;
            if ( id.equals(EXP_TAG_OPENTABLE) ) {
                tree = new ConfigExpressionTree(NODE_OPENTABLE);
            } else if ( id.equals(EXP_TAG_OPENSELTABLE) ) {
                tree = new ConfigExpressionTree(NODE_OPENSELTABLE);
            } else {
                tree = new ConfigExpressionTree(NODE_OPENMEMTABLE);
            }
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // extra comma-separated arguments are collected only when a comma follows. Without
            // them the value is never set, so readers must handle an unset value, e.g.
            // OPENTABLE(t) has no value while OPENTABLE(t, a, b) has value [a, b].
            if ( ps.getType()==11 )
            {
                Array ordArr = new Array();
                while ( ps.getType()==11 )
                {
                    ps.test();
                    AutFunTree atr = new AutFunTree(
                                                    ConfigExpressionTree.buildExpressionTree(ps, this)
                                                   );
                    ordArr.add(atr);
                }
                tree.setValue(ordArr);
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // NARROWTABLE(t, a, b) puts t in left and a, b in the value array. The array is attached
        // before the loop and filled through the same reference, so the node sees every item
        // added.
        if ( id.equals(EXP_TAG_NARROWTABLE) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // create an array for the further arguments
            Array args = new Array();
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_NARROWTABLE);
            // makes a reference from tree to list for access later
            tree.setValue(args);
            // evaluate first argument and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // unlike the GRP loop, a comma is demanded before every further argument, so a comma
            // just before the closing token is not accepted here.
            while ( ps.getType() != 19 ) {
                // test for comma
                ps.test(11);
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                args.add(valtree);
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if ( id.equals(EXP_TAG_REVERSETABLE) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_REVERSETABLE);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // GRPTABLE is written as GRPTABLE(TABLE(t) GRP(g1, ...) SUM(s1, ...)), with no comma
        // between the three parts. The table expression becomes the left child.
        if (id.equals(EXP_TAG_GRPTABLE))  {
            // get past tag name
            ps.testIdent();
            // make node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_GRPTABLE);
            // test for paren
            ps.test(18);
            // get past table id
            ps.testIdent("TABLE");
            // test for paren
            ps.test(18);
            // evaluate argument recursively and add to tree
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            // get past group id
            Array gargs = new Array();
            ps.testIdent("GRP");
            // test for open paren
            ps.test(18);
            // create arguments array
            while (ps.getType() != 19) {
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                gargs.add(valtree);
                // test for comma
                if ( ps.getType()!=19 ) {
                    // a comma is required between items but is also accepted just before the
                    // closing token, e.g. GRP(a,) is read as GRP(a).
                    ps.test(11);
                }
            }
            // test for closing paren
            ps.test(19);
            // get past sum
            Array sargs = new Array();
            ps.testIdent("SUM");
            // test for open paren
            ps.test(18);
            // create arguments array
            while (ps.getType() != 19) {
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                sargs.add(valtree);
                // test for comma
                if ( ps.getType()!=19 ) {
                    ps.test(11);
                }
            }
            // test for closing paren
            ps.test(19);
            // test for closing paren
            ps.test(19);
            // both lists may be empty, e.g. GRP() SUM(). Of the two closing tokens just tested,
            // the first ends SUM and the second ends GRPTABLE itself.
            Pair args = new Pair(gargs,sargs);
            // store group and sum arguments as value
            tree.setValue(args);
            return tree;
        }
        // this has the same shape as GRPTABLE, with BEGIN and END in place of GRP and SUM:
        // BEGINENDTABLE(TABLE(t) BEGIN(...) END(...)).
        if (id.equals(EXP_TAG_BEGINENDTABLE))  {
            // get past tag name
            ps.testIdent();
            // make node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_BEGINENDTABLE);
            // test for paren
            ps.test(18);
            // get past table id
            ps.testIdent("TABLE");
            // test for paren
            ps.test(18);
            // evaluate argument recursively and add to tree
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            // get past begin id
            Array gargs = new Array();
            ps.testIdent("BEGIN");
            // test for open paren
            ps.test(18);
            // create arguments array
            while (ps.getType() != 19) {
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                gargs.add(valtree);
                // test for comma
                if ( ps.getType()!=19 ) {
                    ps.test(11);
                }
            }
            // test for closing paren
            ps.test(19);
            // get past end id
            Array sargs = new Array();
            ps.testIdent("END");
            // test for open paren
            ps.test(18);
            // create arguments array
            while (ps.getType() != 19) {
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                sargs.add(valtree);
                // test for comma
                if ( ps.getType()!=19 ) {
                    ps.test(11);
                }
            }
            // test for closing paren
            ps.test(19);
            // test for closing paren
            ps.test(19);
            // the value is Pair(begin list, end list), in that order.
            Pair args = new Pair(gargs,sargs);
            // store begin and end arguments as value
            tree.setValue(args);
            return tree;
        }
        if (id.equals(EXP_TAG_CLOSETABLE))  {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_CLOSETABLE);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // LB and RB take no parens; the word alone makes the node.
        if (id.equals(EXP_TAG_LB))  {
            // get past tag name
            ps.testIdent();
            // make new node
            return new ConfigExpressionTree(NODE_LB);
        }
        if (id.equals(EXP_TAG_RB))  {
            // get past tag name
            ps.testIdent();
            // make new node
            return new ConfigExpressionTree(NODE_RB);
        }
        if (id.equals(EXP_TAG_NEXT))    {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_NEXT);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren
            return tree;
        }
        if (id.equals(EXP_TAG_GETRECORD))   {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_GETRECORD);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren
            return tree;
        }
        if (id.equals(EXP_TAG_SETFIRST))    {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SETFIRST);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren            
            return tree;
        }
        if (id.equals(EXP_TAG_ISEOF))   {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_ISEOF);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren            
            return tree;
        }
        // SEARCH follows the same layout as NARROWTABLE: first argument in left, the rest wrapped
        // in the value array.
        if ( id.equals(EXP_TAG_SEARCH) ) {
            ps.testIdent();
            ps.test(18);
            Array args = new Array();
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SEARCH);
            tree.setValue(args);
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            while ( ps.getType() != 19 ) {
                // test for comma
                ps.test(11);
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                args.add(valtree);
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // SELTABLE has the same layout as NARROWTABLE.
        if ( id.equals(EXP_TAG_SELTABLE) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // create an array for the further arguments
            Array args = new Array();
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SELTABLE);
            // makes a reference from tree to list for access later
            tree.setValue(args);
            // evaluate first argument and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            while ( ps.getType() != 19 ) {
                // test for comma
                ps.test(11);
                // create wrapping node for next item
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                // add next item
                args.add(valtree);
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // the second argument is optional and goes in right, which stays unset when it is absent.
        // FLDNAME, NFLD and SFLD follow the same rule.
        if ( id.equals(EXP_TAG_FLD) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_FLD);
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            if ( ps.getType()==11 ) {
                // test for comma
                ps.test();
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if ( id.equals(EXP_TAG_FLDNAME) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_FLDNAME);
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            if ( ps.getType()==11 ) {
                // test for comma
                ps.test();
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if ( id.equals(EXP_TAG_NFLD) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_NFLD);
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            if ( ps.getType()==11 ) {
                // test for comma
                ps.test();
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if ( id.equals(EXP_TAG_SFLD) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SFLD);
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            if ( ps.getType()==11 ) {
                // test for comma
                ps.test();
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // the first two arguments are required and go in left and right. An optional third
        // argument goes in ifTree.
        if ( id.equals(EXP_TAG_RECPARAM) || id.equals(EXP_TAG_RECPARAMSTRING) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = null;
            if ( id.equals(EXP_TAG_RECPARAM) ) {
                tree = new ConfigExpressionTree(NODE_RECPARAM);
            } else {
                tree = new ConfigExpressionTree(NODE_RECPARAM_STRING);
            }
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for comma
            ps.test(11);
            // evaluate argument recursively and add as right child
            tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            if ( ps.getType()==(11) ) {
                ps.test(11);
                    // evaluate argument recursively and add as if child
                    tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if ( id.equals(EXP_TAG_TEXTARRAY) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_TEXTARRAY);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for comma
            ps.test(11);
            // evaluate argument recursively and add as right child
            tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // JUSTIFY(expr, name, expr) takes a bare identifier as its middle argument, not an
        // expression. That identifier is stored as a String value between the left and right
        // children.
        if ( id.equals(EXP_TAG_JUSTIFY) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_JUSTIFY);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for comma
            ps.test(11);
            // justification identifier is kept as value
            tree.setValue(ps.testIdent());
            // test for comma
            ps.test(11);
            // evaluate argument recursively and add as right child
            tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // same argument layout as RECPARAM: two required arguments and an optional third in
        // ifTree.
        if ( id.equals(EXP_TAG_RECPARAMNAME) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_RECPARAMNAME);
            // evaluate arguments recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for comma
            ps.test(11);
            // evaluate argument recursively and add as right child
            tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            if ( ps.getType()==(11) ) {
                ps.test(11);
                    // evaluate argument recursively and add as if child
                    tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            }
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // only a single identifier is read between the parens and kept as a String, not parsed as
        // an expression.
        if ( id.equals(EXP_TAG_VAL) ) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_VAL);
            // variable name is kept as value
            tree.setValue(ps.testIdent());
            ps.test(19);    // test for second paren
            return tree;
        }
        // like VAL, this takes one identifier and keeps it as the value.
        if (id.equals(EXP_TAG_DRVCODE)) {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_DRVCODE);
            tree.setValue(ps.testIdent());
            ps.test(19);    // test for second paren                        
            return tree;
        }
        // exactly three arguments are required, stored in left, right and ifTree in that order.
        if (id.equals(EXP_TAG_COPY))    {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_COPY);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);
                tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren            
            return tree;
        }
        if (id.equals(EXP_TAG_FORMATEDSTRING))  {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_FORMATEDSTRING);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren
            return tree;
        }
        if (id.equals(EXP_TAG_MONEY2WORDS)) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_MONEY2WORDS);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // two required arguments, stored in left and right.
        if (id.equals(EXP_TAG_MONEY2WORDS_FOREIGN)) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_MONEY2WORDS_FOREIGN);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);    // test for separator
                // evaluate argument recursively and add as right child
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }        
        // three required arguments, stored in left, right and ifTree in that order.
        if (id.equals(EXP_TAG_STR_REPLACEALL))  {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_REPLACEALL);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);
                tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren            
            return tree;
        }
        // CURREC, CURDATE, CURTIME, DSTDIR and SSHIT take no parens; the word alone makes the
        // node.
        if ( id.equals(EXP_TAG_CURREC) ) {
            // get past tag name
            ps.testIdent();
            // make new node
            return new ConfigExpressionTree(NODE_CURREC);
        }
        if ( id.equals(EXP_TAG_ISSEL) ) {
            // get past tag name
            ps.testIdent();
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_ISSEL);
            // test for paren
            ps.test(18);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // the variable name is read as an identifier, not as an expression.
        if ( id.equals(EXP_TAG_VAREXISTS) ) {
            // get past tag name
            ps.testIdent();
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_VAREXISTS);
            // test for paren
            ps.test(18);
            // variable name is kept as value
            tree.setValue(ps.testIdent());
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if ( id.equals(EXP_TAG_CURDATE) ) {
            // get past tag name
            ps.testIdent();
            // make new node
            return new ConfigExpressionTree(NODE_CURDATE);
        }
        if ( id.equals(EXP_TAG_CURTIME) )   {
            // get past tag name
            ps.testIdent();
            // make new node
            return new ConfigExpressionTree(NODE_CURTIME);
        }
        // EVALPROC is written as EVALPROC name(args), with the procedure name as a bare identifier
        // before the paren. The name is only stored as a string and is not looked up in procs, so
        // a call can be parsed before its procedure is added.
        if ( id.equals(EXP_TAG_EVALPROC) ) {
            ps.testIdent();
            String fid = ps.testIdent();
            ps.test(18);
            // procedure reference
            Array args = Array.createOneElementArray(fid);
            
            // the comma is tested after each argument and only when the closing token does not
            // follow, so a comma just before the closing token is accepted.
            while ( ps.getType() != 19 ) {
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                args.add(valtree);
                if ( ps.getType()!=19 ) ps.test(11);
            }
            ps.test(19);
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_EVALPROC);
            tree.setValue(args);                   
            return tree;
        }
        if ( id.equals(EXP_TAG_ARRAY) ) {
            // get past tag name
            ps.testIdent();
            // ARRAY is followed by token 12 and then a sub-command identifier, and only after that
            // by the paren. The sub-command string is kept as the node value so that it can be
            // told apart later.
            ps.test(12);
            // read sub command and make new node
            String subCommand = ps.testIdent();
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_ARRAY);
            tree.setValue(subCommand);
            ps.test(18);
            // NEW takes no arguments, so only the closing token is expected next. A sub-command
            // not listed here also reads no arguments.
            if (subCommand.equals(ARRAY_SUBCOMMAND_NEW))    {
                
            } else if (subCommand.equals(ARRAY_SUBCOMMAND_ADD))    {
                tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
                ps.test(11);
                    tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            } else if (subCommand.equals(ARRAY_SUBCOMMAND_GET)) {
                tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
                ps.test(11);
                    tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            } else if (subCommand.equals(ARRAY_SUBCOMMAND_GETSIZE))   {
                tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            } else if (subCommand.equals(ARRAY_SUBCOMMAND_FIND)) {
                tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
                ps.test(11);
                    tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            } else if (subCommand.equals(ARRAY_SUBCOMMAND_PUT)) {
                tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
                ps.test(11);
                    tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
                ps.test(11);
                    tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            } else if (subCommand.equals(ARRAY_SUBCOMMAND_REMOVE))  {
                tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
                ps.test(11);
                tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));
            }

            ps.test(19);
            return tree;            
        }        
        // two required arguments, stored in left and right.
        if (id.equals(EXP_TAG_FORMATS)) {
            ps.testIdent(); // test for keyword
            ps.test(18);    // test for first paren
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_FORMATS);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);    // test for second paren            
            return tree;
        }
        if (id.equals(EXP_TAG_SPREDSHIT))   {
            ps.testIdent(); // test for keyword
            return new ConfigExpressionTree(NODE_SPREDSHIT);
        }
        // any number of comma-separated arguments, possibly none, is stored as the value array.
        // SSHIT_BORDER and SSHIT_COLSIZE are read the same way.
        if (id.equals(EXP_TAG_SPREDSHIT_PUT))   {
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SPREDSHIT_PUT);
            ps.testIdent();    // test for keyword
            ps.test(18);
            Array ssargs = new Array();
            while (ps.getType() != 19) {
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                ssargs.add(valtree);
                if ( ps.getType()!=19 ) ps.test(11);
            }
            ps.test(19);

            
            tree.setValue(ssargs);
            return tree;
        }
        // two required arguments, stored in left and right.
        if (id.equals(EXP_TAG_SPREDSHIT_WRITE)) {
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SPREDSHIT_WRITE);
            ps.testIdent();    // test for keyword
            ps.test(18);    // test for first paren
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(11);
                tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));           
            
            ps.test(19);
            return tree;            
        }
        if (id.equals(EXP_TAG_SPREDSHIT_BORDER)) {
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SPREDSHIT_BORDER);
            ps.testIdent();    // test for keyword
            ps.test(18);
            Array ssargs = new Array();
            while (ps.getType() != 19) {
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                ssargs.add(valtree);
                if ( ps.getType()!=19 ) ps.test(11);
            }
            ps.test(19);

            tree.setValue(ssargs);
            return tree;         
        }
        if (id.equals(EXP_TAG_SPREDSHIT_COLSIZE))   {
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SPREDSHIT_COLSIZE);
            ps.testIdent();    // test for keyword
            ps.test(18);
            Array ssargs = new Array();
            while (ps.getType() != 19) {
                AutFunTree valtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps, this));
                ssargs.add(valtree);
                if ( ps.getType()!=19 ) ps.test(11);
            }
            ps.test(19);
            tree.setValue(ssargs);
            return tree;    
        }        
        if (id.equals(EXP_TAG_SQL)) {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_SQL);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        if (id.equals(EXP_TAG_STRREP))  {
            // get past tag name
            ps.testIdent();
            // test for paren
            ps.test(18);
            // make new node
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_STRREP);
            // evaluate argument recursively and add as left child
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for comma
            ps.test(11);
            // evaluate argument recursively and add as right child
            tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
            // test for closing paren
            ps.test(19);
            return tree;
        }
        // NEW is written as NEW followed by a class suffix and an argument list, e.g. NEW Foo(a,
        // b) resolves the class qline.thtml.TObjFoo. This branch tests no parens itself; the
        // argument list is left to ConfigExpressionTree.readArguments.
        if (id.equals(EXP_TAG_NEW)) {
            ps.testIdent();
            // the constructor must take exactly one parameter of the type loaded into
            // ROArrayClassInstance; any other signature is not looked up.
            Class[] ptypes = new Class[1];
            ptypes[0] = ROArrayClassInstance;
            Constructor constructor = null;
            try
            {constructor=Basic.getClassInstance("qline.thtml.TObj"+ps.testIdent()).getConstructor(ptypes);}
            catch (NoSuchMethodException e) 
            {
                e.printStackTrace();
                Basic.error(e);
            }
            Array args = new Array(ConfigExpressionTree.readArguments(ps, this));
            // each parsed argument is replaced in place by its AutFunTree wrapper, so the size and
            // order of the list stay the same.
            for (int i=0;i<args.getSize();i++) {
                args.put(i, new AutFunTree((ConfigExpressionTree)args.get(i)));
            }
            // the constructor is resolved once here at parse time, and the node keeps it with the
            // wrapped, finalized argument array as a Pair(constructor, args).
            Pair p = new Pair(constructor,args.makeFinal());
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_NEW);
            tree.setValue(p);
            return tree;
        }
        if ( id.equals(EXP_TAG_ISNULL) )    {
            ps.testIdent();
            ps.test(18);
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_ISNULL);
            tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
            ps.test(19);
            return tree;
        }
        // arguments are wrapped the same way as for NEW, but the array is stored without
        // makeFinal.
        if ( id.equals(EXP_TAG_ENTRYTABLE) )    {
            ps.testIdent();
            ConfigExpressionTree tree = new ConfigExpressionTree(NODE_ENTRYTABLE);
            Array args = new Array(ConfigExpressionTree.readArguments(ps, this));
            for (int i=0;i<args.getSize();i++) {
                args.put(i, new AutFunTree((ConfigExpressionTree)args.get(i)));
            }
            tree.setValue(args);
            return tree;
        }
        if ( id.equals(EXP_TAG_DSTDIR) )    {
            ps.testIdent();
            return new ConfigExpressionTree(NODE_DSTDIR);
        }

        // any identifier that matches no tag above becomes a NODE_VAL holding the identifier text.
        // This is the same node kind that VAL(name) builds.
        ConfigExpressionTree tree = new ConfigExpressionTree(NODE_VAL);
        // a token of type 15 is consumed as a whole and stored as the string "null", not as a Java
        // null.
        if ( ps.getType() == 15 )	{
            ps.test();
            tree.setValue("null");
            return tree;
        }
        tree.setValue(ps.testIdent());
        return tree;
    }

    /**
     * a procedure is keyed by its getName() at the time it is added.
     */
    public void addProcedure(THTMLProcObject procObj) {
        procs.put(procObj.getName(), procObj);
    }
    
    /**
     * this returns the live table rather than a copy, so changes made by the caller affect this
     * builder.
     */
    public HashTable getProcedureTable() {
        return procs;
    }
}
