/*
 * Drives the relations attached to the fields of an edited record. For one field it reads the EVH
 * or LOOK settings from a tab definition and evaluates their parameters into copied contexts. It
 * then opens browsers narrowed to related rows, runs relation lookups that copy found values into
 * a shared result record, builds lookup descriptors, deletes related history or rewrites related
 * rows. Most public entry points first call createBroEVH or evalEVHContextAndBlock, which fill the
 * evh, evhContext, ownTransaction, broContext and broBlock fields read by later steps. Recursive
 * field reactions run in fresh instances that share the result record and a table of fields
 * already in progress, so those fields are neither overwritten nor re-triggered.
 */
package qline.relations;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.BrowserWindow;
import qline.browser.EditableBrowserWindow;
import qline.browser.MultiRecordEditBrowserWindow;
import qline.browser.narrower.BasicNarrower;
import qline.browser.narrower.BooleanNarrower;
import qline.browser.narrower.FillUpNarrower;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.PrefixNarrower;
import qline.browser.narrower.TopBottomNarrower;
import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldEVH;
import qline.config.ConfigTableFieldLOOK;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableLine;
import qline.config.EVHColumn;
import qline.config.EVHDefinitionBlock;
import qline.config.RelationDefinitionBlock;
import qline.config.TabDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.AutFunManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditTableUpdater;
import qline.scm.ModalParent;
import qline.scm.Point;

/**
 * One instance serves one field of the tab definition passed in. Its context, result record and
 * transaction usually come together from setParentRelationData.
 */
public class RelationControl
{
// INTERFACE SEPARATORA
    public static final String SEP_LOOKUP_TEST_PREFIX = "__sep__";
    
    private Context context;
    /**
     * Shared transaction of the caller. It is handed to runners only when the EVH does not ask for
     * its own transaction.
     */
    private Transaction transaction = null;
    private ParentRelationData parentRelData = null;
    private FieldReactor customReactor;
    /**
     * Record that receives copy-to values from lookups and chosen browser rows. It is shared with
     * nested instances created during recursive reactions.
     */
    private Record resultRec = null;
    /**
     * Fields whose reaction is in progress, keyed by field id. It must be set before
     * doFieldReaction, which writes to it unconditionally.
     */
    private HashTable loopht = null;
    private TabDefinitionBlock tabdef;
    /**
     * Copy of context whose params are the evaluated EVH expressions. It is filled by
     * evalEVHContextAndBlock and read by the browser, insert, search and copy steps.
     */
    private Context evhContext;
    private EVHDefinitionBlock evh;
    /**
     * True unless the EVH transaction tree evaluates to false. While true, getRunnerTransaction
     * returns null instead of the shared transaction.
     */
    private boolean ownTransaction;
    /**
     * Copy of the original context carrying the evaluated browser params. It is set together with
     * broBlock by evalBroContextAndBlock.
     */
    private Context broContext;
    private RelationDefinitionBlock broBlock;
    
    public RelationControl(TabDefinitionBlock cp)
    {
        tabdef = cp;
    }
   
    public void setContext(Context cxt)
    {
        context = cxt;
    }
    
