/*
 * Gives scripts the current time, wrapped as an AutFunTime.
 */
package qline.qvl.eo;

import qline.basics.AutFunTime;
import qline.basics.Time;

public class EO_Time
{
    public EO_Time()
    {
    }
    
    public AutFunTime qtg_getCurrent()
    {
    	return new AutFunTime( Time.getCurrentDST() );
    }
}
