/*
 * Fills a printout page by page. On first use, or when an earlier page is asked for,
 * _giveFilledPage has init compile the printout's code through a QtConnector. It then calls
 * prepareNextPage until the page count reaches the demanded number. The running program hands
 * values back through fill and fix. A value whose element is not on the current page is frozen and
 * the program stopped, and prepareNextPage then walks the print data's fragments until that
 * element appears. Timers indexed by the TIME_ constants add up milliseconds per activity, and the
 * page, page count, frozen value and langFinished state is shared between all these calls.
 */
package qline.qtenberg;

import qline.application.WaitWindow;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.tools.BasicLog;
import qline.win.bricks.AnimatedImage;

public class QtFillMachine {
	public static final String RESULT_END="Printout completed";
	/**
	 * Number of timer slots created by initTimers; every TIME_ index below must stay under it.
	 */
	public static int TIMERS=7;
	public static int TIME_WHOLE_PROCESS=0;
	public static int TIME_BUILDING_MIRRORS=1;
	public static int TIME_RUNNING_QVL=2;
	public static int TIME_MIRROR_FINDING=3;
	public static int TIME_Q_PLUGINS=4;
	public static int TIME_COMPILATION=5;
	public static int TIME_SUSPECTED=6;
	private Array timers;
	
	/**
	 * Replaces every timer with a fresh one at zero, so totals from an earlier run are dropped.
	 */
	public void initTimers() {
		timers=new Array();
		for (int i=0;i<TIMERS;i++) {
			timers.add(new Timer());
		}
	}
	public void startTimer(int type) {
		((Timer)timers.get(type)).start();
	}
	/**
	 * Each stop adds the time since the last start to the slot's total, so a slot sums several
	 * start/stop pairs.
	 */
	public void stopTimer(int type) {
		((Timer)timers.get(type)).stop();
	}
	public String getTime(int type) {
		long t=((Timer)(timers.get(type))).getTime();
		return ""+t;
	}
	
	private QtEngine engine;
	private BasicLog log;
	private QtPrintData printData;
	private QtPrintPage currentPage;
	private int currentPageNumber;
	/**
	 * The printout the cached page state belongs to; a different printout forces init on the next
	 * request.
	 */
	private QtElement currentPrintout;
	private QtConnector connector;
	/**
	 * True while the connector runs the program; releaseBuffers answers false meanwhile.
	 */
	private boolean movingByPage;
	private boolean langFinished;
	/**
	 * Set when the page refuses a value in fill, and cleared at every page request.
	 */
	private boolean breaksection=false;
	
	/**
	 * A value whose element was not on the current page, kept with its buffer and element until
	 * prepareNextPage can place it.
	 */
	private QtElement frozenElement;
	private QtBuffer frozenBuffer;
	private Object frozenValue;
	/**
	 * Tells prepareNextPage to open the next page with the print data's current fragment rather
	 * than continue the same one.
	 */
	private boolean mustStartNewFragmentOnNewPage;

	public QtFillMachine(QtEngine e) {
		this.engine=e;
		initTimers();
	}
	
	public void clear() {
		currentPrintout=null;
		if(currentPage!=null) currentPage.clear();
	}
	
	/**
	 * Shows a wait window and disables the desktop only around the actual page preparation.
	 */
	public String giveFilledPage(String filename,QtElement printout,int pageNumber,boolean withWaitWindow,ProcessCommunicator pcomm) {
		QtConst.seeLastPage=true;
		
		WaitWindow w=null;
		if(withWaitWindow) {
			engine.getDesktop().turnOn(false);
			w=new WaitWindow(new AnimatedImage("pic/qline.jpg",14,200),new Param("Generowanie wydruku..."));
			w.run(engine.getModalParent());
		}
		
		String res=_giveFilledPage(filename,printout,pageNumber,pcomm);
		
		if(withWaitWindow) {
			w.stop();
			engine.getDesktop().turnOn(true);
		}
		return res;
	}
	
