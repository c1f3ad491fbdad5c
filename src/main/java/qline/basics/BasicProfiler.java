/*
 * Accumulates wall-clock time in two independent ways: named actions, each summing its time and
 * call count between startAction and stopAction, and one running timer whose elapsed time and call
 * count go into per-protocol, per-plug, per-method tables. resetTimers builds those tables and
 * must run before any timer is stopped; starting a timer closes any running one, so at most one is
 * measured at a time.
 */
package qline.basics;

import qline.qtenberg.QtConst;

/** Report on program performance */
public abstract class BasicProfiler implements Profiler
{
  /**
   * Indexed by protocol, then a Record by plug name, then by method name, holding summed
   * milliseconds; callsRecords has the same shape with call counts.
   */
  public Array                   timesRecords;
  public Array                   callsRecords;
  protected int                  actualProtocol;
  protected String               actualMethod;
  protected String               actualPlug;
  protected long                 timestart;
  protected long                 timestop;
  protected long                 alltime;

  // -----------------------------------------------------------------------------------------------
  // Działania tekstowe.
  protected Record actionStarts = new Record();
  protected Record actionTimes = new Record();
  protected Record actionCounts = new Record();

  /** Rozpoczęcie pomiaru działania. */
  public void startAction(String actionName)
  {
    actionStarts.put(actionName, System.currentTimeMillis());
  }

  /** Zakończenie pomiaru działania. */
  public void stopAction(String actionName)
  {
    // Requires an earlier startAction for the same name; resetTimers does not clear actionStarts.
    long time = System.currentTimeMillis() - actionStarts.getLong(actionName);
    actionTimes.put(actionName, actionTimes.getLong(actionName, 0L) + time);
    actionCounts.put(actionName, actionCounts.getInt(actionName, 0) + 1);
  }

  public void resetTimers()
  {
    timesRecords = new Array();
    callsRecords = new Array();
    actionTimes = new Record();
    actionCounts = new Record();
    timestart = 0;
    alltime = 0;
    // one entry per protocol
    for (int i = 0; i < 18; i++)
    {
      Record timesForPlugs = new Record();
      Record callsForPlugs = new Record();
      // stopTimer looks up these slots, so it expects a protocol below 18 and a plug name from
      // this list.
      Array plugNames = QtConst.getAllPlugNames();
      for (int j = 0; j < plugNames.getSize(); j++)
      {
        timesForPlugs.put(plugNames.getString(j), new Record());
        callsForPlugs.put(plugNames.getString(j), new Record());
      }
      timesRecords.add(timesForPlugs);
      callsRecords.add(callsForPlugs);
    }
  }

  public void startTimer(int protocol, String plugName, String methodName)
  {
    // A running measurement is closed and charged before the new one starts.
    if (timestart != 0)
    {
      stopTimer();
    }
    actualProtocol = protocol;
    actualMethod = methodName;
    actualPlug = plugName;
    timestart = System.currentTimeMillis();
  }

  public void stopTimer()
  {
    // Zero timestart marks no running measurement, so a repeated stop does nothing.
    if (timestart == 0)
    {
      return;
    }
    timestop = System.currentTimeMillis();
    Record protocolTimes = (Record)timesRecords.get(actualProtocol);
    Record plugTimes = (Record)protocolTimes.get(actualPlug);
    long val = plugTimes.getLong(actualMethod, 0L);
    val += timestop - timestart;
    alltime += timestop - timestart;
    plugTimes.put(actualMethod, val);
    protocolTimes = (Record)callsRecords.get(actualProtocol);
    plugTimes = (Record)protocolTimes.get(actualPlug);
    val = plugTimes.getLong(actualMethod, 0L);
    val += 1;
    plugTimes.put(actualMethod, val);
    timestart = 0;
  }
}
