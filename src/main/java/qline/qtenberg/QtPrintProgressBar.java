/*
 * Modal print progress dialog. It shows the start time, the elapsed time and the current page
 * number, with an interrupt button. run starts a timer that calls doTimeUpdate to refresh the
 * elapsed-time label, and stop ends it. The page label shares the caller's Param, so it shows
 * whatever number the caller sets. update and set do nothing, and cancelling only sets a flag that
 * callers poll through isCancelled.
 */
package qline.qtenberg;

import qline.application.ProgressBar;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Time;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.Timer;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class QtPrintProgressBar extends ProgressBar {

	private Timer timer;

	private Param timeSpent;
	private Param curPage;
	private Param lastPageTimeMilis;
	private Param lastPageTime;
	private Param timeStart;
	private long startTime; // w milisekundach

	public QtPrintProgressBar(ModalParent mp, String title,Param lastPageTimeM, Param pageNumber) {
		super(mp,title,false);
		timeStart=new Param();
		timeSpent=new Param();
		curPage=pageNumber;
		lastPageTimeMilis=lastPageTimeM;
		lastPageTime=new Param();
		
		
		SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
		s.add(new QImage("qtenberg/icon/drukuj.gif"));
		s.setGap(new Dimension(5,5));
		GridPanel gp=new GridPanel(0,0);
		gp.add(new Label(QtConst.translate("Czas rozpoczęcia:")),new Rectangle(1,1,1,1));
		gp.add(new Label(QtConst.translate("Czas trwania:"))    ,new Rectangle(1,2,1,1));
		gp.add(new Label(QtConst.translate("Bieżący nr strony:"))    ,new Rectangle(1,3,1,1));
		gp.add(new Label(timeStart)                             ,new Rectangle(2,1,1,1));
		gp.add(new Label(timeSpent)                             ,new Rectangle(2,2,1,1));
		gp.add(new Label(curPage)                             ,new Rectangle(2,3,1,1));
		s.add(gp);
		s.add(new Button(new Action(new MethodProc(this,"_anuluj"),true,QtConst.translate("Przerwij"))));
		Panel3d panel3d = new Panel3d(s,Graph3d.RAISED_PANEL,6,4);
		setChild(panel3d);
	}

	private boolean cancelled=false;
	/**
	 * Reached by name through the button's MethodProc, and only records the request.
	 */
	public void _anuluj(){
		cancelled=true;
	}
	
	public boolean isCancelled(){
		return cancelled;
	}
	
	@Override
	public void run(Point point){
		super.run(point);
		// The timer runs doTimeUpdate through the root's process queue, not on the caller's
		// thread.
		timer=new Timer(getRoot().getProcQueue(),new MethodProc(this,"doTimeUpdate"));
		timer.execute(1,250L);
		// doTimeUpdate measures elapsed time from this value.
		startTime=System.currentTimeMillis();
		timeStart.set(Time.getCurrent().toString("hh:mm:ss"));
		
	}
	@Override
	public void stop(){
		// stop relies on run having created the timer.
		timer.stop();
		super.stop();
	}
	
	public void doTimeUpdate(){
		String old=timeSpent.getString();
		String n=new qline.basics.Time(System.currentTimeMillis()-startTime).toString("hh:mm:ss");
		// Ticks that fall in the same second give the same text and leave the Param unchanged.
		if(n.equals(old))return;
		timeSpent.set(n);
	}

	@Override
	public void update() {
		//handled by timer
	}
	@Override
	public void set(long v) {
	}
}