	/**
	 * Returns null when the demanded page has content, RESULT_END for page 0 or when the page
	 * holds no page element, or an error text. For example, after page 3 a request for page 2 has
	 * 3 > 2, so init resets the count to 0 and pages 1 and 2 are prepared again.
	 */
	public String _giveFilledPage(String filename,QtElement printout,int pageNumber,ProcessCommunicator pcomm) {
		QtConst.currentPageNumber++;
		breaksection=false;
		if (pageNumber==0) return RESULT_END;
		
		boolean timersInitiated=false;

		// Pages can only be produced forward, so going back or switching printout restarts from a
		// fresh compilation.
		if (printout!=currentPrintout || currentPageNumber>pageNumber) {
			initTimers();
			timersInitiated=true;
			startTimer(TIME_WHOLE_PROCESS);
			init(filename,printout,pcomm);
			if (pcomm.hasErrors()) return "Nast\u0105pi\u0142 b\u0142\u0105d kompilacji programu";
		}
		log("--------- DEMANDED PAGE "+pageNumber+" (actual:"+currentPageNumber+") ---------");
		while (currentPageNumber<pageNumber) {
			if (!timersInitiated) {
				initTimers();
				timersInitiated=true;
				startTimer(TIME_WHOLE_PROCESS);
			}
			prepareNextPage(pcomm);
			if (pcomm.hasErrors()) return "Nast\u0105pi\u0142 b\u0142\u0105d wykonania programu\n";
			// Stopping and restarting adds each page's time to the total, so the logged total
			// covers all pages of this run so far.
			stopTimer(TIME_WHOLE_PROCESS);
			startTimer(TIME_WHOLE_PROCESS);
			currentPageNumber++;
			log("Page "+currentPageNumber+" finished");
			if (engine.action==QtEngine.ACTION_EDIT) {
				log("Total time spent ............ "+getTime(TIME_WHOLE_PROCESS));
				log("     compilation ............ "+getTime(TIME_COMPILATION));
				log("     running qvl ............ "+getTime(TIME_RUNNING_QVL));
				log("     running plugins ........ "+getTime(TIME_Q_PLUGINS));
				log("     building mirrors ....... "+getTime(TIME_BUILDING_MIRRORS));
				log("     mirrors finding ........ "+getTime(TIME_MIRROR_FINDING));
				log(" QtElement instances active : "+QtElement.count);
				log("              [undestroyed] : "+QtElement.hellocount);
			}
		}
		
		// A page with no page element means the program and fragments ran out before any content
		// reached it.
		if (currentPage.getPageElement()!=null) return null;
		return RESULT_END;
	}
	/**
	 * Resets all per-run state before compiling; compilation errors are left in pcomm for the
	 * caller to check.
	 */
	private void init(String filename,QtElement e,ProcessCommunicator pcomm) {
		log=new BasicLog(QtConst.getConfigRecord().getString("logFile"));
		
		log("-----------------------------------------------------");
		log("Qtenberg fill module launched:"+Date.getCurrent().toString("YYYY.MM.DD"));
		
		currentPageNumber=0;
		currentPrintout=e;
		printData=new QtPrintData(e,engine,this);
		currentPage=null;
		langFinished=false;
		frozenBuffer=null;
		frozenElement=null;
		frozenValue=null;
		connector=new QtConnector(engine,getMainBuffer(e),log);
		
		startTimer(TIME_COMPILATION);
		connector.compile(e.getParamString(QtConst.PARAM_CODE),pcomm);
		stopTimer(TIME_COMPILATION);
	}	
	public boolean releaseBuffers() {
		if (movingByPage) return false;
		return true;
	}
	public boolean isBreakSection() {
		return breaksection;
	}
	/**
	 * The qvl timer is paused so time spent placing values is not counted as program time. A value
	 * for an element missing from the page is frozen and the connector stopped, and false is
	 * returned.
	 */
	public boolean fill(QtBuffer b,QtElement e,Object val) {
		stopTimer(TIME_RUNNING_QVL);
		if (engine.action==QtEngine.ACTION_EDIT) 
			log("["+b.getId()+"]"+" <- "+val);
		boolean res=false;
		if (currentPage.hasElement(e)) {
			res=currentPage.fill(b,e,val);
			if(res==false) breaksection=true;
		} else {
			log("Na bie\u017c\u0105cej stronie nie ma elementu, na kt\u00f3ry wskazuje bufor "+b.getId());
			frozenBuffer=b;
			frozenElement=e;
			frozenValue=val;
			log("Program stopped, element frozen");
			connector.stop();
		}
		startTimer(TIME_RUNNING_QVL);
		return res;
	}
	public void fix(QtBuffer b) {
		stopTimer(TIME_RUNNING_QVL);
		if (engine.action==QtEngine.ACTION_EDIT) 
			log("["+b.getId()+"]"+" (fixing)");
		currentPage.fix(b);
		startTimer(TIME_RUNNING_QVL);
	}
	public void log(String s) {
		log.println(s);
	}
	
