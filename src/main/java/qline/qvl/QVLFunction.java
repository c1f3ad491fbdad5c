/*
 * Holds a compiled function: its id, declared return type, parallel arrays of parameter types and
 * variable codes, and its body tree. getBindingObject(i) combines the i-th entries of both arrays
 * into a QVLFunctionArg, so both arrays must be the same size.
 */
package qline.qvl;

import qline.basics.FinalIntArray;

/** Stores function requested by the compiler
      */
class QVLFunction {

    private int func_id;
    private int type_id;
    private FinalIntArray types;
    private FinalIntArray vars;
    private QVLTree program;

    /**
     *  @pre REQUIRED: types and vars have the same size
     */
    QVLFunction(
        int func_id,
        int type_id,
        FinalIntArray types,
        FinalIntArray vars,
        QVLTree program) {
        this.func_id = func_id;
        this.type_id = type_id;
        this.types = types;
        this.vars = vars;
        this.program = program;
    }

    public FinalIntArray getVars() {
        return vars;
    }

    public FinalIntArray getTypes() {
        return types;
    }

    public QVLTree getProgram() {
        return program;
    }

    public int getDeclarationType() {
        return type_id;
    }

    public QVLFunctionArg getBindingObject(int i) {
        // A new argument object is created on each call, with i as its position.
        return new QVLFunctionArg(func_id,types.get(i),vars.get(i),i);
    }

    public int getFuncId() {
        return func_id;
    }
}
