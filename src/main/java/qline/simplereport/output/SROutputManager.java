/*
 * Holds a fixed list of report destinations and lets the user pick one with radio buttons, whose
 * index lives in selectedOption. createComponent builds the radios and a fixed-size area below
 * them; each change of selectedOption calls _doParamChange, which puts the chosen output's
 * settings panel into that area. Because _doParamChange uses paramsConductor and parentWindow,
 * createComponent has to run before the selection changes. checkParamsValidity, getOutput and
 * codeToNum all go through the same index.
 */
package qline.simplereport.output;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.simplereport.output.graphic.PrintGraphicOutput;
import qline.simplereport.output.graphic.PrintPreviewGraphicOutput;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class SROutputManager
	{
	private static final int PARAMS_HEIGHT=60;
	private static final int PARAMS_WIDTH=300;

	private ReadOnlyArray outputs;
	/**
	 * Index into outputs; it starts at 0, the first output in getOutputs.
	 */
	private Param selectedOption=new Param(0);
	private BasicConductor paramsConductor;
	private Component component;
	private qline.qwindows.engine.Window parentWindow;
	
	public SROutputManager()
		{
		outputs=getOutputs();
		// The change proc names _doParamChange as a string, so that method has to keep its name
		// and stay public.
		selectedOption.addChangeProc(new MethodProc(this,"_doParamChange"));
		}
	
	public boolean checkParamsValidity()
		{
		// Returns false after showing the errors if the selected output reported any, and true
		// otherwise.
		ProcessCommunicator pcomm=new WinProcessCommunicator(Window.getModalParentFromWindow(parentWindow));
		getOutput().checkParams(pcomm);
		if (pcomm.hasErrors()) 
			{
			pcomm.showErrors();
			return false;
			}
		return true;
		}
	
	public void _doParamChange()
		{
		// The old panel is removed first; an output that returns null gets an empty panel, so the
		// area is never left without a child.
		if (paramsConductor.hasChild()) paramsConductor.removeChild();
		if (getOutput()!=null)
			{
			Component child=getOutput().getParamsComponent(parentWindow); 
			if (child!=null)  
				{
				paramsConductor.setChild(child);
				}
			else
				{
				paramsConductor.setChild(new SerialPanel(SerialPanel.HORIZ));
				}
			}
		}
	
	public Component createComponent(Window w)
		{
		parentWindow=w;
		RadioPanel rp=new RadioPanel(selectedOption,SerialPanel.HORIZ);
		for (int i=0;i<outputs.getSize();i++)
			{
			SROutput output=(SROutput)outputs.get(i);
			rp.addRadio(output.getName(),i);
			}
		SerialPanel sp=new SerialPanel(SerialPanel.VERT);
		sp.add(rp);
		
		paramsConductor=new BasicConductor();
		// The area starts out empty; an output's panel appears only after a selection change fires
		// _doParamChange.
		paramsConductor.setChild(new SerialPanel(SerialPanel.VERT));
		PrefSizePanel ppp=new PrefSizePanel(paramsConductor);
		// A fixed 300 by 60 size keeps the group from resizing when outputs with different panels
		// are swapped.
		ppp.defineHeight(PARAMS_HEIGHT);
		ppp.defineWidth(PARAMS_WIDTH);
		sp.add(ppp);
		
		component=new GroupPanel(sp,Application.app.translate("SIMPLEREPORT","Cel"));
		return component;
		}

	public SROutput getOutput()
		{
		return getOutput(selectedOption.getInt());
		}
	
	public SROutput getOutput(int i)
		{
		return (SROutput)outputs.get(i);
		}
	
	private ReadOnlyArray getOutputs()
		{
		Array list=new Array();
		// List order sets the indices: 0 preview, 1 print, 2 Excel, 3 PDF; the radio values and
		// codeToNum depend on it.
		list.add(new PrintPreviewGraphicOutput());
		list.add(new PrintGraphicOutput());
		list.add(new ExcelOutput());
		list.add(new PDFOutput());
		return list;
		}
	
	public ReadOnlyArray getNamesList()
		{
		Array list=new Array();
		for (int i=0;i<outputs.getSize();i++)
			{
			list.add(getOutput(i).getName());
			}
		return list;
		}
	
	public int codeToNum(String code)
		{
		// A null, empty or unknown code falls back to index 0; for example "PDF_PRINT" gives 3 and
		// "TEST" gives 0, since that output isn't in the list.
		if ((code==null)||(code.equals(""))) return 0;
		for (int i=0;i<outputs.getSize();i++)
			{
			if (getOutput(i).getCode().equals(code)) return i;
			}
		return 0;
		}
	
	public void setOutput(String code)
		{
		// Setting the index fires the change proc, which rebuilds the settings panel.
		selectedOption.set(codeToNum(code));
		}
	
	}
