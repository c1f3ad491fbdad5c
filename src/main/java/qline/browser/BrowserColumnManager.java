/*
 * Builds the column layout a browser needs from its tab definition: named groups of field names,
 * and a Columner that hands out the full column record, the automatic-function list and freshly
 * built lookups. init walks the definition in a fixed order: first ID and SELECTED, then ordered
 * table fields, line-colour fields and per-field automatic functions. It adds each group both to
 * one shared columns record and to its own named record in fieldsRec. The inner columner keeps the
 * owning BrowserTabDefBlock so lookups are rebuilt from it on each request.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.AutFunInfo;
import qline.database.LookupInfo;
import qline.database.Selection;
import qline.recordedit.AutFunTree;
import qline.relations.Context;
import qline.relations.ParentRelationData;
import qline.relations.RelationControl;

public class BrowserColumnManager 
{
  public static final String STANDARD_FIELDS="STANDARD";
  public static final String FIELDS_ORDER_FIELDS="FIELDS_ORDER";
  public static final String LINE_ATTRIB_FIELDS="LINE_ATTRIB";
  public static final String AUT_FUN_FIELDS="AUT_FUN";
  public static final String ALL_FIELDS="ALL";
  
  private ReadOnlyRecord fieldsRec;
  
  private Columner browserColumner;
  
  public BrowserColumnManager(BrowserTabDefBlock btdf)
  {
    init(btdf);
  }
 
  /**
   * The type is one of the *_FIELDS keys; LINE_ATTRIB and AUT_FUN hold FinalRecord.ZERO when the
   * definition has no such fields.
   */
  public ReadOnlyRecord getFields(String type)
  {
    return fieldsRec.getRecord(type);
  }
  
  public Columner getBrowserColumner()
  {
    return browserColumner;
  }
  
  private void init(BrowserTabDefBlock btdf)
  {
    Array autFuns=new Array();
    // Collects the fields of every group; it becomes the column record of the Columner built at
    // the end.
    Record columns=new Record();
    Record newFieldsRec=new Record();
    Record rec;
    
    
    //standard fields (ID,SELECTED)
    rec=new Record();
    columns.addField("ID");
    rec.addField("ID");
    columns.addField("SELECTED");
    rec.addField("SELECTED");
    newFieldsRec.put(STANDARD_FIELDS,rec);
    
    //browser fields order
    rec=new Record();
    ReadOnlyArray arr=btdf.getTabDefinitionBlock().getOrderedTableFields();
    for (int i=0;i<arr.getSize();i++)
    {
      String name=arr.getString(i);
      columns.addField(name);
      rec.addField(name);
    }
    newFieldsRec.put(FIELDS_ORDER_FIELDS,rec);
  
    //line color fields
    ReadOnlyRecord lineAttrib=(ReadOnlyRecord)btdf.getTabDefinitionBlock().getHeaderRec().get("LINE_ATTRIB");
    // This branch expects LINE_ATTRIB to carry a COLOR tree; the table fields that tree refers to,
    // as found by findTabFields, become columns and form the LINE_ATTRIB group.
    if (lineAttrib!=null)
    {
      AutFunTree colorTree=(AutFunTree)lineAttrib.get("COLOR");
      ReadOnlyRecord r=colorTree.findTabFields();
      r.copyTo(columns);
      newFieldsRec.put(LINE_ATTRIB_FIELDS,r);
    }
    else
    {
      newFieldsRec.put(LINE_ATTRIB_FIELDS,FinalRecord.ZERO);
    }
    
    //aut funs fields
    TabDefinitionBlock tabDef=btdf.getTabDefinitionBlock();
    arr=tabDef.getTableFields().getFields();
    // AUT_FUN stays ZERO unless some field has an AUTFUN column; each later put stores the same
    // autFunFields record, which keeps growing with every such field.
    newFieldsRec.put(AUT_FUN_FIELDS,FinalRecord.ZERO);
    Record autFunFields=new Record();
    for (int i=0;i<arr.getSize();i++)
    {

      String id=arr.getString(i);
      ConfigTableLine line=tabDef.getTableLine(id);
      
      ConfigTableFieldAUTFUN autfun=(ConfigTableFieldAUTFUN)line.getColumn("AUTFUN");
      if (autfun!=null)
      {
        AutFunTree tree=autfun.getTree();
        // autFuns gets one entry per field with an automatic function, in table-field order,
        // pairing the field id with its tree and this definition.
        autFuns.add(new AutFunInfo(id,tree,tabDef));
        ReadOnlyRecord r=tree.findTabFields();
        r.copyTo(columns);
        r.copyTo(autFunFields);
        newFieldsRec.put(AUT_FUN_FIELDS,autFunFields);
      }
    }
    
    //all fields
    Record allFields=new Record(tabDef.getTableFields());
    // The ALL group is the definition's table fields with SELECTED added.
    allFields.addField("SELECTED");
    newFieldsRec.put(ALL_FIELDS,allFields);
    
    // fieldsRec is assigned only after every group is built.
    fieldsRec=newFieldsRec;
    browserColumner=new BrowserColumner(btdf,columns,autFuns);
  }

  private class BrowserColumner implements Columner 
  {
    private ReadOnlyArray autFuns;
    private ReadOnlyRecord columns;
    private BrowserTabDefBlock btdf;
    
    public BrowserColumner(BrowserTabDefBlock btdf,ReadOnlyRecord columns,ReadOnlyArray autFuns)
    {
      this.btdf=btdf;
      this.columns=columns;
      this.autFuns=autFuns;
    }
    
    /**
     * Unlike BasicColumner, lookups are rebuilt on every call from the current arguments.
     */
    public ReadOnlyArray getLookups(boolean withSelection,ParentRelationData parentRelationData)
    {
      return buildLookups(withSelection,parentRelationData);
    }
  
    public ReadOnlyArray getAutFuns()
    {
      return autFuns;
    }
  
    public ReadOnlyRecord getColumns()
    {
      return columns;
    }
    
    /**
     * Optionally starts with a selection lookup for the base table, then for every field builds a
     * RelationControl whose context holds a new Record made from the static lookup record plus
     * that field id, chained to parRelData. Each non-null lookup it creates is kept. Example:
     * withSelection true and three fields of which one yields a lookup gives two entries, the
     * selection lookup first.
     */
    public ReadOnlyArray buildLookups(boolean withSelection,ParentRelationData parRelData)
    {
      TabDefinitionBlock tabDef=btdf.getTabDefinitionBlock();
      
      Application.app.getBaseTabDefBlock(btdf.getBaseTableName()).getBaseNode();
      Array lookupArray=new Array();
      if (withSelection)
      {
        lookupArray.add(Selection.createSelectionLookupInfo(btdf.getBaseTableName()));
      }
      ReadOnlyArray fieldArray=tabDef.getAllTableFields();
      Record contextRec=RelationControl.prepareStaticLookupRecord(tabDef);
      
      for (int i=0;i<fieldArray.getSize();i++)
      {
        RelationControl relcon=new RelationControl(tabDef);
        Context context=new Context();
        context.setParentRecord(new Record(contextRec));
        context.setFieldId(fieldArray.getString(i));
        // Wraps the caller's parent data with this field's context; the other four arguments are
        // null.
        ParentRelationData newpar=new ParentRelationData(parRelData,null,context,null,null,null);
        
        relcon.setParentRelationData(newpar);
        LookupInfo look=relcon.createSepLookupLOOKInfo();
        if (look!=null)
        {
          lookupArray.add(look);
        }
      }

      return lookupArray;
    }
  }

  
}
