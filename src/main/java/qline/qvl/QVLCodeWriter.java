/*
 * Emits bytecode for the QVL virtual machine into a growable int array. Opcodes are either VM_
 * constants or ConfigExpressionTree operator codes, and their operands follow them inline.
 * Constants go into a separate array, and the code holds their indexes. Forward jumps are written
 * with a placeholder operand whose position is returned so it can be patched later, and calls to
 * script functions are recorded as (function id, operand position) pairs that fillFuncJumps
 * patches once addFuncAddr has registered every function's start. When debugging is on, the writer
 * also records which code offset each source line starts at. The result can be written to a file
 * by generateFile or listed as text by dissassemble.
 */
package qline.qvl;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.HashTable;
import qline.basics.IntArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.OutputStream;
import qline.io.Writer;
import qline.config.ConfigExpressionTree;

public class QVLCodeWriter
{
	public final static int VM_IFJMP=10000;
	public final static int VM_JMP=10001;
	public final static int VM_PUSH=10002;
	public final static int VM_POP=10003;
	public final static int VM_POP_R0_BASE=10004;
	public final static int VM_PUSH_R0_BASE=10005;
	public final static int VM_PUSHCONST=10006;
	public final static int VM_MOVESTACK=10007;
	public final static int VM_PUSH_R0=10008;
	public final static int VM_LOAD_R0=10009;
	public final static int VM_RETURN=10010;
	public final static int VM_CONSTRUCT=10011;
	public final static int VM_METHODCALL=10012;
	public final static int VM_EXIT=10013;
	public final static int VM_LOAD_ENTRYARG=10014;
	public final static int VM_CAST=10015;
	public final static int VM_S0ENTRY=10016;
	public final static int VM_S0EXIT=10017;
	
	
	private IntArray codearray;

	/**
	 * Constant pool; code refers to an entry by the index that add returned.
	 */
	private Array consts;

	private Array funcjumps; /* list of (funcid, offset) call sites to be filled from funcadresses */
	private HashTable funcadresses; /* funcid->function code offset */

	/**
	 * Counter of stack slots allocated in the current frame, managed by the compiler through the
	 * stackseg methods.
	 */
	private int stackseg;

	private QVLBuilderParams params;
	
	private String lastLine=null;
	/**
	 * These arrays are parallel: entry k pairs a code offset with the source line description that
	 * starts there. Both are null when debugging is off, and every debug method checks for that.
	 */
	private IntArray debug_pcArray=null;
	private Array debug_lineDesc=null;
	
	public final static int VERSION=1;
	
	public QVLCodeWriter(QVLBuilderParams params, boolean withdebug)
	{
	    this.params=params;
		codearray=new IntArray();
		consts=new Array();
    	funcjumps=new Array();
    	funcadresses=new HashTable();

    	if (withdebug)
    	{
    	 	debug_lineDesc=new Array();
   	 		debug_pcArray=new IntArray();
   	 	}
	}
	
	private void writeInt(int x)
	{
		codearray.add(x);
	}
	
	private void writeConst(Object obj)
	{
		// Stores the object in the pool and writes its pool index as the operand.
		writeInt(consts.add(obj));
	}
	
	private void checkrange(int ofset)
	{
		if (!codearray.isIndexCorrect(ofset))
		    error("ofset out of code range:"+ofset+" code size:"+getCurrentOffset());
	}
	
	private int readInt(int ofset)
	{
		checkrange(ofset);
		return codearray.get(ofset);
	}
	
	private boolean isjmpCommand(int ofset)
	{
		int code=readInt(ofset);
		
		if (code==VM_IFJMP || code==VM_JMP)
		    return true;
			
		return false;
	}
	
	private void error(String msg)
	{
		throw new QVLCompilerException(msg);
	}
	
	/**
	 * @return adress of the integer that has to be filled later with the command's address value
     */
    public int writeAdressCommand(int command, int offset)
    {
    	writeInt(command);
    	// The operand slot is the position right after the opcode; writeAdressCommand returns it
    	// for fillCommandOffset.
    	int ofs=getCurrentOffset();
    	writeInt(offset);
    	return ofs;
    }
    
    public void fillCommandOffset(int atpos,int jmpofs)
    {
    	checkrange(atpos);
    	
    	// Position 0 always holds the first opcode, never an operand, so it cannot be a slot to
    	// patch.
    	if (atpos==0)
    	    error("not a command to fill:"+atpos);
    	
    	codearray.put(atpos,jmpofs);
    }
    
    public void fillConstOffset(int atpos, Object what)
    {
    	checkrange(atpos);
    	
    	if (atpos==0)
    	    error("not a command to fill:"+atpos);

    	// Replaces the pool entry that the slot refers to, not the slot itself, so every
    	// instruction sharing that index sees the new value.
    	consts.put(codearray.get(atpos),what);
    }
    
