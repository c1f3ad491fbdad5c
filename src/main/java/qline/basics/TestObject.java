/*
 * Debug print helper: each instance takes a number from a shared static counter, and q prints
 * "ClassName.number : value" while qrun is set, which it is from construction.
 */
package qline.basics;

import qline.scm.Component;

/**
 * This class provides common f. to print values for testing.
 */
public class TestObject {
    public static long instanceCount = 0;
    public long instanceNo = instanceCount++;
    private boolean qrun = true;
    
    public TestObject() {}

    public void q(Object obj) {
        if(!qrun)
            return;
        System.out.println(this + " : " + obj);
    }

    public void qrun() {
        qrun = true;
        q("qrun");
    }

    public boolean isQrun() {
        return qrun;
    }

    public String toString() {
        return getClass().getName() + "." + instanceNo + "";
    }
    
    public static void printParentTree(Component comp) {
        // Calls qrun on comp and on each ancestor that has a parent, so the topmost component is
        // skipped.
        while (comp.getParent() != null){
            comp.qrun();
            comp = comp.getParent();
        }
    }
    
    public static void kkw(Object obj, String s){
        if (obj == null) System.out.println("NULL->>>" + s);
        else ((TestObject)obj).q(s);    
    }
}
