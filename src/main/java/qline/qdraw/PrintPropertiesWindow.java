/*
 * Untitled print-settings panel. It shows the page-orientation row, then a radio for resizeType (1
 * scales the print to fit the sheet, 2 keeps sizes and may crop). When resizeType is 2, a nested
 * row offers ofsDetermination (1 automatic margins, 2 manual). When that is also 2, integer
 * editors for the left margin (ofsX) and right margin (ofsY) appear. conductor1 and conductor2 are
 * placeholders refilled by _resizeChange and _ofsDetChange, each run on its Param's change and
 * once at construction.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class PrintPropertiesWindow extends Window
	{
	/**
	 * conductor1 is created in the constructor; conductor2 stays null until resizeType is 2 for
	 * the first time.
	 */
	private BasicConductor conductor1,conductor2;
	private Param resizeType,ofsDetermination,ofsX,ofsY;
	public PrintPropertiesWindow(Window parentW,Param orientation,Param resizeType,Param ofsDetermination,Param xOfs,Param yOfs)
		{
		super("PrintProperties");
		this.resizeType=resizeType;
		this.ofsDetermination=ofsDetermination;
		this.ofsX=xOfs;this.ofsY=yOfs;
		SerialPanel s=new SerialPanel(SerialPanel.VERT);
		s.add(new Window3d(new PageOrientationWindow(parentW,orientation)));
		hideTitle();
		SerialPanel s2=new SerialPanel(SerialPanel.HORIZ);
		RadioPanel rp=new RadioPanel(resizeType,SerialPanel.HORIZ);
		rp.addRadio(Application.app.translate("QM_LABELS", "Skaluj wydruk aby si\u0119 mie\u015bci\u0142 na kartce"),1);
		rp.addRadio(Application.app.translate("QM_LABELS","Zachowuj rozmiary (grozi obci\u0119ciem wydruku!)"),2);
		s2.add(rp);
		conductor1=new BasicConductor();
		
		s2.add(conductor1);
		s.add(s2);
		
		s.setGap(new Dimension(5,5));
		
		addParamProc(resizeType,new MethodProc(this,"_resizeChange"));
		addParamProc(ofsDetermination,new MethodProc(this,"_ofsDetChange"));
		frame.setChild(s);
		_resizeChange();
		_ofsDetChange();
		}
		
	public void _resizeChange()
		{
		// The sub-panel is rebuilt on each change. Each rebuild for value 2 creates a new
		// conductor2 and refills it.
		if (conductor1.hasChild()) conductor1.removeChild();
		// For any value other than 2, conductor1 is left empty. conductor2 keeps pointing at the
		// detached conductor, so later ofsDetermination changes still rebuild its contents off
		// screen.
		if (resizeType.getInt()==2)
			{
			SerialPanel v=new SerialPanel(SerialPanel.VERT);
			SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
			s.add(new Label(Application.app.translate("QM_LABELS","Spos\u00f3b okre\u015blania margines\u00f3w kartki:")));
			RadioPanel rp=new RadioPanel(ofsDetermination,SerialPanel.HORIZ);
			rp.addRadio(Application.app.translate("QM_LABELS", "Automatyczny (zalecany)"),1);
			rp.addRadio(Application.app.translate("QM_LABELS", "R\u0119czny"),2);
			s.add(rp);
			conductor2=new BasicConductor();
			s.add(conductor2);
			// Must follow the assignment above, so that _ofsDetChange fills the new conductor2 and
			// not the previous one.
			_ofsDetChange();
			v.add(s);
			v.add(new Label("  "));
			v.setGap(new Dimension(5,5));
			
			conductor1.setChild(v);
			}
		}
		
	public void _ofsDetChange()
		{
		// Nothing to fill before the resize row has ever been built.
		if (conductor2==null) return;
		if (conductor2.hasChild()) conductor2.removeChild();
		if (ofsDetermination.getInt()==2)
			{
			SerialPanel s=new SerialPanel(SerialPanel.VERT);
			s.add(new Label("  "));
			s.add(new Label(Application.app.translate("QM_LABELS", "Margines lewy:")));
			// Bound directly to the caller's Params, so margin edits need no copying back.
			s.add(new IntegerEdit(ofsX));
			s.add(new Label(Application.app.translate("QM_LABELS", "prawy:")));
			s.add(new IntegerEdit(ofsY));
			s.setGap(new Dimension(5,5));
			
			conductor2.setChild(s);
			}
		}
	}
