/*
 * Accumulates milliseconds and call counts per protocol index, plug name and method. They are kept
 * in timesRecords and callsRecords, each an array of 18 Records keyed by every plug name, each of
 * which maps method to value. Only one measurement is open at a time, and startTimer closes any
 * open one first. Named actions are timed separately with startAction and stopAction. buildTree
 * turns the totals into a tree labelled with shares of alltime and then calls zeruj, so each
 * profiler window shows only what was gathered since the previous one.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.TreeElement;
import qline.qwindows.TreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Canvas;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;

public class QtProfiler {
	public QtProfiler(){
		zeruj();
	}

	public Array timesRecords;
	public Array callsRecords;

	private int actualProtocol;
	private String actualMethod;
	private String actualPlug;
	private long timestart;
	private long timestop;
	private long alltime;	

	public void zeruj(){
		actionTimes=new Record();
		actionCounts=new Record();

		timesRecords=new Array();
		callsRecords=new Array();
		timestart=0;
		alltime=0;
		// Both zeruj and buildTree cover protocol indexes 0 to 17, so startTimer must be given a
		// protocol below 18.
		for(int i=0;i<18;i++){
			Record r1=new Record();
			Record r2=new Record();

			Array a=QtConst.getAllPlugNames();
			
			for(int j=0;j<a.getSize();j++){
				r1.put(a.getString(j),new Record());
				r2.put(a.getString(j),new Record());
			}

			timesRecords.add(r1);
			callsRecords.add(r2);
			
		}
		
	}
		
	public void startTimer(int protocol,String plugName,String methodName){
		// A timestart of 0 means no measurement is open.
		if(timestart!=0)stopTimer();
		actualProtocol=protocol;
		actualMethod=methodName;
		actualPlug=plugName;
		timestart=System.currentTimeMillis();
	}
	public void stopTimer(){
		if(timestart==0)return;
		
		timestop=System.currentTimeMillis();

		Record r=(Record)timesRecords.get(actualProtocol);
		Record r2=(Record)r.get(actualPlug);
		long val=r2.getLong(actualMethod,0);
		val+=timestop-timestart;
		// alltime sums every closed measurement and is the denominator of all percentages in
		// buildTree.
		alltime+=timestop-timestart;
		r2.put(actualMethod,val);

		r=(Record)callsRecords.get(actualProtocol);
		r2=(Record)r.get(actualPlug);
		val=r2.getLong(actualMethod,0);
		val++;
		r2.put(actualMethod,val);
		                           
		
		timestart=0;
	}
	public Window getProfilerWindow(){
		return new ProfWindow();
	}


	/**
	 * zeruj replaces actionTimes and actionCounts but keeps actionStarts, so an action started
	 * before a reset can still be stopped after it.
	 */
	Record actionStarts		=new Record();
	Record actionTimes=new Record();
	Record actionCounts=new Record();
	public void startAction(String actionName){
		
		actionStarts.put(actionName,System.currentTimeMillis());
	}
	public void stopAction(String actionName){
		// Reads the start time without a default, so stopAction needs a matching startAction
		// first.
		long time=System.currentTimeMillis()-actionStarts.getLong(actionName);
		actionTimes.put(actionName,actionTimes.getLong(actionName,0)+time);
		actionCounts.put(actionName,actionCounts.getInt(actionName,0)+1);
		
	}
	
	public class ProfWindow extends ClosableWindow{
		public ProfWindow(){
			super("QtProfiler !");

			
			PrefSizePanel psp=new PrefSizePanel();
			psp.defineHeight(400);
			psp.defineWidth (400);
			ScrollPanel sp=new ScrollPanel(3);
			psp.setChild(sp);
			
			frame.setChild(psp);

			// Building the tree also resets the profiler.
			TreeElement root=QtProfiler.this.buildTree();
			sp.setChild(new Window3d(new TreeWindow(new Param(root),new Param(null),false)));
		}		
	}
	
	
	public TreeElement buildTree(){
		Array mainkids=new Array();
		for(int i=0;i<18;i++){

			//protocol
			String protocolName=((Class)QtConst.getProtocols().get(i)).getName().substring(21);
			Array kids=new Array();
			
			long summa=0;
			long summac=0;
			ReadOnlyRecord r=timesRecords.getRecord(i);
			ReadOnlyRecord rc=callsRecords.getRecord(i);
			
			for(int j=0;j<r.getFields().getSize();j++){
				//wtyczki
				Array kids2=new Array();
				String plugname=r.getFields().getString(j);
				
				long summa2=0;
				long summa2c=0;
				Record r2=(Record)r.get(plugname);
				Record r2c=(Record)rc.get(plugname);
				
				for(int k=0;k<r2.getFields().getSize();k++){
					//metody
					String method=r2.getFields().getString(k);
					long val=r2.getLong(method);
					long val2=r2c.getLong(method);
					// Label format is name, share of alltime, total/calls and (total*10/calls).
					// Example: 50 ms over 4 calls with alltime 200 gives "m 25% 50/4(125)". Only
					// methods with positive time appear, and each of them has at least one counted
					// call.
					if(val>0)kids2.add(new SimpleTreeElement(method+" "+(val*100/alltime)+"%"+" "+val+"/"+val2+"("+(int)(val*10/val2)+")",new Array()));
					summa2+=val;
					summa2c+=val2;
					
				}
				// The leading "qline.qtenberg.QtPlug" is cut from the plug name, and plugs without
				// recorded time are left out.
				if(summa2>0)
					kids.add(new SimpleTreeElement(plugname.substring("qline.qtenberg.QtPlug".length())+" "+(summa2*100/alltime)+"%"+" "+summa2+"/"+summa2c+"("+(int)(summa2*10/summa2c)+")",kids2));

				summa+=summa2;
				summac+=summa2c;
			}
			if(summa>0)
				mainkids.add(new SimpleTreeElement(protocolName+" "+(summa*100/alltime)+"%"+" "+summa+"/"+summac+"("+(int)(summa*10/summac)+")",kids));
		}
		
		ReadOnlyArray actions=actionTimes.getFields();
		for(int i=0;i<actions.getSize();i++){
			String s=actions.getString(i);
			// Actions follow the protocols with an "ACT:" prefix in the same
			// total/count(total*10/count) format.
			mainkids.add(new SimpleTreeElement("ACT:"+s+"  "+actionTimes.getLong(s)+"/"+actionCounts.getInt(s)+"("+(((actionTimes.getLong(s)*10)/actionCounts.getInt(s)))+")",new Array()));
			
		}
		zeruj();
		
			
		
		return new SimpleTreeElement("Protocols",mainkids);
	}
	
	/**
	 * Fixed tree node: it is a folder only when it has kids, it ignores refresh methods and it has
	 * no canvas.
	 */
	public class SimpleTreeElement implements TreeElement{
		public SimpleTreeElement(String name,Array kids){
			this.kids=kids;
			this.name=name;
		}
		Array kids=null;
		public Array getChildren(){
			return kids;
		}
		String name;

		public String getName(){
			return name;
		}
		public boolean isFolder(){
			if(kids.getSize()>0)return true;
			return false;
		}
		public void setRefreshMethod(Runnable r){
			
		}
		public Canvas getCanvas(){
			return null;
		}
	}
}
