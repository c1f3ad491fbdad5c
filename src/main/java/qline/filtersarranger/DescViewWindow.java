/*
 * Shows one string field of the record held in a watched Param as a multi-line label, in a
 * scrollable, lowered 200 by 100 panel with the title bar hidden. The field is chosen by name. The
 * label is bound to its own text Param. Whenever the watched Param changes, _elementChange reloads
 * that text, and it falls back to an empty string when there is no record.
 */
package qline.filtersarranger;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.win.Win;
import qline.win.bricks.MultilineLabel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class DescViewWindow extends Window 
{
	private SerialPanel listPanel;
	private PrefSizePanel psPanel;
		
	private MultilineLabel ml;
	
	private Param param;
	private Param text;
	private String name;
	
	public DescViewWindow(Param param_, String name_)
	{
		super("Selection");
		name=name_;
		param=param_;
		
		// The placeholder only gives addParamProc something to watch, while the field param stays
		// null; that is why _elementChange checks param for null before reading a record.
		if(param_==null) param_=new Param("");
		
		if(param_.getRecord()==null)
		{ text=new Param("");}
		else
		text=new Param(param_.getRecord().getString(name));
		
		this.hideTitle();
		ml=new MultilineLabel(text);
		
		SerialPanel p=new SerialPanel(SerialPanel.VERT);
	
		psPanel=new PrefSizePanel();
		
		listPanel=new  SerialPanel(SerialPanel.HORIZ);
		
		ScrollPanel scr=new ScrollPanel(listPanel,3,4);
				
		listPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);				
				
		listPanel.add(ml);
				
		psPanel.setChild(scr);
				
		psPanel.defineHeight(100);
		psPanel.defineWidth(200);			
		frame.setChild(new Panel3d(psPanel,Graph3d.LOWERED_TOOLBAR));
		frame.setFocusTraversable(false);
		
		addParamProc(param_, new MethodProc(this,"_elementChange"));
	}
	
	public void _elementChange()
	{		
		if(param!=null && param.getRecord()!=null)
		text.set(param.getRecord().getString(name));
		else
		text.set("");
	}
}