	/**
	 * Builds a page element named "Nothing" with width 210 and height 297.
	 */
	public QtElement getBlankPage() {
		Record blankRecord=new Record();
		blankRecord.put(QtConst.PARAM_NAME,"Nothing");
		blankRecord.put(QtConst.PARAM_WIDTH,210.0);
		blankRecord.put(QtConst.PARAM_HEIGHT,297.0);
		return new QtElement(blankRecord,engine);
	}

	/**
	 * Opens a page, then alternates between running the program and moving through fragments. Each
	 * run ends when the buffers are full (page done), when fill froze a value (fragment search),
	 * or when the program finishes.
	 */
	private void prepareNextPage(ProcessCommunicator pcomm) {
		log("[ PREPARE NEXT PAGE ]");
		engine.getBuffersManager().setBreakSection(false);
		if (currentPage==null) {
			currentPage=new QtPrintPage(this,engine);
			mustStartNewFragmentOnNewPage=true;
		}
		
		if (mustStartNewFragmentOnNewPage) {
			log("Zaczynam nowy fragment na nowej stronie");
			currentPage.startNewPageWithNewFragment(printData.getFragment(),printData.getBackground());
		} else {
			log("Zaczynam nowy fragment na tej samej stronie");
			currentPage.startNewPageWithTheSameFragment();
		}
		mustStartNewFragmentOnNewPage=false;
		
		// Leaves only through a return: page full, frozen value that does not fit, no fragments
		// left, or an error.
		while (true) {
			if (langFinished || frozenElement!=null) {
				log("musimy przejsc do nastepnego fragmentu");
				while (true) {
					// Once the program has finished, nothing is refilled and the loop only moves
					// through the remaining fragments.
					if (!langFinished && currentPage.hasElement(frozenElement)) {
						log("dogonilismy jezyk, wrzucamy frozen'a");
						if(currentPage.fill(frozenBuffer,frozenElement,frozenValue)) {
							frozenElement=null;
							frozenValue=null;
							frozenBuffer=null;
						} else {
							log("nie zmiescil sie, skurczybyk");
							// The frozen value stays set, so the next page retries it before the
							// program runs again.
							return;
						}
						break;
					}
					currentPage.removeEmptyFragment();
					// No next fragment: this is the normal end if the program finished, otherwise
					// the frozen buffer's fragment was never found.
					if (!printData.moveNext()) {
						mustStartNewFragmentOnNewPage=true;
						if (langFinished) {
							log("ok, to by\u010f\u017c\u02dd ostatni fragment");
							return;
						}
						log("WHAT IS GOING ON????? I FINISHED ALL FRAGMENTS AND COULDN'T FIND THE RIGHT ONE!");
						pcomm.addError("Can't find fragment containing requested buffer - "+frozenBuffer.getId());
						return;
					}
					// If the new fragment fits on this page, the loop checks again whether it
					// holds the frozen element.
					if (currentPage.startNewFragmentOnThisPage(printData.getFragment())) {
						continue;
					}
					mustStartNewFragmentOnNewPage=true;
					log("nast\u010f\u017c\u02ddpny fragment si\u010f\u017c\u02dd nie zmie\u010f\u017c\u02ddci\u010f\u017c\u02dd na stronie, przechodzimy do nastepnej");
					return;
				}
			} else {
				movingByPage=true;
				connector.run(pcomm);
				// On error movingByPage stays true and the page is left unfinished.
				if (pcomm.hasErrors()) return;
				movingByPage=false;
				langFinished=connector.isEnd();
				log("langFinished = "+langFinished);
				currentPage.removeEmptyFragment();
				if (langFinished) {
					log("skonczyl sie program, idziemy do konca wydruku");
				}else if (frozenElement==null) {
					log("skonczylo sie miejsce w buforach, przenosimy na nast\u010f\u017c\u02ddpn\u010f\u017c\u02dd stron\u010f\u017c\u02dd");
					return;
				}
			}
		}
	}
	private QtBuffer getMainBuffer(QtElement e) {
		return engine.getBuffersManager().getMainBuffer();
	}
	/**
	 * Works on a copy, so the caller's list is untouched. With buffers [a,b], a's element is the
	 * kid and its fill plugins get [b] with recursive true. The first plugin returning false stops
	 * the fill and returns false.
	 */
	public boolean recursiveFill(QtElement e,QtElement mirror,Array buffersList,Object val,QtPlugFillClient fc) {
		if(buffersList.getSize()==0) Basic.error("fill goes recursively to empty list");
		buffersList=new Array(buffersList);
		QtBuffer buf=(QtBuffer)buffersList.get(0);
		QtElement kid=buf.getElement();
		QtElement kidmirror=fc.findMirror(e,mirror,kid,buf);
		
		// the remaining buffers are passed on to the kid's fill plugins
		buffersList.remove(0);
		boolean recursive=(buffersList.getSize()>0);
		ReadOnlyArray plugs=engine.getPluginManager().getPlugins(kid,QtConst.PROTOCOL_FILL);
		for (int i=0;i<plugs.getSize();i++) {
			QtPlugFillClient c=(QtPlugFillClient)plugs.get(i);
			boolean res=c.fill(kid,kidmirror,buf,val,buffersList,recursive);
			if(res==false) return false;
		}
		currentPage.notWaitingForData();
		return true;
	}
	/**
	 * Matches template kids to mirror kids by index. If querykid is not a direct kid, it searches
	 * only the kids flagged as buffers conductors, each paired with the mirror kid at the same
	 * index, and returns null if none holds it.
	 */
	public QtElement findContainerKidMirror(QtElement e,QtElement mirror,QtElement querykid) {
		boolean conductor=(e.getParamInt(QtConst.PARAM_IS_BUFFERS_CONDUCTOR)==1);
		ReadOnlyArray kids=e.getRealKidsArray();
		ReadOnlyArray mirrorkids=mirror.getRealKidsArray();
		int i=kids.find(querykid);
		if (i==-1) {
			int j=0;
			while(j<kids.getSize()) {
				QtElement kid=(QtElement)kids.get(j);
				if(kid.getParamInt(QtConst.PARAM_IS_BUFFERS_CONDUCTOR)==1) {
					QtElement kidMirror=(QtElement)mirrorkids.get(j);
					QtElement res=findContainerKidMirror(kid,kidMirror,querykid);
					if(res!=null) return res;
				}
				j++;
			}
			return null;
		}
		if (i>=mirrorkids.getSize()) Basic.error("Mirror element "+mirror.getName()+" has fewer children than it's template "+e.getName()+" and we can't get mirrorkid !");
		QtElement mk=(QtElement)mirrorkids.get(i);
		return (QtElement)mirrorkids.get(i);
	}
	
