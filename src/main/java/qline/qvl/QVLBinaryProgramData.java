package qline.qvl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunDate;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.AutFunTime;
import qline.basics.FinalArray;
import qline.config.ConfigExpressionTree;

/**
 * One level of a running QVL program: program counter, frame base register R0, the stack and the
 * afterbreak sections entered so far. It executes the code written by QVLCodeWriter.
 *
 * Frame layout of a call: return address, caller's R0, the arguments (R0 points at the first),
 * then the locals. Globals lie at the bottom of the stack, below main's frame.
 */
class QVLBinaryProgramData {

	private QVLBinaryProgram program;
	private FinalArray entryArgs;
	private Array stack=new Array();
	private int pc=0;
	private int r0=0;
	/**
	 * BreakDescriptors of the afterbreak sections entered and not yet left, innermost last.
	 */
	private Array breaks=new Array();

	QVLBinaryProgramData(QVLBinaryProgram program, FinalArray entryArgs) {
		this.program=program;
		this.entryArgs=entryArgs;
	}

	/**
	 * Runs until the program exits or stops. Returns the QVMStopException status: 1 finished,
	 * 2 halted, 3 page break. On a page break pc stays at the breaking command, so the next run
	 * executes it again. Any other failure is thrown as QVMRunTimeException with the QVL trace.
	 */
	int run() {
		try{
			while(execute());
			return QVMStopException.PROGRAM_STOP_FINISHED;
		}catch(QVMStopException e){
			return e.getStatus();
		}catch(QVMRunTimeException e){
			throw e;
		}catch(Throwable e){
			throw new QVMRunTimeException(e,getTrace());
		}
	}

	/**
	 * Executes the command at pc. Returns false at VM_EXIT, leaving pc on it.
	 */
	private boolean execute() {
		int cmd=program.getCommand(pc);
		switch(cmd){
		case QVLCodeWriter.VM_IFJMP:
			if(((AutFunBool)pop()).booleanValue())
				pc=program.getInt(pc+1);
			else
				pc+=2;
			break;
		case QVLCodeWriter.VM_JMP:
			pc=program.getInt(pc+1);
			break;
		case QVLCodeWriter.VM_PUSH:
			push(stack.get(program.getInt(pc+1)));
			pc+=2;
			break;
		case QVLCodeWriter.VM_POP:{
			Object obj=pop();
			stack.put(program.getInt(pc+1),obj);
			pc+=2;
			break;
		}
		case QVLCodeWriter.VM_POP_R0_BASE:{
			Object obj=pop();
			stack.put(r0+program.getInt(pc+1),obj);
			pc+=2;
			break;
		}
		case QVLCodeWriter.VM_PUSH_R0_BASE:
			push(stack.get(r0+program.getInt(pc+1)));
			pc+=2;
			break;
		case QVLCodeWriter.VM_PUSHCONST:
			// The middle operand is the expression node type; only the constant is needed.
			push(program.getConst(program.getInt(pc+2)));
			pc+=3;
			break;
		case QVLCodeWriter.VM_MOVESTACK:
			stack.setSize(stack.getSize()+program.getInt(pc+1));
			pc+=2;
			break;
		case QVLCodeWriter.VM_PUSH_R0:
			push(new AutFunLong(r0));
			pc++;
			break;
		case QVLCodeWriter.VM_LOAD_R0:
			// The operand is minus the argument count, so R0 points at the first argument.
			r0=stack.getSize()+program.getInt(pc+1);
			pc+=2;
			break;
		case QVLCodeWriter.VM_RETURN:{
			Object result=pop();
			// Sections entered in the frame being left are left with it.
			while(breaks.getSize()>0&&getLastBreakDescriptor().getStackSize()>=r0)
				breaks.decSize();
			stack.setSize(r0);
			r0=((Number)pop()).intValue();
			pc=((Number)pop()).intValue();
			push(result);
			break;
		}
		case QVLCodeWriter.VM_CONSTRUCT:
			construct(program.getInt(pc+1),program.getConst(program.getInt(pc+2)).toString());
			break;
		case QVLCodeWriter.VM_METHODCALL:
			callMethod(program.getInt(pc+1),program.getConst(program.getInt(pc+2)).toString());
			break;
		case QVLCodeWriter.VM_EXIT:
			return false;
		case QVLCodeWriter.VM_LOAD_ENTRYARG:
			for(int i=0;i<entryArgs.getSize();i++)
				push(entryArgs.get(i));
			pc++;
			break;
		case QVLCodeWriter.VM_CAST:
			checkCast(program.getConst(program.getInt(pc+1)).toString());
			pc+=2;
			break;
		case QVLCodeWriter.VM_S0ENTRY:
			breaks.add(new BreakDescriptor(program.getInt(pc+1),r0,stack.getSize()));
			pc+=2;
			break;
		case QVLCodeWriter.VM_S0EXIT:
			breaks.decSize();
			pc++;
			break;
		default:
			executeOperator(cmd);
			pc++;
			break;
		}
		return true;
	}

