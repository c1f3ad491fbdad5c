/*
 * Builds one properties dialog that edits several selected desktop elements at once. The
 * constructor snapshots every element as a record, narrows their records to the fields that all of
 * them share with equal values, and ANDs their style bits; a combined element is built from that
 * result. Each element's parameters are tied to compatible parameters of the combined element
 * through ParamAnchor, so edits made in the combined element's properties window are copied into
 * the real elements. _ok closes and keeps those edits, while _anuluj and _runClose rebuild every
 * element from its snapshot first.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.qdraw.Qdraw;
import qline.qdraw.elements.DesktopElement;
import qline.qdraw.elements.ElementParamDesc;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.layout.SerialPanel;

public class MultiElementsPropertiesWindow extends ClosableWindow 
{
  
  public Array elements;
  /**
   * Records taken by rememberInitialStates, in the same order as elements, so entry i restores
   * element i.
   */
  public Array initialStates;
  
  public MultiElementsPropertiesWindow (Array elements) 
  {
    super ("MultiElements");
    this.elements = elements;
  	SerialPanel main = new SerialPanel (SerialPanel.HORIZ);
  	// Reads this.elements, so it must come after the assignment above, and it runs before any
  	// anchor exists, so the snapshot holds the unedited values.
  	rememberInitialStates ();
  	// keep only the fields and style bits shared by all selected elements
  	Record common = ((DesktopElement) elements.get (0)).toRecord ();
  	int style = ((DesktopElement) elements.get (0)).style;
  	// Element 0 seeds the intersection, so elements needs at least one entry. Each pass keeps a
  	// field only if the next record also has it with an equal value: {color=red, width=10} against
  	// {color=red, width=20} leaves {color=red}.
  	for (int i = 1 ; i < elements.getSize () ; i++)
    {
  		Record otherRecord = ((DesktopElement) elements.get (i)).toRecord ();
      // Only style bits set in every element survive, for example 0110 & 0011 gives 0010.
      style &= ((DesktopElement) elements.get (i)).style;
  		Record newRecord = new Record ();
  		for(int j = 0; j < common.getFields ().getSize (); j++)
  		{
  			String fieldName = common.getFields ().getString(j);
  			if (otherRecord.getFields ().find(fieldName) == -1)
        {
          continue;
        }
        if (!common.get (fieldName).equals (otherRecord.get (fieldName)))
        {
          continue;
        }
  			newRecord.put (fieldName, common.get (fieldName));
  		}
      common = newRecord;
   	}
    DesktopElement multi = new MultiElement (common, style, elements);
    // When every element shares the same elementType value, the combined element is built by
    // Qdraw.createElement from the common record, and the generic MultiElement built just above is
    // dropped.
    if (common.getFields ().find ("elementType") != -1)
    {
      multi = Qdraw.createElement (common);
    }
    podepnij (multi, elements);
    main.add (new Window3d (multi.getPropertiesWindow (this)));
    SerialPanel buttons = new SerialPanel (SerialPanel.VERT);
    buttons.add (new Button (new Action (new MethodProc (this, "_ok"), true, Application.app.translate ("QM_LABELS", "OK"))));
    // A resizable empty panel sits between the two buttons as a stretchable spacer.
    buttons.add (new SerialPanel (SerialPanel.HORIZ), SerialPanel.RESIZABLE);
    buttons.add (new Button (new Action (new MethodProc (this, "_anuluj"), true, Application.app.translate ("QM_LABELS", "Anuluj"))));

    main.setGap (new Dimension (5, 5));
    main.add (buttons);
    frame.setChild (main);
  
    this.setTitle (Application.app.translate ("QM_LABELS", "Właściwości zaznaczonych elementów"));
  }
  
  /**
   * Sets to null each parameter of de whose field name is absent from record, leaving the
   * parameters that record does contain untouched.
   */
  public void wyzeruj (DesktopElement de, Record record)
  {
    Array descs = de.getParams ();
    for (int i = 0 ; i < descs.getSize () ; i++)
    {
      ElementParamDesc epd = (ElementParamDesc) descs.get (i);
      if (record.getFields ().find (epd.getFieldName ()) == -1)
      {
        epd.getParameter ().set (null);
      }
    }
  }
  
  public void _ok ()
  {
    super._runClose ();
  }
  
  public void _anuluj ()
  {
    restoreInitialStates ();
    super._runClose ();
  }
  
  /**
   * Routes window closing through _anuluj, so the elements are restored unless _ok was used.
   */
  public void _runClose ()
  {
    _anuluj ();
  }
  
  public void rememberInitialStates ()
  {
    initialStates = new Array ();
    for (int i = 0 ; i < elements.getSize () ; i++)
    {
      DesktopElement de = (DesktopElement) elements.get (i);
      initialStates.add (de.toRecord ());
    }
  }
  
  public void restoreInitialStates ()
  {
    for (int i = 0 ; i < elements.getSize () ; i++)
    {
      DesktopElement de = (DesktopElement) elements.get (i);
      de.build (initialStates.getRecord (i));
    }
  }
  
  // links each element's parameters to the matching parameters of the combined element
  public void podepnij (DesktopElement multi, Array elements)
  {
    // For every parameter of every element, the first compatible parameter of multi becomes its
    // source. Parameters with no compatible counterpart stay unlinked.
    for (int i = 0 ; i < elements.getSize () ; i++)
    {
      DesktopElement d = (DesktopElement) elements.get (i);
      Array eparams = d.getParams ();
      for (int j = 0 ; j < eparams.getSize () ; j++)
      {
        ElementParamDesc epd = (ElementParamDesc) eparams.get (j);
        ElementParamDesc compatible = findCompatibleParam (epd, multi);
        if (compatible != null)
        {
          new ParamAnchor (compatible.getParameter (), epd.getParameter ());
        }
      }
    }
  }
  
  private ElementParamDesc findCompatibleParam (ElementParamDesc epd, DesktopElement de)
  {
    Array myParams = de.getParams ();
    for (int i = 0 ; i < myParams.getSize () ; i++)
    {
      ElementParamDesc ep = (ElementParamDesc) myParams.get (i);
      if (ep.isCompatible (epd))
      {
        return ep;
      }
    }
    return null;
  }
  
  /**
   * Changes flow only from p1 to p2, because the constructor registers only _p1Change on p1.
   */
  public class ParamAnchor
  {
    private Param p1;
    private Param p2;
    
    public ParamAnchor (Param p1, Param p2)
    {
      this.p1 = p1;
      this.p2 = p2;
      p1.addChangeProc (new MethodProc (this, "_p1Change"));
    }
    
    public void _p1Change ()
    {
      p2.set (p1.get ());
    }
    
    public void _p2Change ()
    {
      p1.set (p2.get ());
    }
  }
  
  /**
   * A generic element built from the common record and the ANDed style, with the fixed element
   * type name "MultiElement".
   */
  public class MultiElement extends DesktopElement
  {
    public MultiElement (Record r, int style, Array elements)
    {
      super (r, style, "MultiElement");
    }
    
    public String getDescription ()
    {
      return "Multi Element";
    }
    
  }

}
