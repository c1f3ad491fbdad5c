/*
 * Shows a title-less window where the user picks how resizing behaves: value 1 or 2 of the given
 * method param, chosen through a radio panel bound to it. A picture next to the label shows the
 * current choice. _imageChange swaps that picture, and it is registered as a change listener on
 * the param only while the window is attached. _rootSet adds the listener and _rootRemove removes
 * it, so a detached window no longer reacts to the shared param.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class ResizeMethodWindow extends Window{
	public static final String IMAGE_RESIZE_EXPANDING = "icon/qdraw/resize_expanding.gif";
	public static final String IMAGE_RESIZE_SCALING = "icon/qdraw/resize_scaling.gif";
	private Runnable changeProc = new MethodProc(this,"_imageChange");
    private Runnable rootSetProc = new MethodProc(this,"_rootSet");
    private Runnable rootRemoveProc = new MethodProc(this,"_rootRemove");
    private Param method;
    
    private BasicConductor bc;
    
    public ResizeMethodWindow(Param method)
	{super("resizeMethod");
	 this.method = method;
	 
	 addRootRemoveProc(rootRemoveProc);
     addRootSetProc(rootSetProc);	 
	 
	 hideTitle();
	 bc = new BasicConductor();
	 SerialPanel mainPanel = new SerialPanel(SerialPanel.HORIZ);
	 mainPanel.add(new Label(Application.app.translate("QM_LABELS","Co robić podczas zmiany rozmiaru:")));
	 mainPanel.add(bc);
	 // Called once directly so the picture matches the param's starting value before any change
	 // listener is attached.
	 _imageChange();
	 
	 mainPanel.setGap(new Dimension(5,5));
	 RadioPanel rp = new RadioPanel(method,SerialPanel.HORIZ);
	 rp.addRadio(Application.app.translate("QM_LABELS","skalować wszystkie elementy zawarte wewnątrz"),1);
     rp.addRadio(Application.app.translate("QM_LABELS","zostawiać rozmiary i położenie wewnętrznych elementów"),2);
     mainPanel.add(rp);		 
		 
     frame.setChild(mainPanel);
		 
	}

    
    
    /**
     * Value 1 selects the scaling picture and value 2 the expanding picture. The old picture is
     * removed before the new one is set, so the conductor holds one image.
     */
    public void _imageChange()
    {String file="";
     switch (method.getInt())
     {case 1:file = IMAGE_RESIZE_SCALING;break;
      case 2:file = IMAGE_RESIZE_EXPANDING;break;
     }
     QImage image = new QImage(file);
     if (bc.hasChild()) bc.removeChild();
     bc.setChild(image);
    }

    public void _rootSet()
    {method.addChangeProc(changeProc);
    }  

    public void _rootRemove()
    {method.removeChangeProc(changeProc);
    }
}
