package kpir.gener;

import kpir.Period;
import kpir.PeriodManager;

import qline.basics.Basic;
import qline.basics.Date;

/**
 * Obiekt przechowujący datę początkową i końcową raportu
 */
public class GPPeriodData {

	private Date dateFrom;
	private Date dateTo;


	private int mode = -1;
	
	private static final int PERIOD_MODE_SINGLE = 0;
	private static final int PERIOD_MODE_MULTI = 1;
	private static final int PERIOD_MODE_FREE = 2;
	
	private static final int SEARCH_PERIOD_MODE_START = 0; 
	private static final int SEARCH_PERIOD_MODE_END = 1; 
	private static final int SEARCH_PERIOD_MODE_INCLUDES = 2;
	
	private PrintPeriod ppFrom;
	private PrintPeriod ppTo;
	private PrintPeriod pp;
	

	/**
	 * 
	 * @param dateFrom Data początkowa
	 * @param dateTo Data końcowa
	 */
	public GPPeriodData(Date dateFrom, Date dateTo) {
		// The mode is fixed here, from the two dates, and read by the is...PeriodReport methods.
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		countMode(dateFrom, dateTo);	
	}

	public GPPeriodData(PrintPeriod pp) {
		this(pp.getPeriod().getDateFrom(), pp.getPeriod().getDateTo());
	}
	
	/**
	 * The period manager is reloaded once when the date is not found. START and END modes return
	 * null unless d is exactly the first or last day of its period.
	 */
	private PrintPeriod getPrintPeriodFromDate(Date d,int searchMode){
		PeriodManager pm = KpirConsts.getPeriodManager();
		Period p = pm.getPeriod(d);
		if (p == null) {
			pm.load();
			p = pm.getPeriod(d);
		}
		if (p == null) {
			return null;
		}
		PrintPeriod pp = new PrintPeriod(p);
		
		if (searchMode == SEARCH_PERIOD_MODE_INCLUDES) { // okres zawiera podaną datę
			return pp;
		} else {
			if (searchMode == SEARCH_PERIOD_MODE_START) { // okres zaczyna się w podanym dniu
				if (p.getDateFrom().getDayNumber() ==  d.getDayNumber()) {
					return pp;
				}
			} else if (searchMode == SEARCH_PERIOD_MODE_END){ // okres kończy się w podanym dniu
				if (p.getDateTo().getDayNumber() ==  d.getDayNumber()) {
					return pp;
				}
			}
		}
		
		return null;
	}

	private void setPrintPeriods(Date dateFrom, Date dateTo) {
		ppFrom = getPrintPeriodFromDate(dateFrom, SEARCH_PERIOD_MODE_START);
		ppTo = getPrintPeriodFromDate(dateTo, SEARCH_PERIOD_MODE_END);

		// Both ends must lie on period boundaries, or both are cleared; pp is set only when they
		// belong to the same period.
		if ((ppFrom != null) && (ppTo != null)) {
			if (ppFrom.equals(ppTo)) {
				pp = ppFrom;
			}
		} else {
			ppFrom = null;
			ppTo = null;
		}

	}

	private void countMode(Date dateFrom, Date dateTo) {
		if (mode != -1) {
			return;
		}
		// SINGLE when both dates bound one period; MULTI when they bound different periods, with
		// pp the later one (a start of P1 and an end of P3 give pp = P3); otherwise FREE, with pp
		// the period containing dateTo, or null.
		setPrintPeriods(dateFrom, dateTo);
		mode = PERIOD_MODE_FREE;
		if ((ppFrom != null) && (ppTo != null)) {
			mode = PERIOD_MODE_MULTI;
			if (pp != null) {
				mode = PERIOD_MODE_SINGLE;
			} else {
				pp = ppTo;
			}
		} else {
			pp = getPrintPeriodFromDate(dateTo, SEARCH_PERIOD_MODE_INCLUDES);
		}
	}
	
	public Date getDateFrom() {
		return dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}
	
	public boolean isSinglePeriodReport() {
		if (mode == PERIOD_MODE_SINGLE) return true;
		return false;
	}
	
	public boolean isMultiPeriodReport() {
		if (mode == PERIOD_MODE_MULTI) return true;
		return false;
	}
	
	public boolean isFreePeriodReport() {
		if (mode == PERIOD_MODE_FREE) return true;
		return false;
	}
	
	/**
	 * Zwraca wskazywany w dokumencie okres rozliczeniowy 
	 * @return okres rozliczeniowy wskazany w dokumencie lub null, jeśli nie udało się go ustalić
	 */
	public PrintPeriod getPrintPeriod() {
		return pp;
	}
	
	public PrintPeriod getPrintPeriodFrom() {
		return ppFrom;
	}
	
	public PrintPeriod getPrintPeriodTo() {
		return ppTo;
	}
	
	/**
	 * Metoda powinna być stosowana przez klasy wywołujące getPrintPeriod().
	 * Zgłasza błąd, jeśli okres rozliczeniowy nie został ustalony;
	 * wtedy generowanie raportu dla tego dokumentu nie będzie możliwe. 
	 */
	public void checkOnePeriod() {
		// Passes in MULTI mode too, since pp then holds the end period.
		if (pp == null) {
			Basic.error("Raport nie jest raportem jednego okresu!");
		}
	}
}
