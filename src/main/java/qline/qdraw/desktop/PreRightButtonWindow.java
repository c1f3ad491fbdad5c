/*
 * Shows a small window of touch-button commands for one clicked element of the edited element, and
 * runs the command that is picked. When the clicked element's view is not selected, the commands
 * act on that single element. When it is selected, the commands act on every selected view in the
 * engine's velements table. List changes copy edited.elements, change the copy and set it back,
 * while other commands open further windows or change selection. Every command closes this window
 * through _ok when it finishes.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.qdraw.PutToBankWindow;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.win.bricks.TouchButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;

public class PreRightButtonWindow extends ClosableWindow
{

  /**
   * The clicked element that single-element commands act on.
   */
  private DesktopElement de;
  /**
   * The container whose elements list the remove and reorder commands rewrite.
   */
  private DesktopElement edited;
  private DesktopEngine e;
  /**
   * The clicked element's view. Its selected flag picks which command set is built, and
   * _zaznaczanie toggles it.
   */
  private VElement ve;

	public PreRightButtonWindow (DesktopEngine e, DesktopElement edited, DesktopElement clicked, VElement ve)
	{
		super ("QdrawPreRightButton");
		this.de = clicked;
    this.edited = edited;
		this.e = e;
    this.ve = ve;

		SerialPanel s = new SerialPanel (SerialPanel.HORIZ);
    if (!ve.isSelected ())
    {
      Action props = new Action (new MethodProc (this, "_props"), true, Application.app.translate ("QM_LABELS", "Właściwości"));
      s.add (new TouchButton (props));
      // Array.find returns the index of de, so the reorder button appears only when de is present
      // at index 1 or later, that is, not already first.
      if (edited.elements.getArray ().find (de) > 0)
      {
        if (edited.elements.getArray ().getSize () > 1)
        {
          Action nadol = new Action (new MethodProc (this, "_nadol"), true, Application.app.translate ("QM_LABELS", "Przesuń pod spod"));
          s.add (new TouchButton (nadol));
        }
      }
      // The edit and bank buttons appear only when the clicked element has the respective style
      // bit set.
      if (de.hasStyle (1024))
      {
        Action edit = new Action (new MethodProc (this, "_edytuj"), true, Application
            .app.translate ("QM_LABELS", "Edytuj "+getElementName (de.getElementName ())));
        s.add (new TouchButton (edit));
      }
      if (de.hasStyle (16384))
      {
        Action insert = new Action (new MethodProc (this, "_dodajDoBanku"), true, Application.app
            .translate ("QM_LABELS", "Zachowaj w banku"));
        s.add (new TouchButton (insert));
      }
      Action usun = new Action (new MethodProc (this, "_usun"), true, Application.app.translate ("QM_LABELS",
          "Usuń "+getElementName (de.getElementName ())));
      s.add (new TouchButton (usun));
      Action zaznaczanie = new Action (new MethodProc (this, "_zaznaczanie"), true, Application.app.translate (
          "QM_LABELS", "Zaznacz"));
      s.add (new TouchButton (zaznaczanie));
      this.setTitle (Application.app.translate ("QM_LABELS", de.getElementName ()));
    } else
    {
      Action props = new Action (new MethodProc (this, "_propsAll"), true, Application.app.translate ("QM_LABELS",
          "Właściwości zaznaczonych"));
      s.add (new TouchButton (props));
      Action usun = new Action (new MethodProc (this, "_usunAll"), true, Application.app.translate ("QM_LABELS",
          "Usuń zaznaczone"));
      s.add (new TouchButton (usun));
      Action zaznaczanie = new Action (new MethodProc (this, "_zaznaczanie"), true, Application.app.translate (
          "QM_LABELS", "Odznacz jeden"));
      s.add (new TouchButton (zaznaczanie));
      Action odznaczAll = new Action (new MethodProc (this, "_odznaczAll"), true, Application.app.translate (
          "QM_LABELS", "Odznacz wszystkie"));
      s.add (new TouchButton (odznaczAll));
      this.setTitle (Application.app.translate ("QM_LABELS", "Zaznaczone elementy"));
    }
		frame.setChild (new Panel3d (s, 7));	
	}

  public void _usun ()
  {
    // Works on a copy and sets the whole list back in a single set call.
    Array remaining = new Array (edited.elements.getArray ());
    remaining.remove (de);
    edited.elements.set (remaining);
    _ok ();
  }

  public void _usunAll ()
  {
    // Removes the element behind every selected view, wherever it is in the list.
    Array elems = new Array (edited.elements.getArray ());
    Array ve = e.getVelementsTable ();
    for (int i = 0 ; i < ve.getSize () ; i++)
    {
      VElement v = (VElement) ve.get (i);
      if (!v.isSelected ()) continue;
      elems.remove (v.getElement ());
    }
    edited.elements.set (elems);
    _ok ();
  }

  public void _nadol ()
  {
    // Moves de to index 0 and keeps the others in order: clicking C in [A, B, C] gives [C, A, B].
    Array remaining = new Array (edited.elements.getArray ());
    remaining.remove (de);
    remaining.insert (0, de);
    edited.elements.set (remaining);
    _ok ();
  }
  
  public void _props ()
  {
    // Opens the full properties window for the engine's current edited element and de, centred on
    // the engine's window.
    RightButtonWindow rb = new RightButtonWindow (e, e.getEditedElement (), de);
    rb.runCenter (e.getWindow ());
    _ok ();
  }

  public void _edytuj ()
	{
    // The engine is switched off before the edit window runs and switched back on afterwards. The
    // element is given the engine again and marked for repaint.
    e.setActive (false);
		Window w = de.getEditWindow ("Edycja : Strona z etykietami -> ", "Powrót do strony z etykietami");
    w.runCenter (e.getWindow ());
    de.setDesktopEngine (e);
    de.needPaint ();
    e.setActive (true);
    _ok ();
	}
  
  public void _dodajDoBanku ()
  {
    PutToBankWindow pbw = new PutToBankWindow (de.toRecord ());
    pbw.runCenter (this);
    _ok ();
  }
  
  public void _ok ()
  {
    _runClose ();
  }

  public void _zaznaczanie ()
  {
    // In the single-element menu this selects the view. In the selected menu the same method
    // deselects just this one view.
    ve.setSelected (!ve.isSelected ());
    _ok ();
  }
  
  public void _propsAll ()
  {
    // Collects the elements of all selected views in table order and edits them together in one
    // MultiElementsPropertiesWindow.
    Array sel = new Array ();
    Array ve = e.getVelementsTable ();
    for (int i = 0 ; i < ve.getSize () ; i++)
    {
      VElement v = (VElement) ve.get (i);
      if (!v.isSelected ()) continue;
      sel.add (v.getElement ());
    }
    MultiElementsPropertiesWindow mep = new MultiElementsPropertiesWindow (sel);
    mep.runCenter (this);
    _ok ();
  }
  
  public void _odznaczAll ()
  {
    Array ve = e.getVelementsTable ();
    for (int i = 0 ; i < ve.getSize () ; i++)
    {
      VElement elem = (VElement) ve.get (i);
      if (!elem.isSelected ()) continue;
      elem.setSelected (false);
    }
    _ok ();
  }

  /**
   * Returns sName unchanged except for "Etykieta", which is mapped to "Etykietę" for use inside
   * the button labels.
   */
  private String getElementName (String sName)
  {
    if ("Obraz".equals(sName)) return sName;
		if ("Etykieta".equals (sName)) return "Etykietę";
    return sName;
  }

}
