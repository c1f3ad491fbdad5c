/*
 * Acts as the fill client for container elements, handing each fill to the engine's fill machine
 * with this plugin as the client. The element's buffer id comes from its buffer-id parameter.
 * Buffers are built by the buffers manager as container buffers. Mirrors are looked up among the
 * container's kids by the fill machine, and new ones are made with the fill server's standard
 * mirror.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.Basic;
import qline.qtenberg.QtBuffer;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugFillClient;
import qline.qtenberg.QtPlugin;

/**
 *   Plugin for filling containers<br>           
 *   Standard defaults:<br><br>
 *   
 *   extends: QtPlug<br>
 *   classes: FILL_CLIENT
 */

public class QtPlugContainerFiller extends QtPlugin implements QtPlugFillClient { 

   public boolean fill(QtElement e,QtElement mirror,
                       QtBuffer buffer,Object val,
                       Array buffersList,
                       boolean recursive)
   {
      // A container is filled together with its children, so a false recursive flag is reported
      // through Basic.error, naming the element.
      if (recursive==false)
        Basic.error("Non-recursive fill not allowed for element "+e.getName());
      return engine.getFillMachine().recursiveFill(e,mirror,
                                                   buffersList,
                                                   val,this);
   }
   
   public void fix(QtElement e,QtElement mirror,QtBuffer id) {}
   
   public String getNodeBufferId(QtElement e)
   {
     return e.getParamString(QtConst.PARAM_BUFFER_ID);
   }
   
   /**
    * A container reports no extra children by returning null rather than an empty Array, so
    * callers have to handle null.
    */
   public Array getAdditionalChildrenIds(QtElement e) { return null; }
   
   public QtBuffer buildBuffer(QtElement e) 
   { 
     return engine.getBuffersManager().buildContainerBuffer(e); 
   }

   public QtElement findMirror(QtElement e,
                               QtElement mirror,
                               QtElement querykid,
                               QtBuffer b) 
   { 
      // The buffer b is not used. The match for querykid is searched among the kids of mirror by
      // the fill machine.
      return engine.getFillMachine().findContainerKidMirror(e,mirror,querykid); 
   }
   
   public QtElement buildMirror(QtElement e,
                               QtElement father)
   { 
      return fillS.makeStandardMirror(e,father);
   }
}