    public void writeOperCommand(int oper)
    {
    	writeInt(oper);
    }
    
    public int getCurrentOffset()
    {
    	return codearray.getSize();
    }
    
    /**
	 * @return adress of the written constant index (usefull when you need to set the constant again)
     */
    public int writePushConst(int oper, Object obj)
    {
    	// Layout is opcode, operator code giving the constant's kind, then pool index, and the
    	// returned offset points at that index.
    	writeInt(VM_PUSHCONST);
    	writeInt(oper);
    	writeConst(obj);
    	return getCurrentOffset()-1;
    }
    
    /**
	 * Writes push code on current position
	 * @return write offset (usefull for changing offset values of pushed register
     */
    public int writePushVariable(Pair p)
    {
    	return writePushVariable(((Boolean)p.getLeft()).booleanValue(),p.getRightInt());
    }
    
    public int writePushVariable(boolean islocal, int offset)
    {
    	// Local variables are addressed relative to the frame base and globals by absolute slot.
    	if (islocal)
    	    writeInt(VM_PUSH_R0_BASE);
    	else
    	    writeInt(VM_PUSH);
    	
    	writeInt(offset);
    	return getCurrentOffset()-1;
    }
    
    /**
	 * @return adress of executed pop command
     */
    public int writePopVariable(Pair p)
    {
    	return writePopVariable(((Boolean)p.getLeft()).booleanValue(),p.getRightInt());
    }
    
    public int writePopVariable(boolean islocal, int offset)
    {
    	if (islocal)
    	    writeInt(VM_POP_R0_BASE);
    	else
    	    writeInt(VM_POP);
    	
    	writeInt(offset);
    	return getCurrentOffset()-1;
    }

    public int writePushIntConst(int val)
    {
    	return writePushConst(ConfigExpressionTree.TREE_OPERATOR_INT,new Integer(val));
    }

    public void writeTypeCastCheck(int type)
    {
	String name=params.getTypeName(type);
	
    	writeInt(VM_CAST);
    	// The operand is a pool index of the type name, not the type code.
    	writeConst(name);
    }
    
    public void addFuncJump(int func_id, int ofset)
    {
   		funcjumps.add(new Pair(func_id,ofset));
    }
    
    public void addFuncAddr(int func_id, int addr)
    {
   		// Keys are the decimal text of the id; fillFuncJumps builds the same text to look them up.
   		funcadresses.put(""+func_id,addr);
    }
    
    /**
     * Call only after every called function has had addFuncAddr, e.g. addFuncJump(3,57) with
     * addFuncAddr(3,120) sets code[57] to 120.
     */
    public void fillFuncJumps()
    {
		int i;
    	for (i=0;i<funcjumps.getSize();i++)
    	{
    	    Pair p=(Pair) funcjumps.get(i);
    	    
    	    int addr=funcadresses.getInt(""+p.getLeftInt());
    	    fillCommandOffset(p.getRightInt(), addr);
    	}
    }
    
	public void resetStackseg()
	{
		stackseg=0;
    }
    
    public int getStackseg()
	{
	    return stackseg;
    }
   
    public int incStackseg()
    {
    	stackseg++;
    	// Returns the new count, e.g. resetStackseg then incStackseg() gives 1, and incStackseg(3)
    	// then gives 4.
    	return stackseg;
    }
    
    public int incStackseg(int count)
    {
    	stackseg+=count;
    	return stackseg;
    }
    
    public void setStackseg(int size)
    {
    	stackseg=size;
    }
    
    public Pair getinitValue(int type)
    {
    	// Returns the same opcode with a null value whatever the type.
    	return new Pair(new Integer(VM_POP_R0_BASE),null);
    }

    public void writeMethodCall(int class_type, String method_key)
    {
    	writeInt(VM_METHODCALL);
    	
    	QVLExternalMethod extm=params.getExternalObject(class_type).getMethod(method_key);
    	
    	// The argument count is derived from the method key, and the VM gets the Java method name
    	// through the pool.
    	int argc=QVLBuilderParams.getFuncCount(method_key);
    	writeInt(argc);
    	writeConst(extm.getJavaName());
    }
    
    
    public void writeConstructor(int type_code, String name)
    {
    	writeInt(VM_CONSTRUCT);

	// The class name is taken from the constructor key and translated to a Java type name, and
	// that name goes into the pool.
	String jname=params.getJavaTypeTranslation(QVLBuilderParams.getFuncName(name));
	
    	int argc=QVLBuilderParams.getFuncCount(name);
    	writeInt(argc);

    	writeConst(jname);
    }
    
    public void writeStackSizeChange(int offset)
    {
    	writeInt(VM_MOVESTACK);
    	
    	writeInt(offset);
    }
    
    public void generateReturnCode()
	{
		writeInt(VM_RETURN);
	}
    