	/**
	 * Accumulating millisecond stopwatch used for one activity slot.
	 */
	public class Timer {
		long starttime;
		long actualval=0;
		public void start() {
			starttime=System.currentTimeMillis();
		}
		public void stop() {
			actualval+=System.currentTimeMillis()-starttime;
		}
		public long getTime() {
			return actualval;
		}
	}
	/**
	 * Finished only after the program ended and the print data stands on its last fragment; with
	 * no printout loaded it is false.
	 */
	public boolean isFinished() {
		if (currentPrintout==null) return false;
		if(langFinished && printData.isLast()) return true;
		return false;
	}
	/**
	 * With no plugin in the definition's list the buffers manager builds a standard mirror, with
	 * one that plugin builds it, and more than one is reported through Basic.error.
	 */
	public QtElement makeMirror(QtElement e,QtElement father) {
		engine.getFillMachine().startTimer(TIME_BUILDING_MIRRORS);
		QtElement res=null;
		ReadOnlyArray plugins=e.getDefinition().getPlugins(15);
		if(plugins.getSize()==0) {
			res=engine.getBuffersManager().makeStandardMirror(e,father);
		}else {
			if(plugins.getSize()>1) Basic.error("Only one fill plugin per element allowed! "+e.getName());
			QtPlugFillClient c=(QtPlugFillClient)plugins.get(0);
			res=c.buildMirror(e,father);
		}
		engine.getFillMachine().stopTimer(TIME_BUILDING_MIRRORS);
		return res;
	}
	
	/**
	 * Moves the current page and the print data to the element
	 * of the given buffer. Returns false if the page couldn't find it.
	 */
	public boolean goTo(QtBuffer b) {
		// The print data moves only when the page succeeded, keeping both on the same element.
		boolean res=currentPage.goTo(b.getElement());
		if(res) printData.goTo(b.getElement());
		return res;
	}
}