    public void setCustomReactor(FieldReactor reactor)
    {
        customReactor = reactor;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    public void setLoopHt(HashTable ht)
    {
        loopht = ht;
    }
    
    public void setResultRec(Record r)
    {
        resultRec = r;
    }
    
    public void setTransaction(Transaction tr)
    {
        transaction = tr;
    }
    
    /**
     * Returns false when the current field has no EVH column, not even a default one. Otherwise it
     * stores the EVH block, evaluates the EVH expressions with a TabFieldEVHEvaluator against the
     * original context, and puts the results into a fresh copy.
     */
    private boolean evalEVHContextAndBlock()
    {
        if(context == null)
        {
            Basic.error("Cannot eval EVH without context");            
        }
        ConfigTableLine ctl = tabdef.getTableLine(context.getFieldId());
        ConfigTableFieldEVH evhEl = (ConfigTableFieldEVH)ctl.getColumnOrDefault("EVH");
        if(evhEl == null)
        {
            return false;
        }
        evh = evhEl.getEVHDefinitionBlock();
        evhContext = context.copyContext();
        evalAndSetEVHParams(evhEl.getExpArr(), evhContext);
        
        // branie transaction
        ConfigExpressionTree ownTransTree = evh.getTransactionTree();
        // Defaulting to true means an EVH without a transaction tree runs without the shared
        // transaction. The tree result is cast to Boolean, so it must evaluate to one.
        ownTransaction = true;
        if(ownTransTree != null)
        {
            MacroEvaluator transEval = new MacroEvaluator();
            transEval.setContext(evhContext);
            ownTransaction = ((Boolean)ownTransTree.evalTree(transEval)).booleanValue();
        }
        return true; 
    }
    
    /**
     * Must run after evalEVHContextAndBlock, since it reads evh and evhContext. Browser params are
     * evaluated against evhContext, so they can refer to EVH params, but they are installed in a
     * copy of the original context.
     */
    private boolean evalBroContextAndBlock()
    {
        ReadOnlyArray broexpr = evh.getBrowserParams();
        if(broexpr == null)
        {
            return false;
        }
        MacroEvaluator broEval = new MacroEvaluator();
        broEval.setContext(evhContext);
        ReadOnlyArray broParams = Config.evalParams(broexpr, broEval);
        broContext = context.copyContext();
        broContext.setParams(broParams);
        broBlock = Application.app.getConfigHolder().getBrowserHolder().getRelationDefinitionBlock(evh.getBrowserKey());
        if(broBlock == null)
        {
            Basic.error("Browser Search Set " + evh.getBrowserKey() + " not found!");
        }
        return true; 
    }

    /**
     * Pairs entries by index: to-fields ["A","B"] with values [1,2] give the record A=1, B=2. The
     * loop follows the to-field count, so the value array must be at least as long. It returns
     * null when the EVH defines no inserts.
     */
    private ReadOnlyRecord evalEVHInserts()
    {
        if(!evh.hasInserts())
        {
            return null;
        }
        Record rec = new Record();
        MacroEvaluator eval = new MacroEvaluator();    
        eval.setContext(evhContext);
        Pair p = evh.evalInsArrays(eval, evhContext.getParentRecord());
        ReadOnlyArray fromValues = p.getLeftArray();
        ReadOnlyArray toFields = p.getRightArray();
        for(int i = 0; i < toFields.getSize(); i++)
        {
            rec.put(toFields.getString(i), fromValues.get(i));
        }
        return rec;
    }
    
    /**
     * Order matters: the browser step depends on the EVH fields set by the first step. It returns
     * false when the field has no EVH or the EVH has no browser params.
     */
    private boolean createBroEVH()
    {
        if(!evalEVHContextAndBlock())
        {
            return false;
        }
        if(!evalBroContextAndBlock())
        {
            return false;
        }
        return true; 
    }
    
    /**
     * Gives null when the EVH uses its own transaction, otherwise the shared one.
     */
    private Transaction getRunnerTransaction()
    {
        Transaction tr = null;
        if(!ownTransaction)
        {
            tr = transaction; 
        }
        return tr;
    }

    /**
     * A null updater leaves the browser untouched. Otherwise the updater is pointed at the
     * browser's own tab definition, recounting is enabled, and it is installed on the browser's
     * table source.
     */
    private void setUpdater(BrowserWindow bw, RecordEditTableUpdater upd)
    {
        if(upd != null)
        {
            TabDefinitionBlock tabdef = bw.getBrowserTabDefBlock().getTabDefinitionBlock();
            upd.setChildTabdef(tabdef);
            upd.enableRecount();
            bw.getTableSource().setTableUpdater(upd);
        }
    }

    /**
     * Returns null when createBroEVH fails. The window gets the browser block, the browser context
     * and the EVH inserts record, which may be null.
     */
    public BrowserWindow createBrowser(RecordEditTableUpdater upd)
    {
        if(!createBroEVH())
        {
            return null;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        BrowserWindow bro = new BrowserWindow(getRunnerTransaction(),
                broBlock, broContext, insertsRec);
        bro.setParentRelationData(parentRelData);
        setUpdater(bro, upd);
        return bro;
    }

    /**
     * Re-evaluates EVH and browser params from the current context and swaps a freshly built
     * narrower into an existing browser. The tab definition half of the pair is not used here.
     */
    public void refreshBrowser(BrowserWindow bro)
    {
        if (!createBroEVH())
        {
            return;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        Pair p = createTableNarrowerAndTabdef(broBlock, broContext, insertsRec);
        Narrower narr = (Narrower) p.getLeft();        
        bro.setParentRelationData(parentRelData);
        bro.setNarrower(narr, 1);
    }

    
    /**
     * Same steps as createBrowser, but it builds an editable browser window.
     */
    public EditableBrowserWindow createEditableBrowser(RecordEditTableUpdater upd)
    {
        if(!createBroEVH())
        {
            return null;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        EditableBrowserWindow bro = new EditableBrowserWindow(getRunnerTransaction(),
            broBlock, broContext, insertsRec);
        bro.setParentRelationData(parentRelData);
        setUpdater(bro, upd);
        return bro;
    }
    
    
    /**
     * Same steps as createBrowser, but it builds a multi-record edit window.
     */
    public MultiRecordEditBrowserWindow createMultiRecordEditBrowserWindow(RecordEditTableUpdater upd)
    {
        if(!createBroEVH())
        {
            return null;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        MultiRecordEditBrowserWindow bro = new MultiRecordEditBrowserWindow(getRunnerTransaction(),
                broBlock, broContext, insertsRec);
        bro.setParentRelationData(parentRelData);
        setUpdater(bro, upd);
        return bro;
    }

    /**
     * Keeps only the record half of the pair. It is null when no relation applies or nothing was
     * found.
     */
    private ReadOnlyRecord searchRelationRecord(Transaction tr, boolean soft)
    {
        Pair p = searchRelationOrderAndRecord(tr, soft);
        if (p == null)
        {
            return null;
        } else
        {
            return (ReadOnlyRecord) p.getRight();
        }
    }

    /**
     * Returns null when the EVH names no relation or the relation has no base tree. Otherwise it
     * returns the runner's key fields and the record it found, which may be null. Key fields are
     * read before the runner is disposed.
     */
    private Pair searchRelationOrderAndRecord(Transaction tr, boolean soft)
    {
        if(evh.getRelationKey() == null)
        {
            return null;
        }
        // evalEVH ustawia parametry wewnatrz evhContext
        ReadOnlyArray relParams = evalParams(null, evhContext, evh.getRelationParams());
        // Uses a copy so the relation params do not replace the EVH params still held in
        // evhContext.
        Context relContext = evhContext.copyContext();
        relContext.setParams(relParams);
        RelationDefinitionBlock relBlock = Application.app.getConfigHolder().getRelationHolder().getRelationDefinitionBlock(evh.getRelationKey());
        if (relBlock.getBaseTree() == null)
        {
            return null;
        } else
        {
        	ReadOnlyRecord rec;
            RelationRunner relRunner = new RelationRunner(relContext, relBlock, Application.app.getConfigHolder());
            relRunner.setTransaction(tr);
            rec = relRunner.run(soft);
            Pair p = new Pair(relRunner.getKeyFields(), rec);
            relRunner.dispose();
            return p;
        }
    }
    
    /**
     * Copies without recursion. It returns the found record even when the EVH has no copy-from
     * lists and nothing was copied.
     */
    public ReadOnlyRecord searchAndCopyRecord(boolean soft)
    {
        if(!createBroEVH())
        {
            return null;
        }
        ReadOnlyRecord r = searchRelationRecord(getRunnerTransaction(), soft);
        doCopy(r, false);
        return r;
    }
 

    /**
     * Writes found[copyFrom[i]] into resultRec[copyTo[i]]; for example copy-from ["NAME"] and
     * copy-to ["CUST_NAME"] set CUST_NAME to the found NAME. With recurrent set, each written
     * field then triggers a lookups-only reaction with a fresh loop table.
     */
    private void doCopy(ReadOnlyRecord found, boolean recurrent)
    {
        if(found == null)
        {
            return;
        }
        if(!evh.hasCopyFrom())
        {
            return;
        }
        Pair cfr = evh.evalCopyFromToArrays(new MacroEvaluator(evhContext));
        ReadOnlyArray copyFromFields = cfr.getLeftArray();
        ReadOnlyArray copyToFields = cfr.getRightArray();
        
        for(int i = 0; i < copyToFields.getSize(); i++)
        {
            resultRec.put(copyToFields.getString(i),
                found.get(copyFromFields.getString(i)));
        }
        
        if(!recurrent)
        {
            return;
        }

        // recurrent reaction trigger!
        RelationControl control = new RelationControl(tabdef);
        // A single Context and control are reused for every target field. Each iteration resets
        // the field id and the parent record.
        Context ctx = new Context();
        
        for (int i = 0; i < copyToFields.getSize(); i++)
        {
            ctx.setParentRecord(context.getParentRecord());
            ctx.setFieldId(copyToFields.getString(i));
            control.setParentRelationData(parentRelData);
            // setContext and setResultRec must follow setParentRelationData, which would otherwise
            // leave the parent's context and result record in place.
            control.setContext(ctx);
            control.setLoopHt(new HashTable());
            control.setResultRec(resultRec);
            control.doFieldReaction(true);
        }
    }
    
    
    /**
     * Returns null when no browser can be built, the user picks nothing, or the EVH has no
     * copy-from lists. The chosen row is copied into the result record with recurrent reactions.
     * The browser frame is removed after the modal run whatever the outcome.
     */
    public ReadOnlyRecord runBrowser(ModalParent mp, RecordEditTableUpdater upd, Point gdzie)
    {
        BrowserWindow bro = createBrowser(upd);
        if(bro == null)
        {
            return null;
        }
        
        String fieldId = getContext().getFieldId();
        RecordEditTabDefBlock rtdb = parentRelData.
            getFieldControlManager().getRecordEditTabDefBlock();
        ConfigTableFieldMASK ctfm = rtdb.getFieldMASK(fieldId);
        boolean setEnter = true;
        // For a field with mask MASK_BROWSERBUTTON, the ENTER_ACTION parameter (default CHOOSE) decides. Only
        // VIEW leaves Enter and mouse unbound to returning the current row.
        if(ctfm != null && ctfm.getMask() == ConfigTableFieldMASK.MASK_BROWSERBUTTON)
        {
            // Any ENTER_ACTION value other than VIEW, including a missing one, binds Enter and
            // mouse.
            setEnter = !ctfm.getAdditionalRecordParam().getString("ENTER_ACTION", "CHOOSE").equals("VIEW");            
        }
        
        if(setEnter)
        {
            bro.setEnterAndMouseProc(new MethodProc(bro, "runReturnCurrent"));
        }
        Application.app.getMainPanel().addOnPixelsPos(bro.getFrame(), gdzie);
        
        // set starting record
        Pair p = searchRelationOrderAndRecord(bro.getTableSource().getTransaction(), true);
        // A starting row is set only when the relation yields key fields and the edited field
        // currently holds a non-empty value in the parent record. The found record may still be
        // null, giving a null final record.
        if(p != null && p.getLeft() != null)
        {
            FinalArray fa = ((ReadOnlyArray) p.getLeft()).makeFinal();
            FinalRecord fr = null;
            if(p.getRight() != null)
            {
              fr = ((ReadOnlyRecord)p.getRight()).makeFinal();    
            }
            
            String fld = context.getFieldId();
            if(!context.getParentRecord().get(fld, "").equals(""))
            {
                bro.setEntryRec(fa, fr);
            }
        }        
        
        // Loading the browser configuration is posted to the application's procedure queue before
        // the modal run, not called directly.
        Application.app.getProcQueue().
            postProc(new MethodProc(bro, "doLoadConfig"));
        bro.runWindowModally(mp, null, null);
        ReadOnlyRecord r = bro.getResult();
        Application.app.getMainPanel().remove(bro.getFrame());
        if(r == null)
        {
            return null;
        }    
        if(!evh.hasCopyFrom())
        {
            return null;
        }
        doCopy(r, true);
        return r;
    }    
    
    /**
     * A null list defaults to the current field alone. It returns true only when every listed
     * field is absent or an empty string. Any non-string value, such as Integer 0, counts as
     * filled and makes it return false.
     */
    private boolean isReactEmpty(ReadOnlyArray reactArr, Context context)
    {
        if(reactArr == null)
        {
            reactArr = Array.createOneElementArray(context.getFieldId());
        }
        for(int i = 0; i < reactArr.getSize(); i++)
        {
            String fieldId = reactArr.getString(i);
            Object obj = context.getParentRecord().get(fieldId);            
            if(obj != null)
            {
                if(!(obj instanceof String))
                {
                    return false;
                }
                if(!obj.equals(""))
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Returns false only when a full reaction (lookuponly false) finds no record and no fallback
     * applies, or when a nested reaction fails. Every skip case returns true, so that case does
     * not stop the calling loop.
     */
    private boolean runEVHElement(EVHColumn evhEl, String fieldId, 
        boolean lookuponly)
    {
        // sprawdz, czy jest tam dodatkowa linia w EVH/LOOK - czy pasuje dla fieldId
        if(evhEl == null)
        {
            return true;
        }
        EVHDefinitionBlock evhBlock = evhEl.getEVHDefinitionBlock();
        if(evhBlock.getRelationParams() == null)
        {
            return true;
        }   
        // sprawdz, czy cos w relationdef sobie tego zyczy (czy nie ma pustego _reactionr)
        RelationDefinitionBlock relBlock = Application.app.getConfigHolder().
            getRelationHolder().getRelationDefinitionBlock(evhBlock.getRelationKey());
        // Without a reaction list, only the field that triggered this control reacts. With one,
        // the trigger must appear in the evaluated list, checked below.
        if(!relBlock.hasReactionArr() && !fieldId.equals(context.getFieldId()))
        {
            return true;
        }
             
        // Local copy that shadows the evhContext field. Its field id is the iterated field, so the
        // EVH params are evaluated for that field and not for the trigger.
        Context evhContext = context.copyContext();
        evhContext.setFieldId(fieldId);
        ReadOnlyArray evhParams = evalParams(
            new TabFieldEVHEvaluator(parentRelData, tabdef), evhContext, evhEl.getExpArr());
        evhContext.setParams(evhParams);
        ReadOnlyArray relParams = evalParams(null, evhContext, evhBlock.getRelationParams());
        Context relContext = evhContext.copyContext();
        relContext.setParams(relParams);
        ReadOnlyArray reactParams = null;
        if(relBlock.hasReactionArr())
        {        
            reactParams = relBlock.getReactionArr(relContext);
            if(reactParams.find(context.getFieldId()) == -1)
            {
                return true;
            }
        }
        if(customReactor != null)
        {
            if(!customReactor.doReact(fieldId))
            {
                return true;
            }
        }
        if(relBlock.getBaseTree() == null)
        {
            return true;
        }
        ReadOnlyRecord r = null;
        RelationRunner relRunner = new RelationRunner(relContext, relBlock, Application.app.getConfigHolder());
        // A runner for an EVH with its own transaction is given no transaction here.
        if(!evhBlock.isOwnTrans(evhContext))
        {
            relRunner.setTransaction(transaction);
        }
        r = relRunner.run();
        // Two fallbacks replace a missing record with the runner's clear record, so values are
        // copied from it instead of targets being cleared through tabdef. One applies when the EVH
        // is soft and every reacting field is empty, the other when everything is allowed.
        if(r == null && evhBlock.isSoft(evhContext) && isReactEmpty(reactParams, evhContext))
        {
            r = relRunner.getForeignClearRec();
        }
        if(r == null && evhBlock.isAllAllowed(evhContext))
        {
            r = relRunner.getForeignClearRec();
        }

        if(!evhBlock.hasCopyFrom())
        {
            return true;
        }
        Pair cfr = evhBlock.evalCopyFromToArrays(new MacroEvaluator(evhContext));
        
        //  przepisuje tu values from record do values to record
        ReadOnlyArray copyFromFields = cfr.getLeftArray();
        ReadOnlyArray copyToFields = cfr.getRightArray();
        
        // Fields already in loopht belong to a reaction further up the chain. They are neither
        // overwritten here nor re-triggered below.
        for(int i = 0; i < copyToFields.getSize(); i++)
        {
            // zgaduje ze jesli to istnieje, to do rekordu zle nie uderzy
            if(loopht.get(copyToFields.getString(i)) == null)
            {
                if(r != null)
                {
                    resultRec.put(copyToFields.getString(i),
                        r.get(copyFromFields.getString(i)));
                } else // r == null
                {
                  tabdef.clearField(copyToFields.getString(i), resultRec);
                }
            }
        }
        // A missing record fails only a full reaction. In lookup-only mode the cleared fields are
        // accepted.
        if(r == null)
        {
            if(lookuponly)
            {
                return true;
            }
            return false;
        }

        // recurrent reaction trigger!
        // chce zeby z juz pominietych pol nie bylo recurrent
        for (int i = 0; i < copyToFields.getSize(); i++)
        {
            if(loopht.get(copyToFields.getString(i)) == null)
            {
                Context controlContext = context.copyContext();
                controlContext.setFieldId(copyToFields.getString(i));
            
                RelationControl relcon = new RelationControl(tabdef);
                relcon.setParentRelationData(parentRelData);
                relcon.setContext(controlContext);
                relcon.setLoopHt(loopht);
                relcon.setResultRec(resultRec);
                relcon.setCustomReactor(customReactor);
                if(!relcon.doFieldReaction(lookuponly))
                {
                    return false;
                }
            }
        }        
        return true;
    }
    
    /**
     * Walks every table field's own EVH column, using getColumn rather than the default, and stops
     * at the first field whose reaction fails.
     */
    public boolean runRelations()
    {
        for(int pola = 0; pola < tabdef.getAllTableFields().getSize(); pola++)
        {
            String field = tabdef.getAllTableFields().getString(pola);
            ConfigTableLine ctl = tabdef.getTableLine(field);
            ConfigTableFieldEVH evh = (ConfigTableFieldEVH) ctl.getColumn("EVH");
            boolean ok = runEVHElement(evh, field, false);
            if(!ok)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Walks the LOOK column of every field. With lookupsonly true, a missing record never fails a
     * field.
     */
    public boolean runLookups(boolean lookupsonly)
    {            
        for(int pola = 0; pola < tabdef.getAllTableFields().getSize(); pola++)
        {
            String field = tabdef.getAllTableFields().getString(pola);
            ConfigTableLine ctl = tabdef.getTableLine(field);  
            ConfigTableFieldLOOK look = (ConfigTableFieldLOOK)ctl.getColumn("LOOK");
            boolean ok = runEVHElement(look, field, lookupsonly);
            if(!ok)
            {
                return false;
            }
        }  
        return true;
    }
    
    /**
     * Marks the field as in progress for the duration of the run, so the copy loops skip it. It is
     * removed afterwards, so a later, separate change may trigger it again. Lookups run only if
     * the relations succeeded; with lookuponly the EVH relations are skipped.
     */
    public boolean doFieldReaction(boolean lookuponly)
    {
        loopht.put(context.getFieldId(), context.getFieldId());        
        
        boolean ok = true;
        if(!lookuponly)
        {
            ok = runRelations();
        }
        ok = ok && runLookups(lookuponly);
        
        loopht.remove(context.getFieldId());
        return ok;
    }

    /**
     * A null evaluator means a MacroEvaluator bound to the given context.
     */
    private ReadOnlyArray evalParams(ContextEvaluator eval, Context ctx, ReadOnlyArray params)
    {
        if (eval == null)
        {
            eval = new MacroEvaluator(ctx);
        }
        return Config.evalParams(params, eval);
    }
    
    /**
     * Evaluates against this.context but stores the results in destContext. When destContext is
     * context itself, the instance's context params are replaced by the EVH params.
     */
    private void evalAndSetEVHParams(ReadOnlyArray expArr, Context destContext)
    {
        TabFieldEVHEvaluator eeval = new TabFieldEVHEvaluator(parentRelData, tabdef);
        eeval.setContext(context);
        ReadOnlyArray params = Config.evalParams(expArr, eeval);
        destContext.setParams(params);
    }
   
    /**
     * Relies on context already holding the evaluated EVH params. Both callers set them through
     * evalAndSetEVHParams just before this call.
     */
    private BlockAndContext createRelBlockAndContex(EVHDefinitionBlock evhb)
    {
        ReadOnlyArray relexpr = evhb.getRelationParams();
        MacroEvaluator meval = new MacroEvaluator(context);
        ReadOnlyArray relParams = Config.evalParams(relexpr, meval);
        Context relContext = context.copyContext();
        relContext.setParams(relParams);
        RelationDefinitionBlock relblock = Application.app.getConfigHolder().getRelationHolder().getRelationDefinitionBlock(evhb.getRelationKey());
        return new BlockAndContext(relblock, relContext);
    }
    
    /**
     * Evaluates the relation base tree to a tab name, resolves that tab definition, and returns
     * the base block of its base table.
     */
    private BaseTabDefBlock evalBaseTabDefBlock(BlockAndContext relbcx)
    {
        MacroEvaluator eval = new MacroEvaluator(relbcx.getContext());
        ConfigExpressionTree cet = relbcx.getRelationDefinitionBlock().getBaseTree();
        String base = (String) cet.evalTree(eval);
        TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().
            getTabDefinitionBlock(base);
        if (tab != null)
        {
            return Application.app.getBaseTabDefBlock(tab.getBaseTableName());
        } else
        {
            Basic.error("Błąd w qcon dla EVH - nie istnieje baza " + base);
            return null;
        }
    }
    
    /**
     * Builds a lookup description without running the relation. It returns null when the EVH has
     * no copy-from lists, even though the search array was already built. Key and search entries
     * are paired by index.
     */
    private LookupInfo createSepLookupInfo(EVHDefinitionBlock evhb, ReadOnlyArray expArr)
    {
        evalAndSetEVHParams(expArr, context);
        BlockAndContext relbcx = createRelBlockAndContex(evhb);
        BaseTabDefBlock tab = evalBaseTabDefBlock(relbcx);
        RelationDefinitionBlock relblock = relbcx.getRelationDefinitionBlock();
        MacroEvaluator meval = new MacroEvaluator(context);
        MacroEvaluator eval = new MacroEvaluator(relbcx.getContext());
        ReadOnlyArray keyFields = relblock.
            evalSizedArray(relblock.getKeyTreeArr(), eval);
        ReadOnlyArray searchFields = relblock.
            evalSizedArray(relblock.getSearchTreeArr(), eval);

        Array searchArr = new Array();

        for (int i = 0; i < searchFields.getSize(); i++)
        {
            String s = null;
            boolean isParentSeach = false;
            if (searchFields.get(i) instanceof String)
            {
                s = searchFields.getString(i);
                // A string search value starting with the prefix names a field of the parent
                // record: "__sep__CUST" with key "ID" gives LookupKeyField("CUST","ID",null). Any
                // other value is kept as a constant key value. Against a record from
                // prepareStaticLookupRecord, a search expression reading field CUST yields exactly
                // "__sep__CUST".
                if (s.startsWith(SEP_LOOKUP_TEST_PREFIX))
                {
                    isParentSeach = true;
                    s = s.substring(SEP_LOOKUP_TEST_PREFIX.length());
                }
            }
            LookupKeyField keyPart;
            if (isParentSeach)
            {
                keyPart = new LookupKeyField(s, keyFields.getString(i), null);
            } else
            {
                keyPart = new LookupKeyField(null, keyFields.getString(i),
                    searchFields.get(i));
            }
            searchArr.add(keyPart);
        }
        
        if (!evhb.hasCopyFrom())
        {
            return null;
        }
        
        Pair cfr = evhb.evalCopyFromToArrays(meval);
        ReadOnlyArray copyfrom = cfr.getLeftArray();
        ReadOnlyArray copyto = cfr.getRightArray();
        return new LookupInfo(tab.getTableId(), searchArr, copyfrom, copyto);
    }
    
    /**
     * Returns null when the field has no LOOK column or the LOOK EVH has no copy-from lists.
     */
    public LookupInfo createSepLookupLOOKInfo()
    {
        ConfigTableLine ctl = tabdef.getTableLine(context.getFieldId());
        ConfigTableFieldLOOK look = (ConfigTableFieldLOOK) ctl.getColumnOrDefault("LOOK");
        if (look == null)
        {
            return null;
        }
        
        return createSepLookupInfo(look.getEVHDefinitionBlock(),
            look.getExpArr());
    }

    
    /**
     * Keeps the table and search keys of the EVH lookup but replaces its copy lists with the
     * single pair srcDescField to dstDescField. It returns null when there is no EVH or no
     * copy-from lists.
     */
    public LookupInfo createSepLookupEVHInfo(String srcDescField,
        String dstDescField)
    {
        ConfigTableLine ctl = tabdef.getTableLine(context.getFieldId());
        ConfigTableFieldEVH look = (ConfigTableFieldEVH) ctl.getColumnOrDefault("EVH");
        if (look == null)
        {
            return null;
        }
        LookupInfo srvlook = createSepLookupInfo(look.getEVHDefinitionBlock(),
            look.getExpArr());
        if (srvlook == null)
        {
            return null;
        }
        srvlook = new LookupInfo(srvlook.getTableId(), srvlook.getSearchArray(),
            Array.createOneElementArray(srcDescField),
            Array.createOneElementArray(dstDescField));
        return srvlook;
    }
    
    /**
     * Overwrites the current context's params with the EVH params as a side effect. It returns
     * null when the field has no EVH column.
     */
    public BaseTabDefBlock getEVHBaseTabDefBlock()
    {
        ConfigTableLine ctl = tabdef.getTableLine(context.getFieldId());
        ConfigTableFieldEVH evh = (ConfigTableFieldEVH)ctl.getColumnOrDefault("EVH");
        if(evh == null)
        {
            return null;
        }
        evalAndSetEVHParams(evh.getExpArr(), context);
        BlockAndContext relbcx = createRelBlockAndContex(evh.getEVHDefinitionBlock());
        return Application.app.getBaseTabDefBlock(evalBaseTabDefBlock(relbcx).getTableId());
    }
    
    /**
     * Maps each field to the prefix plus its own name; for example NAME gives "__sep__NAME".
     * Searches evaluated against this record can then be recognised in createSepLookupInfo.
     */
    public static Record prepareStaticLookupRecord(TabDefinitionBlock tabdef)
    {
        ReadOnlyArray fieldArray = tabdef.getAllTableFields();
        Record contextRec = new Record();
        for(int i = 0; i < fieldArray.getSize(); i++)
        {
            contextRec.put(fieldArray.getString(i), 
                SEP_LOOKUP_TEST_PREFIX + fieldArray.getString(i));
        }
        return contextRec;
    }

    /**
     * Needs only the EVH, not browser params. It does nothing without an EVH or a delete relation
     * key. Otherwise it runs the delete relation's recursive delete, with the shared transaction
     * unless the EVH uses its own.
     */
    public void deleteHist()
    {
        if (!evalEVHContextAndBlock())
        {
            return;
        }
        String delRelKey = evh.getDelRelationKey();
        if (delRelKey == null)
        {
            return;
        }
        ReadOnlyArray relParams = evalParams(null, evhContext, evh.getDelRelationParams());
        Context relContext = evhContext.copyContext();
        relContext.setParams(relParams);
        RelationDefinitionBlock relBlock = Application.app.getConfigHolder().getRelationHolder().getRelationDefinitionBlock(delRelKey);
        ReadOnlyRecord r = null;
        RelationRunner relRunner = new RelationRunner(relContext, relBlock, Application.app.getConfigHolder());
        Transaction tr = null;
        if(!ownTransaction)
        {
        	tr = transaction;
        }
        relRunner.setTransaction(tr);
        relRunner.recurrentDelete();
    }

    /**
     * Replaces context, result record and transaction at once. A caller that wants another context
     * or record must set it afterwards.
     */
    public void setParentRelationData(ParentRelationData parentRelData)
    {
        this.parentRelData = parentRelData;
        setContext(parentRelData.getContext());
        setResultRec(parentRelData.getResultRec());
        setTransaction(parentRelData.getTransaction());
    }
    
    
/**
 * Rewrites every row of the browser-narrowed table in ID order. With docount, each row first goes
 * through the RECEDIT automatic functions, whose key defaults to the tab name. An own transaction
 * is created from the base node, accepted only after all rows succeed, and disposed on both paths;
 * an abort is rethrown after cleanup.
 */
public void runCopy2Hist(boolean docount)
    {
        if(!createBroEVH())
        {
            return;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        Pair p = createTableNarrowerAndTabdef(broBlock, broContext, insertsRec);
        Narrower narr = (Narrower)p.getLeft();
        TabDefinitionBlock tab = (TabDefinitionBlock)p.getRight();
        String baseName = tab.getBaseTableName();
        
        Transaction tr = getRunnerTransaction();
        if(ownTransaction)
        {
            tr = Application.app.getBaseTabDefBlock(baseName).getBaseNode().createTransaction();
        }
        
        // The table is opened in an order the narrower can use and wrapped by it. Only then is it
        // reordered by ID and positioned at the first row.
        Table t = tr.openTable(baseName, narr.getAnyTableOrder(baseName));
        t = narr.makeTable(t);
        t.setOrder(Array.createOneElementArray("ID"));
        t.setFirst();
        
        AutFunManager autmgr = new AutFunManager(tab.getHeaderStringEntry("RECEDIT", tab.getName()));
        while(t.isCurrent())
        {
            try
            {
                if(docount)
                {
                    t.modify(autmgr.evalRecord(t.get()));
                }
                else
                {
                    t.modify(t.get());
                }
            }
            catch (BaseAbortException e)
            {
                e.printStackTrace();
                t.dispose();
                if(ownTransaction)
                {
                    tr.dispose();
                }
                throw e;
            }
            t.next();
        }
        t.dispose();
        if(ownTransaction)
        {
            tr.acceptTransaction();
            tr.dispose();    
        }
    }

    /**
     * Copies the EVH insert values into specRec. It does nothing without an EVH, without browser
     * params, or without inserts.
     */
    public void runCopy2HistForSpecifiedRecord(Record specRec)
    {
        if(!createBroEVH())
        {
            return;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        if(insertsRec == null)
        {
            return;
        }
        insertsRec.copyTo(specRec);
    }
    
    /**
     * Builds the narrower as layers: a BasicNarrower with the reverse flag, then a prefix or
     * top-bottom layer from the search keys, then a fill-up layer from the inserts, then a boolean
     * filter from the OK tree. Each layer is used only when its setting exists. It returns the
     * narrower paired with the tab definition of the evaluated base.
     */
    public static Pair createTableNarrowerAndTabdef(
            RelationDefinitionBlock broBlock,
            Context context, ReadOnlyRecord insertsRecord)
    {
        ConfigExpressionTree cet = broBlock.getBaseTree();
        MacroEvaluator eval = new MacroEvaluator();
        eval.setContext(context);
        String base = (String) cet.evalTree(eval);
        TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().
            getTabDefinitionBlock(base);
        if(tab == null)
        {
            Basic.error("TAB " + base + " not found");
        }
        
        Narrower narr = new BasicNarrower();
        // Any non-null reverse setting turns reverse on, whatever its value.
        narr.setReverse(broBlock.getReverse() != null);
        if (broBlock.getSearchTreeArr() != null)
        {
            ReadOnlyArray keyFields = broBlock.
                evalSizedArray(broBlock.getKeyTreeArr(), eval);
            ReadOnlyArray searchFields = broBlock.
                evalSizedArray(broBlock.getSearchTreeArr(), eval);
            ReadOnlyArray searchEndFields = null;
            if (broBlock.getSearchEndTreeArr() != null)
            {
                searchEndFields = broBlock.
                    evalSizedArray(broBlock.getSearchEndTreeArr(), eval);
            }

            // mapowanie narrow fields
            Array narrowFields = new Array();
            Record narrowRecord = new Record();
            Record narrowBottomRecord = new Record();
            // Keys and search values are matched by index. For example keys ["A","B"] with search
            // [1,"x"] narrow to rows prefixed by A=1 and B="x", and end values make that a range.
            for (int i = 0; i < searchFields.getSize(); i++)
            {
                narrowFields.add(keyFields.get(i));
                narrowRecord.put(keyFields.getString(i), searchFields.get(i));
                if (broBlock.getSearchEndTreeArr() != null)
                {
                    narrowBottomRecord.put(keyFields.getString(i),
                        searchEndFields.get(i));
                }
            }
            if (searchEndFields == null)
            {
                narr = new PrefixNarrower(narr,
                    narrowFields, narrowRecord.makeFinal());
            } else
            {
                narr = new TopBottomNarrower(narr, narrowFields,
                    narrowRecord, narrowBottomRecord);
            }
        }
        
        if (insertsRecord != null)
        {
            narr = new FillUpNarrower(narr, insertsRecord.makeFinal());
        }

        if(broBlock.getOkTree() != null)
        {            
            BooleanConfigExpressionRecordValidator validator =
                new BooleanConfigExpressionRecordValidator(broBlock.getOkTree(), 
                context);
            narr = new BooleanNarrower(narr, validator);            
        }
        
        return new Pair(narr, tab);
    }

    
    /**
     * Returns the narrower, the tab definition and the ownTransaction flag, or null when
     * createBroEVH fails.
     */
    public Triplet getForeignNarrowerAndBrowserBase()
    {
        if(!createBroEVH())
        {
            return null;
        }
        ReadOnlyRecord insertsRec = evalEVHInserts();
        Pair p = createTableNarrowerAndTabdef(broBlock, broContext, insertsRec);
        return new Triplet(p.getLeft(), p.getRight(), new Boolean(ownTransaction));
    }
    
    /**
     * Sets every copy-to field of rec to null and returns true. It returns false when there is no
     * EVH, no browser params or no copy-from lists, because it goes through createBroEVH.
     */
    public boolean clearCopyToFields(Record rec)
    {
        if(!createBroEVH())
        {
            return false;
        }
        if(!evh.hasCopyFrom())
        {
            return false;
        }
        ReadOnlyArray copyTo = 
            evh.evalCopyFromToArrays(new MacroEvaluator(evhContext)).getRightArray();
        for(int x = 0; x < copyTo.getSize(); x++)
        {
            rec.put(copyTo.getString(x), null);
        }        
        return true;
    }
    
}
