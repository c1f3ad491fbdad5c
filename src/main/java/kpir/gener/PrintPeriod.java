/*
 * Wraps a Period for print generation, giving it a key-based equality and a way to step back one
 * period. Stepping back from the first period wraps around to the manager's last period.
 */
package kpir.gener;

import kpir.Period;
import kpir.PeriodManager;

/**
 * Okres w wydruku
 */
public class PrintPeriod {
  private Period p;

  public PrintPeriod(Period p) {
    this.p = p;
  }

  public Period getPeriod() {
    return p;
  }

  public String getPeriodKey() {
    return getPeriod().getKey();
  }

  /**
   * Uses the shared manager: from the first period it returns the last period, or null when there
   * is none; from any other it returns the previous one.
   */
  public PrintPeriod getPreviousPrintPeriod() {
    PeriodManager pmgr = KpirConsts.getPeriodManager();
    if (pmgr.isFirstPeriod(getPeriod())) {
      pmgr = KpirConsts.getPeriodManager();
      Period np = pmgr.getLastPeriod();
      if (np == null) return null;
      else return new PrintPeriod(np);
    } else {
      return new PrintPeriod(pmgr.getPreviousPeriod(p));
    }
  }

  /**
   * Two print periods are equal when their period keys match; null gives false.
   */
  public boolean equals(PrintPeriod pp) {
    if (pp == null) {
      return false;
    }
    if (!pp.getPeriodKey().equals(getPeriodKey())) {
      return false;
    }
    return true;
  }

  public String toString() {
    return "Period: " + p.getKey();
  }
}
