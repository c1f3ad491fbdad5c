/*
 * Builds a closable dialog for saving the given record as a user label in an ElementsBank. It
 * shows the bank's predefined and user label names in two scrollable lists, a name field and a
 * save button. The button runs _ok, which passes the record and the typed name to putToBank.
 * Result code 1 or 2 shows an error message and keeps the dialog open; any other code closes it.
 * The record is only read when saving.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class PutToBankWindow extends ClosableWindow{
	
	/**
	 * A new bank per dialog. Both lists are turned into labels once, in the constructor, so the
	 * dialog does not show names added after it opens.
	 */
	private ElementsBank eb;
	/**
	 * Bound to the StringEdit below and starts as "moja_etykieta". _ok reads its current text as
	 * the name to save under.
	 */
	private Param name;
	/**
	 * The record to be stored. It is kept untouched until the save button calls _ok.
	 */
	private Record r; 
	
	public PutToBankWindow(Record r)
	{super("putToBank");
	 this.r = r;	
	 eb = new ElementsBank();
	 
	 SerialPanel mainPanel = new SerialPanel(SerialPanel.HORIZ);
	 frame.setChild(mainPanel);
	 
	 setTitle(Application.app.translate("QM_LABELS","Dodaj do banku etykiet"));
	 
	 
	 SerialPanel listsPanel = new SerialPanel(SerialPanel.VERT);
	 listsPanel.setGap(new Dimension(5,5));
	 
	 SerialPanel presetPanel = new SerialPanel(SerialPanel.HORIZ);
	 presetPanel.setGap(new Dimension(5,5));
	 SerialPanel userPanel = new SerialPanel(SerialPanel.HORIZ);
	 userPanel.setGap(new Dimension(5,5));
	 
	 listsPanel.add(presetPanel);
	 listsPanel.add(userPanel);
	 
	 presetPanel.add(new Label(Application.app.translate("QM_LABELS","Etykiety predefiniowane")));
	 userPanel.add(new Label(Application.app.translate("QM_LABELS","Etykiety użytkownika")));
	 
	 presetPanel.add(getListPanel(eb.getPresetList()));
	 userPanel.add(getListPanel(eb.getUserList()));
	 
	 name = new Param("moja_etykieta");
	 SerialPanel namePanel = new SerialPanel(SerialPanel.HORIZ);
	 namePanel.add(new Label(" "));
	 namePanel.add(new Label(Application.app.translate("QM_LABELS","Wpisz nazwę, pod jaką chcesz umieścić etykietę")));
	 namePanel.add(new Label(Application.app.translate("QM_LABELS","wśród etykiet użytkownika.")));
	 namePanel.add(new Label(Application.app.translate("QM_LABELS","Weź pod uwagę, że będzie to nazwa pliku (nie używaj spacji etc):")));
	 namePanel.add(new Label(" "));	 
	 namePanel.add(new StringEdit(name,20,20));
	 namePanel.add(new Label(" "));

	 
	 namePanel.setGap(new Dimension(5,1));

	 mainPanel.add(new Panel3d(namePanel,Graph3d.LOWERED_TOOLBAR));
	 
	 
	 mainPanel.add(new Button(new Action(new MethodProc(this,"_ok"),true,Application.app.translate("QM_LABELS","zapisz etykietę w banku"))));
	 
	 mainPanel.setGap(new Dimension(5,5));

	 SerialPanel centerPanel = new SerialPanel(SerialPanel.VERT);
	 mainPanel.add(centerPanel);
	 // This resizable empty panel and the one added after the lists take up spare height, so the
	 // framed lists stay between them.
	 centerPanel.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
	 centerPanel.setGap(new Dimension(5,5));
	 centerPanel.add(new Panel3d(new Panel3d(listsPanel,Graph3d.RAISED_TOOLBAR),Graph3d.LOWERED_TOOLBAR));
	 centerPanel.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
	 
	}
	/**
	 * Adds one label per string in the array, or a single "(brak)" label when the array is empty.
	 * Wraps them in a scroll panel whose preferred size is fixed at 150 by 150, so a long list
	 * scrolls instead of growing the dialog.
	 */
	private Panel3d getListPanel(Array lista)
	{SerialPanel panel = new SerialPanel(SerialPanel.HORIZ);
	 for (int i=0; i<lista.getSize(); i++)
	  {panel.add(new Label(lista.getString(i)));
	  }
	 if (lista.getSize()==0)
	 {panel.add(new Label(Application.app.translate("QM_LABELS","(brak)")));
	 }
	 ScrollPanel scroll = new ScrollPanel(3,4);
	 scroll.setChild(panel);
		
	 PrefSizePanel prsize = new PrefSizePanel(scroll);
	 prsize.defineHeight(150);
	 prsize.defineWidth(150);
	 
	 return new Panel3d(prsize,Graph3d.LOWERED_TOOLBAR);	
	}
	
	/**
	 * Called through the MethodProc on the save button. It depends on eb and name having been set
	 * up by the constructor.
	 */
	public void _ok()
	{int res = eb.putToBank(r,name.getString());
	 // Going by the message texts, code 1 means the name is already used by a predefined label and
	 // code 2 means the name is not a valid file name. Both leave the dialog open so the name can
	 // be edited; any other code closes it.
	 if (res==1)
	 {Application.app.messageBox(frame,Application.app.translate("QM_LABELS","Niedobrze"),Application.app.translate("QM_LABELS","taka nazwa jest już wykorzystana w etykietach predefiniowanych"),MessageWindow.STYLE_OK);
	 }	
	 else
	 if (res==2)
	 {Application.app.messageBox(frame,Application.app.translate("QM_LABELS","Niedobrze"),Application.app.translate("QM_LABELS","podana nazwa nie jest prawidłową nazwą pliku"),MessageWindow.STYLE_OK);
     }
	 else
	 {_runClose();
	 }
	 
	}
	
	
}