    public void writeLoadEntryArg()
    {
		writeInt(VM_LOAD_ENTRYARG);
    }
    
    public void writeExit()
    {
		writeInt(VM_EXIT);
    }
    
    public static void dissassemble(Writer wr, IntArray codearray, Array consts, Pair debuginfo)
    {
    	int i=0;
	    while(true)
	    {
		// Each case advances i by its instruction length (opcode plus inline operands), so the
		// listing stays aligned only if every opcode's length here matches what the writers emit.
		if (i>=codearray.getSize()) break;
		int cmd=codearray.get(i);
		switch (cmd)
		{
		     case VM_S0ENTRY:
		     case VM_LOAD_R0:
		     case VM_JMP: case VM_IFJMP: case VM_PUSH: case VM_POP: case VM_POP_R0_BASE: case VM_PUSH_R0_BASE:
		     {
			dissass_writeCommand(i,wr,cmd);
			wr.writeln(""+codearray.get(i+1));
			i+=2;
			break;
		     }
		     
		     case VM_METHODCALL:
		     // Operand order is argument count, then pool index of the Java name.
		     case VM_CONSTRUCT:
		     {
			dissass_writeCommand(i,wr,cmd);
			wr.writeln(consts.get(codearray.get(i+2))+" count:"+codearray.get(i+1));
			i+=3;
			break;
		     }

		     case VM_PUSHCONST:
		     {
			dissass_writeCommand(i,wr,cmd);
			wr.writeln(""+consts.get(codearray.get(i+2)));
			i+=3;
			break;
		     }
		     
		     case VM_MOVESTACK:
		     {
			dissass_writeCommand(i,wr,cmd);
			wr.writeln(""+codearray.get(i+1));
			i+=2;
			break;
		     }

		     case VM_CAST:
		     {
			dissass_writeCommand(i,wr,cmd);
			wr.writeln(""+consts.get(codearray.get(i+1)));
			i+=2;
			break;
		     }

		     // Covers operator codes and the opcodes without operands, which are one int long.
		     default:
		     {
			dissass_writeCommand(i,wr,cmd);
			wr.writeln();
			i++;
			break;
		     	}
		   }
	    	}
	    	
	    	if (debuginfo==null)
	        	return;
	        
	    	i=0;
	    	wr.writeln("<-------DEBUG INFO---------->");
	        IntArray pcArr=(IntArray)debuginfo.getLeft();
	        ReadOnlyArray lineArr=debuginfo.getRightArray();
	        
	        while (i<pcArr.getSize())
	        {
	        	// Offsets are zero-padded to six digits, e.g. 42 prints as 000042.
	        	wr.writeln(Basic.makeFullZeroNumber(pcArr.get(i),6)+"--->"+lineArr.get(i));
	        	i++;
	        }
	}
	
    public void dissassemble(Writer wri)
    {
    	Pair p=null;
    	if (debug_pcArray!=null)
    	    p=new Pair(debug_pcArray,debug_lineDesc);
    	    
    	dissassemble(wri,codearray,consts,p);
    }
    
