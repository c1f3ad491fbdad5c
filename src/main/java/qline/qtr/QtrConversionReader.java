/*
 * Reads QTR commands from a wrapped reader and rewrites them by the rules in the current
 * CONVERSION command (id 6): tables can be dropped or renamed, HEAD field lists and types altered,
 * REC records transformed or dropped, and each ENDTABLE RECCOUNT lowered by the dropped records.
 * The reader keeps its own command stack, offset by delta, where converted commands replace the
 * wrapped reader's entries; conversion rules are looked up there, while field layouts and original
 * table names come from the wrapped reader. setEnvironmentInfo must be called before conversion
 * functions or final functions run, since both use eInfo.
 */
package qline.qtr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.Tokenizer;
import qline.recordedit.AutFunTree;
import qline.config.ConfigTableFieldTYPE;

public class QtrConversionReader extends QtrTunnelReader {

	/**
	 * Last command handed out by nextCommand, already converted; null until the first read.
	 */
	private QtrCommandData myCommand;

	/**
	 * Mirrors the wrapped reader's stack shifted by delta, holding converted commands and, at slot
	 * 0, an optional default CONVERSION command.
	 */
	private Array commandStack;
	/**
	 * One skipped-record counter per open converted TABLE: pushed on TABLE, incremented per
	 * dropped REC, popped on ENDTABLE.
	 */
	private Array commandStackTableRecordSkippings;
	private EnvironmentInfo eInfo;
	
	/**
	 * Number of extra leading entries in commandStack: 1 with a default conversion, otherwise 0.
	 */
	private int delta=0;
	
	public QtrConversionReader(QtrReader qtrReader) {
		this(qtrReader, null);
	}

	public QtrConversionReader(QtrReader qtrReader,ConversionQtrBodyData defaultConversion) {
		super(qtrReader);
		commandStack=new Array();
		commandStackTableRecordSkippings=new Array();
		myCommand=null;
		if (defaultConversion!=null) {
			// 6: CONVERSION command
			commandStack.add(new QtrCommandData(
							getCommandBindings(6),
							FinalRecord.ZERO,
							defaultConversion));
			// Shifts all later stack positions by one so the default CONVERSION entry at slot 0
			// survives updateCommandStack's resizing.
			delta++;
		}
	}

	public QtrCommandData getCommand() {
		return myCommand;
	}

	public QtrCommandData nextCommand() {
		return nextCommand(true);
	}
	