	/**
	 * Expression operators, with the codes of ConfigExpressionTree. They work on AutFunObjects as
	 * QVLCheckerObject types them: equality through isequal, ordering through greater.
	 */
	private void executeOperator(int oper) {
		switch(oper){
		case ConfigExpressionTree.TREE_OPERATOR_NEG:
			push(popAutFun().negate());
			return;
		case ConfigExpressionTree.TREE_OPERATOR_NOT:
			push(popAutFun().not());
			return;
		}
		AutFunObject right=popAutFun();
		AutFunObject left=popAutFun();
		switch(oper){
		case ConfigExpressionTree.TREE_OPERATOR_MUL: push(left.multiply(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_DIV: push(left.divide(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_ADD: push(left.add(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_SUB: push(left.subtract(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_AND: push(left.and(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_OR: push(left.or(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_EQU: push(left.isequal(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_NEQU: push(left.isequal(right).not()); break;
		case ConfigExpressionTree.TREE_OPERATOR_LT: push(right.greater(left)); break;
		case ConfigExpressionTree.TREE_OPERATOR_GT: push(left.greater(right)); break;
		case ConfigExpressionTree.TREE_OPERATOR_LEQU: push(left.greater(right).not()); break;
		case ConfigExpressionTree.TREE_OPERATOR_GEQU: push(right.greater(left).not()); break;
		default:
			throw new RuntimeException("Unknown QVM command:"+oper+" at:"+pc);
		}
	}

	/**
	 * The arguments lie on the stack in order, the last one on top.
	 */
	private void construct(int argc, String classname) {
		Object[] args=getArgs(argc,0);
		Constructor[] constructors;
		try{
			constructors=Class.forName(classname).getDeclaredConstructors();
		}catch(ClassNotFoundException e){
			throw new RuntimeException("QVM: class not found:"+classname);
		}
		for(int i=0;i<constructors.length;i++){
			if(fits(constructors[i].getParameterTypes(),args)){
				Object obj=invoke(constructors[i],null,args,argc);
				stack.setSize(stack.getSize()-argc);
				push(obj);
				pc+=3;
				return;
			}
		}
		throw new RuntimeException("QVM: no constructor of "+classname+" with "+argc+" arguments");
	}

	/**
	 * The receiver lies on top of the stack, its arguments in order below it. The method is
	 * looked up by its Java name and argument count in the receiver's class and its superclasses.
	 * A void method leaves null as its value.
	 */
	private void callMethod(int argc, String javaname) {
		Object receiver=stack.get(stack.getSize()-1);
		Object[] args=getArgs(argc,1);
		if(receiver==null)
			throw new NullPointerException("QVM: method "+javaname+" called on null");
		for(Class c=receiver.getClass();c!=null;c=c.getSuperclass()){
			Method[] methods=c.getDeclaredMethods();
			for(int i=0;i<methods.length;i++){
				if(methods[i].getName().equals(javaname)&&fits(methods[i].getParameterTypes(),args)){
					Object obj=invoke(methods[i],receiver,args,argc+1);
					stack.setSize(stack.getSize()-argc-1);
					push(obj);
					pc+=3;
					return;
				}
			}
		}
		throw new RuntimeException("QVM: no method "+javaname+" with "+argc+" arguments in "+receiver.getClass().getName());
	}

	/**
	 * A stop thrown inside the call is passed on. After a page break the stack and pc are left as
	 * they were, so the call is made again when the program goes on. After a halt the value has
	 * been taken over by the caller of the VM, so the call counts as done and leaves null.
	 */
	private Object invoke(Object member, Object receiver, Object[] args, int stackArgs) {
		try{
			if(member instanceof Method)
				return ((Method)member).invoke(receiver,args);
			return ((Constructor)member).newInstance(args);
		}catch(InvocationTargetException e){
			Throwable t=e.getTargetException();
			if(t instanceof QVMStopException){
				if(((QVMStopException)t).getStatus()!=QVMStopException.PROGRAM_STOP_PAGEBREAK){
					stack.setSize(stack.getSize()-stackArgs);
					push(null);
					pc+=3;
				}
				throw (QVMStopException)t;
			}
			throw new QVMRunTimeException(t,getTrace());
		}catch(IllegalAccessException e){
			throw new QVMRunTimeException(e,getTrace());
		}catch(InstantiationException e){
			throw new QVMRunTimeException(e,getTrace());
		}
	}

	private Object[] getArgs(int argc, int above) {
		Object[] args=new Object[argc];
		int base=stack.getSize()-above-argc;
		for(int i=0;i<argc;i++)
			args[i]=stack.get(base+i);
		return args;
	}

	private static boolean fits(Class[] types, Object[] args) {
		if(types.length!=args.length)
			return false;
		for(int i=0;i<types.length;i++){
			if(args[i]!=null&&!types[i].isInstance(args[i]))
				return false;
		}
		return true;
	}

	/**
	 * The value on top stays on the stack. Only the built-in types are checked; var and external
	 * object types accept any value, and null passes every cast.
	 */
	private void checkCast(String typename) {
		Object obj=stack.get(stack.getSize()-1);
		Class c=null;
		if(typename.equals(QVLCheckerObject.TYPE_STRING))
			c=AutFunString.class;
		else if(typename.equals(QVLCheckerObject.TYPE_INT))
			c=AutFunLong.class;
		else if(typename.equals(QVLCheckerObject.TYPE_DOUBLE))
			c=AutFunDouble.class;
		else if(typename.equals(QVLCheckerObject.TYPE_BOOLEAN))
			c=AutFunBool.class;
		else if(typename.equals(QVLCheckerObject.TYPE_MONEY))
			c=AutFunMoney.class;
		else if(typename.equals(QVLCheckerObject.TYPE_DATE))
			c=AutFunDate.class;
		else if(typename.equals(QVLCheckerObject.TYPE_TIME))
			c=AutFunTime.class;
		if(c!=null&&obj!=null&&!c.isInstance(obj))
			throw new ClassCastException("QVM: cannot cast "+obj.getClass().getName()+" to "+typename);
	}

	private void push(Object obj) {
		stack.add(obj);
	}

	private Object pop() {
		int last=stack.getSize()-1;
		Object obj=stack.get(last);
		stack.setSize(last);
		return obj;
	}

	private AutFunObject popAutFun() {
		return (AutFunObject)pop();
	}

	/**
	 * The current line, then the line of each call on the way back to the entry call, read from
	 * the return addresses of the frames.
	 */
	private String getTrace() {
		StringBuilder sb=new StringBuilder();
		sb.append("QVL line: ").append(program.getTextLineNoAsString(pc));
		int r=r0;
		while(r>=2&&r<=stack.getSize()){
			Object ret=stack.get(r-2);
			Object oldr0=stack.get(r-1);
			if(!(ret instanceof Number)||!(oldr0 instanceof Number))
				break;
			sb.append("\n  called from line: ").append(program.getTextLineNoAsString(((Number)ret).intValue()-1));
			if(((Number)oldr0).intValue()>=r)
				break;
			r=((Number)oldr0).intValue();
		}
		return sb.toString();
	}

	/**
	 * Creates the level that runs the after-break code of the innermost section entered, or
	 * returns null when no section is entered. The new level starts at the section's code with a
	 * copy of the stack as it was at section entry.
	 */
	QVLBinaryProgramData createAfterBreakBPD() {
		BreakDescriptor bd=getLastBreakDescriptor();
		if(bd==null)
			return null;
		QVLBinaryProgramData bpd=new QVLBinaryProgramData(program,entryArgs);
		for(int i=0;i<bd.getStackSize();i++)
			bpd.stack.add(stack.get(i));
		bpd.r0=bd.getR0();
		bpd.pc=bd.getAddress();
		return bpd;
	}

	/**
	 * The innermost section entered and not yet left, or null.
	 */
	BreakDescriptor getLastBreakDescriptor() {
		if(breaks.getSize()==0)
			return null;
		return (BreakDescriptor)breaks.get(breaks.getSize()-1);
	}

	/**
	 * Takes over what the after-break level changed in the stack part it shared with this level.
	 */
	void updateFromS0(BreakDescriptor bd, QVLBinaryProgramData s0Data) {
		for(int i=0;i<bd.getStackSize();i++)
			stack.put(i,s0Data.stack.get(i));
	}
}
