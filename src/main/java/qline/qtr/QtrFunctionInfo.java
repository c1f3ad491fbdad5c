/*
 * Holds a named function with its arguments and, optionally, the bases that activate it. With no
 * activation bases it starts active. Otherwise baseActive turns it on once one of its listed bases
 * is reported, and it then stays active.
 */
package qline.qtr;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;

public class QtrFunctionInfo
{
    private String name;
    private FinalRecord arguments;
    private FinalArray activationBases;
    private boolean active;

    public QtrFunctionInfo(String name, FinalRecord arguments, FinalArray activationBases)
    {
        this.name = name;
        this.arguments = arguments;
        this.activationBases = activationBases;
        this.active = (activationBases==null);
    }

    public String getName()
    {
        return name;
    }

    public FinalRecord getArguments()
    {
        return arguments;
    }

    public boolean isActive()
    {
        return active;
    }

    public void baseActive(String base)
    {
       if(isActive())
            return;

        if(activationBases.find(base)==-1)
            return;

        active=true;
    }
}