	/**
	 * With move false the wrapped reader is not advanced, so the command already current is
	 * converted again; the REC-skipping branch relies on this.
	 */
	private QtrCommandData nextCommand(boolean move) {
		if (move) {
			qtrReader.nextCommand();
			updateCommandStack();
		}
		myCommand=qtrReader.getCommand();
		
		// 2: TABLE
		if (myCommand.getCommandId()==2) {
			String tablename=myCommand.getStringOption("NAME");
			// A dropped table is skipped whole, TABLE through its end, and is never added to the
			// stack, so it gets no skip counter.
			if (tableToBeRemoved(tablename)) {
				above:
				{
					// Stack size just below the TABLE entry; the loop advances the wrapped reader
					// until this reader's stack shrinks back to it, leaving the table's contents
					// behind.
					int stacksize=getCommandStack().getSize()-1;
					// ignore conversions until...
					while (myCommand.getCommandId()!=9 &&
						   stacksize<getCommandStack().getSize())
					{
						qtrReader.nextCommand();
						updateCommandStack();
					}
				}
				// and proceed
				nextCommand();
				return getCommand();
			}
			// Activation uses the original name, before any rename below.
			activateFinalFunc(tablename);
			myCommand=convertTable(tablename,myCommand);
		}
		// 3: HEAD, 4: REC, 9: ENDTABLE
		if (myCommand.getCommandId()==3) {
			myCommand=convertHead(myCommand);
			
		} else if (myCommand.getCommandId()==4) {
			try {
				int cmdid=myCommand.getCommandId();
				FinalRecord r=((RecQtrBodyData)myCommand.getBodyData()).getRecord();
				// convertRecord returns null when a conversion function drops the record.
				myCommand=convertRecord(myCommand);
				//until not REC or not to remove
				boolean leftToProcess=false;
				// Drops consecutive null-converted records, counting each in the innermost table's
				// counter, until a kept REC or a non-REC command is current.
				while (myCommand==null && cmdid==4) {
					// take next command and update the counter
					{
						int last=commandStackTableRecordSkippings.getSize()-1;
						long skipped=commandStackTableRecordSkippings.getLong(last);
						skipped++;
						commandStackTableRecordSkippings.put(last,skipped);
					}
					qtrReader.nextCommand();
					updateCommandStack();
					
					myCommand=qtrReader.getCommand();
					cmdid=myCommand.getCommandId();
					if (myCommand.getCommandId()==4) {
						r=((RecQtrBodyData)myCommand.getBodyData()).getRecord();
						myCommand=convertRecord(myCommand);
					}
					leftToProcess=true;
				}
				if (leftToProcess) {
					// a nextCommand, but not pushing the command onto the stack	
					nextCommand(false);
					return getCommand();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				error(e.toString());	
			}	
		} else if (myCommand.getCommandId()==9) {
			{
				int last=commandStackTableRecordSkippings.getSize()-1;
				long skipped=commandStackTableRecordSkippings.getLong(last);
				// remove the counter of this table
				commandStackTableRecordSkippings.decSize();
				if (skipped>0) {
					// set recordcount decreased by numbers of skipped records
					myCommand=myCommand.setOption("RECCOUNT",
							myCommand.getLongOption("RECCOUNT")-skipped);
				}
			}			
		}
		addCommand2Stack();
		// CONVERSION commands are only stacked as rules, never returned; reading continues with
		// the next command.
		if (myCommand.getCommandId()==6) {
			nextCommand();
		}
		
		return getCommand();
	}
	
	public QtrCommandBindings getCommandBindings(int cmd) {
		if (cmd==6) {
			return new QtrCommandBindings(cmd,1,false,false,false);
		}
		return super.getCommandBindings(cmd);
	}

	/**
	 * Builds CONVERSION bodies itself; other ids go to the wrapped reader's logic.
	 */
	public QtrBodyData buildQtrBodyData(int cmd, Tokenizer tokenizer, Array commandStack) {
		if (cmd==6) {
			return new ConversionQtrBodyData(tokenizer);
		}
		return	super.buildQtrBodyData(cmd, tokenizer, commandStack);
	}

	public int getCommandId(String ident) {
		if (ident.equals("CONVERSION")) return 6;
		return super.getCommandId(ident);
	}

	/**
	 * returns the stack of Qtr commands.<br>
	 * The entries with a reliable Qtr are<br>
	 * <code>REC, HEAD, RECORDS, TABLE, REMOVEOLDDATA,</code><br>
	 * but also the <code>CONVERSION</code>-command can be found.
	 * @return the stack of QTR Commands
	 */
	public ReadOnlyArray getCommandStack() {
		return commandStack;
	}

	/**
	 * a Array of the conversions at a given Table at the
	 * Table's actual position
	 * @return Array of operationcodes and Parameters
	 */
	private FinalArray getConversionArrayAtTableCommand(String tablename) {
		// Uses whichever CONVERSION command is current on the stack, possibly the default one at
		// slot 0.
		QtrCommandData data=getCurrentCommand(6);
		if (data==null) return null;
		ConversionQtrBodyData conv=(ConversionQtrBodyData)data.getBodyData();
		if (Application.app.getBaseTabDefBlock(tablename)!=null) {
			tablename=Application.app.getBaseTabDefBlock(tablename).getTabDefinitionBlock().getName();
		}
		return conv.getCommandArray(tablename);
	}
	
	/**
	 * removes a trailing year underscore 'Y' number
	 * @param tablename original table name
	 * @return name with removed time character
	 */
	private String normalize(String tablename) {
		// Names with a table definition block map to that block's definition name; otherwise a
		// numeric "_Y" suffix of six characters is stripped, e.g. "SALES_Y0007" gives "SALES",
		// while "SALES_YABCD" and any name of six characters or fewer stay unchanged.
		BaseTabDefBlock btdb=Application.app.getBaseTabDefBlock(tablename);
		if (btdb==null) {
			if (tablename.length()<=6) return tablename;
			String year=tablename.substring(tablename.length()-6);
			if (!year.startsWith("_Y")) return tablename;
			year=year.substring(2);
			try {
				new Long(year);
			} catch (Throwable e) {
				return tablename;
			}
			return tablename.substring(0,tablename.length()-6);
		} else {
			return btdb.getTabDefinitionBlock().getName();
		}
	}

	private boolean hasNoTable(String tablename) {
		QtrCommandData data=getCurrentCommand(6);
		if (data==null) return false;
		ConversionQtrBodyData conv=(ConversionQtrBodyData)data.getBodyData();
		tablename=normalize(tablename);
		FinalArray convarr=conv.getCommandArray(tablename);
		if (convarr==null) return false;
		if (convarr.getSize()>0) {
			// 7: no table
			if (convarr.getInt(0)==7) {
				return true;
			}
		}
		return false;
	}

	private QtrCommandData convertTable(String tablename,QtrCommandData command) {
		String normalTable=normalize(tablename);

		FinalArray convarr=getConversionArrayAtTableCommand(normalTable);
		if (convarr==null) return command;
		// The array holds pairs of operation code and parameter, hence the step of two; only the
		// first rename (8) found is applied.
		for (int i=0;i<convarr.getSize();i+=2) {
			int cmd=convarr.getInt(i);
			// 8: rename
			if (cmd==8) {
				boolean yearly=!normalTable.equals(tablename);
				String newTableName=convarr.getString(i+1);
				Record newOptions=new Record(command.getOptions());
				if (yearly) {
					// Keeps the suffix of a year-suffixed table: renaming "SALES_Y0007" to "REV"
					// yields "REV_Y0007".
					newTableName=normalize(newTableName)+tablename.substring(normalTable.length());
				}
				newOptions.put("NAME",newTableName);
				return new QtrCommandData(
						command.getCommandBindings(),
						newOptions.makeFinal(),
						command.getBodyData());
				}
		}
		return command;
	}
	
	/** tests if a table is to be leaved out or not */
	private boolean tableToBeRemoved(String tablename) {
		return hasNoTable(tablename);
	}


	private QtrCommandData convertHead(QtrCommandData command) {
		FinalArray convarr=getCurrentConversionArray();
		if (convarr==null) return command;
		HeadQtrBodyData oldhead=(HeadQtrBodyData)command.getBodyData();
		return replaceBodyData(command,createNewFieldsAndTypes(convarr,oldhead));
	}

	/**
	 * Applies the same operation list as createNewRecord but only to names and types, so the
	 * converted HEAD matches the layout of converted records.
	 */
	private HeadQtrBodyData createNewFieldsAndTypes(FinalArray cmdArray,HeadQtrBodyData oldHead) {
		if (cmdArray==null) return oldHead;
		Array fields=new Array(oldHead.getNames());
		IntArray types=new IntArray(oldHead.getTypes());
		
		for (int i=0;i<cmdArray.getSize();i++) {
			int cmd=cmdArray.getInt(i);
			// Pre-increment consumes the parameter of the pair, so the loop's own increment moves
			// to the next operation code.
			Object params=cmdArray.get(++i);
			int pos=-1;
			switch (cmd) {
			case 1:
				// length only affects the record values
				break;
			case 2:
				ConversionQtrBodyData.RemoveParams
				removeParams=(ConversionQtrBodyData.RemoveParams)params;
				pos=fields.find(removeParams.id);
				if (pos==-1) {
					error("Field "+removeParams.id+" doesn't exist");
				}
				fields.remove(pos);
				types.remove(pos);
				break;
			case 3:
				ConversionQtrBodyData.TypeParams
				typeParams=(ConversionQtrBodyData.TypeParams)params;
				pos=fields.find(typeParams.id);
				types.put(pos,typeParams.type);
				break;
			case 4:
				ConversionQtrBodyData.AddParams
				addParams=(ConversionQtrBodyData.AddParams)params;
				fields.add(addParams.id);
				types.add(addParams.type);
				break;
			case 5:
				// nothing to do
				break;
			default:
			}
		}
		return new HeadQtrBodyData(fields.makeFinal(),types);
	}


	private QtrCommandData convertRecord(QtrCommandData command) {
		FinalArray convarr=getCurrentConversionArray();
		if (convarr==null) return command;
		// The unconverted HEAD from the wrapped reader describes the incoming record's layout,
		// which the operations then edit step by step; the converted HEAD from this stack is
		// attached to the result.
		HeadQtrBodyData oldHeadbody=(HeadQtrBodyData)
				qtrReader.getCurrentCommand(3).getBodyData();
		QtrCommandData newHeadbody=getCurrentCommand(3);
		FinalRecord rec=((RecQtrBodyData)command.getBodyData()).getRecord();
		FinalRecord nr=createNewRecord(convarr,oldHeadbody,rec);
		if (nr==null) return null;
		RecQtrBodyData newRec=new RecQtrBodyData(nr,newHeadbody);
		return replaceBodyData(command,newRec);
	}

	private FinalRecord createNewRecord(FinalArray cmdArray,HeadQtrBodyData oldHead,FinalRecord oldRecord) {
		if (cmdArray==null) return oldRecord;

		// fields and types are working copies changed alongside the record, so later operations
		// see the layout left by earlier ones.
		Record record=new Record(oldRecord);
		Array fields=new Array(oldHead.getNames());
		IntArray types=new IntArray(oldHead.getTypes());
		Record temps=new Record();
		QtrConversionEvaluator evaluator=new QtrConversionEvaluator();
		for (int i=0;i<cmdArray.getSize();i++) {
			// set evaluator
			evaluator.setRecord(record);
			evaluator.setTemps(temps);
			// read the next cmd
			int cmd=cmdArray.getInt(i);
			Object params=cmdArray.get(++i);
			int pos=-1;
			switch (cmd) {
			case 1:
				ConversionQtrBodyData.LengthParams
				lengthParams=(ConversionQtrBodyData.LengthParams)params;
				pos=fields.find(lengthParams.id);
				if (types.get(pos)==ConfigTableFieldTYPE.TYPE_STRING) {
					String value=record.getString(lengthParams.id);
					// Longer strings are cut to len characters, e.g. "ABCDEFG" with len 4 becomes
					// "ABCD"; shorter ones stay untouched.
					if (value.length()>lengthParams.len) {
						record.put(lengthParams.id,
								value.substring(0,lengthParams.len));
					}
				} else {
					error("Field "+lengthParams.id+" isn't a STRING");
				}
				break;
			case 2:
				ConversionQtrBodyData.RemoveParams
				removeParams=(ConversionQtrBodyData.RemoveParams)params;
				pos=fields.find(removeParams.id);
				if (pos==-1) {
					error("Field "+removeParams.id+" doesn't exist");
				}
				fields.remove(pos);
				types.remove(pos);
				record.removeField(removeParams.id);
				break;
			case 3:
				ConversionQtrBodyData.TypeParams
				typeParams=(ConversionQtrBodyData.TypeParams)params;
				pos=fields.find(typeParams.id);
				types.put(pos,typeParams.type);
				break;
			case 4:
				ConversionQtrBodyData.AddParams
				addParams=(ConversionQtrBodyData.AddParams)params;
				fields.add(addParams.id);
				types.add(addParams.type);
				record.addField(addParams.id);
				if (addParams.type==ConfigTableFieldTYPE.TYPE_STRING) {
					record.put(addParams.id,"");
				}
				break;
			case 5:
				ConversionQtrBodyData.LetParams
				letParams=(ConversionQtrBodyData.LetParams)params;
				Object result=letParams.tree.evalTree(evaluator);
				if (result instanceof AutFunObject) {
				    result=((AutFunObject)result).getObjectForParam();
				}
				record.put(letParams.id,result);
				break;
			case 6:
				ConversionQtrBodyData.TempParams
				tempParams=(ConversionQtrBodyData.TempParams)params;
				// Temporaries live only for this record and are visible to later expressions
				// through the evaluator, not stored in the record.
				temps.put(tempParams.id,tempParams.tree.evalTree(evaluator));
				break;
			case 9:
				ConversionQtrBodyData.ConversionFuncParams
				cfParams=(ConversionQtrBodyData.ConversionFuncParams)params;
				FinalArray trees=cfParams.args;
				// Read from this reader's stack, so a renamed table passes its new name.
				String tableName=getCurrentTableName();
				Object[] args=new Object[trees.getSize()];
				Class[] funcTypes=new Class[trees.getSize()];
				try {
					for (int j=0;j<trees.getSize();j++) {
						AutFunTree tree=(AutFunTree)trees.get(j);
						Object obj;
						{
							obj=tree.evalTree(evaluator);
							if (obj instanceof AutFunObject) {
							    obj=((AutFunObject)obj).getObjectForParam();
							}
						}
						args[j]=obj;
						// getDeclaredMethod matches parameter types exactly, so each argument's
						// runtime class, or Object for null, must equal the declared parameter
						// type of convert in the function class itself.
						if (obj==null) {
							funcTypes[j]=Class.forName("java.lang.Object");
						} else {
							funcTypes[j]=obj.getClass();
						}
					}
					Class funcClass=Basic.getClassInstance(cfParams.funcName);	
					Class[] classes={
							Class.forName("java.lang.String"),
							Class.forName("qline.basics.FinalRecord"),
							Class.forName("qline.basics.ReadOnlyArray"),
							Class.forName("qline.basics.ReadOnlyIntArray"),
							Class.forName("qline.basics.ProcessCommunicator"),
					};
					// The function class needs a public constructor taking table name, current
					// record, field names, field types and process communicator, in that order.
					Constructor constr=funcClass.getConstructor(classes);
					Object funcObj=constr.newInstance(new Object[] {
							tableName,
							record.makeFinal(),
							fields,
							types,
							eInfo.getProcessCommunicator()
							});
					Method meth=funcClass.getDeclaredMethod("convert",funcTypes);
					FinalRecord nrec=(FinalRecord)meth.invoke(funcObj,args);
					// null is a legal return value
					if (nrec==null) return null;
					// otherwise transfer changes
					record=new Record(nrec);
				} catch (Throwable e) {
					// A failed function is reported and the record keeps its state from before
					// this operation.
					e.printStackTrace();
					Basic.error(e.getMessage());
				}
			}
		}
		return record.makeFinal();
	}
	
	private QtrCommandData replaceBodyData(QtrCommandData command,QtrBodyData body) {
		return new QtrCommandData(command.getCommandBindings(),command.getOptions(),body);
	}
	
	private FinalArray getCurrentConversionArray() {
		QtrCommandData data=getCurrentCommand(6);
		if (data==null) return null;
		ConversionQtrBodyData conv=(ConversionQtrBodyData)data.getBodyData();
		// Rules are keyed by the original table name from the wrapped reader, before any rename,
		// normalized and mapped to its definition name.
		String tableName=normalize(qtrReader.getCurrentCommand(2).getStringOption("NAME"));
		if (Application.app.getBaseTabDefBlock(tableName)!=null) {
			tableName=Application.app.getBaseTabDefBlock(tableName).getTabDefinitionBlock().getName();
		}
		return conv.getCommandArray(tableName);
	}
	
	private String getCurrentTableName() {
		QtrCommandData tabledata=
				       getCurrentCommand(2);
		return tabledata.getStringOption("NAME");
	}
	/**
	 * Adjusts the size of the stack to the one of <code>qtrReader</code>
	 * plus the entries added by this reader.
	 */
	private void updateCommandStack() {
		// Shrinks or grows the stack to follow the wrapped reader; entries beyond it are removed
		// when tables or blocks close.
		int size=qtrReader.getCommandStack().getSize();
		commandStack.setSize(size+delta);
	}

	private void addCommand2Stack() {
		// Takes the position the wrapped reader gives this command id and stores the converted
		// command there, shifted by delta.
		int pos=qtrReader.searchCmd(getCommand().getCommandId(),false);
		if (pos==-1) return;
		commandStack.put(pos+delta,myCommand);
		// if a table is found, a new counter for skipped records is created
		if (myCommand.getCommandId()==2) {
			commandStackTableRecordSkippings.add(new Long(0));
		}
	}

	/**
	 * runs the functions
	 */
	public void runFinalization() {
		// The wrapped reader finalizes first; afterwards the final functions of the current
		// conversion run.
		qtrReader.runFinalization();
		// run the final statements
		QtrCommandData data=getCurrentCommand(6);
		if (data==null) return;
		FinalArray functions=((ConversionQtrBodyData)data.getBodyData()).getFinalFunctions();
		runFinalFunctions(functions);	
	}
	
	public void setEnvironmentInfo(EnvironmentInfo eInfo) {
		this.eInfo=eInfo;
	}
	
	private void activateFinalFunc(String tableName) {
		QtrCommandData data=getCurrentCommand(6);
		if (data==null) return;
		FinalArray functions=((ConversionQtrBodyData)data.getBodyData()).getFinalFunctions();
		if (functions==null) return;

		tableName=normalize(tableName);
		for (int i=0;i<functions.getSize();i++) {
			QtrFunctionInfo qfi=(QtrFunctionInfo)functions.get(i);
			// Each function decides from the normalized table name whether it becomes active; only
			// active ones run in runFinalFunctions.
			qfi.baseActive(tableName);
		}		
}
	
	private void runFinalFunctions(FinalArray functions) {
		if (functions==null) return;
		for (int i=0;i<functions.getSize();i++) {
			QtrFunctionInfo qfi=(QtrFunctionInfo)functions.get(i);
			if (!qfi.isActive()) continue;
			String funcName=qfi.getName();
			ReadOnlyRecord arguments=qfi.getArguments();
			// Functions without arguments get an empty record rather than null.
			if (arguments==null) arguments=FinalRecord.ZERO;
			// The named class is instantiated and must implement QtrFunction, else the cast fails.
			Object obj=Basic.getObjectInstance(funcName);
			QtrFunction qtrFunc=(QtrFunction)obj;
			qtrFunc.run(eInfo.getProcessCommunicator(),eInfo.getTransaction(),arguments.makeFinal());
		}
	}

}