    private static void dissass_writeCommand(int i, Writer wr, int cmd)
    {
    	String s="???";

    		// Codes with no case here print as "???".
    		switch (cmd)
    		{
    		 case ConfigExpressionTree.TREE_OPERATOR_NEG: 		{s="NEG";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_MUL: 		{s="MUL";break;}
     		 case ConfigExpressionTree.TREE_OPERATOR_DIV: 		{s="DIV";break;}
     		 case ConfigExpressionTree.TREE_OPERATOR_ADD: 		{s="ADD";break;}
     		 case ConfigExpressionTree.TREE_OPERATOR_SUB: 		{s="SUB";break;}
     		 case ConfigExpressionTree.TREE_OPERATOR_NOT: 		{s="NOT";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_AND: 		{s="AND";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_OR: 		{s="OR";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_EQU: 		{s="EQU";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_NEQU: 		{s="NEQU";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_LT: 		{s="LT";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_GT: 		{s="GT";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_LEQU: 		{s="LEQU";break;}
    		 case ConfigExpressionTree.TREE_OPERATOR_GEQU: 		{s="GEQU";break;}

    		 case VM_IFJMP: 		{s="IFJMP";break;}
    		 case VM_JMP: 			{s="JMP";break;}
    		 case VM_PUSH: 			{s="PUSH";break;}
    		 case VM_POP: 			{s="POP";break;}
    		 case VM_POP_R0_BASE: 	{s="POP_R0_BASE";break;}
    		 case VM_PUSH_R0_BASE: 	{s="PUSH_R0_BASE";break;}
    		 case VM_PUSHCONST: 	{s="PUSH_CONST";break;}
    		 case VM_MOVESTACK: 	{s="MOVESTACK";break;}
    		 case VM_PUSH_R0: 		{s="PUSH_R0";break;}
    		 case VM_LOAD_R0: 		{s="LOAD_R0";break;}
    		 case VM_RETURN: 		{s="RETURN";break;}
    		 case VM_CONSTRUCT: 	{s="CONSTRUCT";break;}
    		 case VM_METHODCALL:	{s="METHODCALL";break;}
    		 case VM_EXIT:			{s="EXIT";break;}
    		 case VM_LOAD_ENTRYARG:	{s="LOAD_ENTRYARG";break;}
    		 case VM_CAST:			{s="CAST";break;}
    		 case VM_S0ENTRY:		{s="S0ENTRY";break;}
    		 case VM_S0EXIT:		{s="S0EXIT";break;}
    		}
    		
    		StringUtil su=new StringUtil(s);
    		s=su.justifyLeftToLength(15);
    		
    		// Prints the position padded to 5 columns and the name padded to 15, and the caller
    		// writes the operands after them.
    		StringUtil su2=new StringUtil(i+"");
    		String si=su2.justifyLeftToLength(5);
    		
    		wr.writeString(si);
    		wr.writeString(s);
    }

    public static int getCheckSum(IntArray codeArray, Array consts, Date d)
    {
        return 0;
    }
    
    /**
	 * Generates QVM compatible code file.
     */
    public void generateFile(String filename)
    {
    	File f=new File(filename);
    	// The old file is removed first, so the new file is written from scratch.
    	f.delete();
    	OutputStream out=new BufferedOutputStream(f.openOutputStream(false));
    	try {
    	// Header: format version, day number of the current date, checksum, then the code length
    	// and each code int.
    	out.writeInt(VERSION);
    	out.writeLong(Date.getCurrent().getDayNumber());
    	out.writeLong(getCheckSum(codearray,consts,Date.getCurrent()));
    	out.writeInt(codearray.getSize());
    	int i;
    	for (i=0;i<codearray.getSize();i++)
    	{
    	    out.writeInt(codearray.get(i));
    	}
    	
    	out.writeInt(consts.getSize());
    	for (i=0;i<consts.getSize();i++)
    	{
    	    Object obj=consts.get(i);
    	    // Each constant is written as a type tag followed by its value: -1 null, 1 boolean as
    	    // 0 or 1, 2 Integer or Long as int, 3 Double as its raw long bits, 4 String as its
    	    // length then each char.
    	    if (obj==null)
   	    		out.writeInt(-1);
   	    	else if (obj instanceof Boolean)
   	    	{
   	    	  out.writeInt(1);
   	    	  out.writeInt(((Boolean)obj).booleanValue()?1:0);
   	    	}
   	    	else if (obj instanceof Integer || obj instanceof Long)
   	    	{
   	    	  out.writeInt(2);
   	    	  out.writeInt(((Number)obj).intValue());
   	    	}
   	    	else if (obj instanceof Double || obj instanceof Long)
   	    	{
   	    	  out.writeInt(3);
				long doubleBits = Double.doubleToLongBits(((Double) obj).doubleValue());
				out.writeLong(doubleBits);
			}
   	    	else if (obj instanceof String)
   	    	{
   	    	  out.writeInt(4);
   	    	  out.writeInt(((String)obj).length());
			String s = obj.toString();
			for (int j = 0; j < s.length(); j++)
				out.writeChar(s.charAt(j));
			}
			else
	    		Basic.error("Unknown consts object:"+obj);
			}
			// A 1 or 0 flag tells a reader whether the debug table follows.
			if(debug_pcArray!=null)
				out.writeInt(1);
			else
				out.writeInt(0);
				
			if (debug_pcArray!=null)
			{
				out.writeInt(debug_pcArray.getSize());
				for (i=0;i<debug_pcArray.getSize();i++)
				{
					out.writeInt(debug_pcArray.get(i));
	
					// Each line description must be integer text, possibly with surrounding
					// spaces; anything else throws NumberFormatException.
					Integer bint=new Integer(debug_lineDesc.getString(i).trim()) ;
					out.writeInt(bint);
				}
			}

    	} finally {
    		out.close();
    	}
    }
    
    public void setLineDesc(String lineDesc)
    {
    	if (debug_pcArray==null)
    	    return;
    	
    	if (lineDesc==null) 
    		return;

    	// Only a change of line adds an entry, so the calls "12", "12", "13" give two entries.
    	// Each entry gets the current code size, which is the offset of the next instruction.
    	if (lastLine==null || !lastLine.equals(lineDesc))
    	{
    	    lastLine=lineDesc;
    	    debug_pcArray.add(codearray.getSize());
    	    debug_lineDesc.add(lineDesc);
    	}
    }
    
    public void writeLoadR0(int offset)
    {
	writeOperCommand(VM_LOAD_R0);
	writeInt(offset);
    }

}
