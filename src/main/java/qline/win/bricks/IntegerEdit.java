/*
 * A text field that accepts only digits and one leading minus, bound to a Param holding a Long.
 * Editing state comes from ControlEdit (value, curPos, selStart, maxLength, visLength), and this
 * class supplies the hooks. getParamString formats the param, isValid filters typed characters,
 * putChar and delChar edit the buffer, and viewPaint right-aligns the text. updateParam and
 * validate parse the buffer back into the param.
 */
package qline.win.bricks;

import qline.basics.Param;
import qline.basics.StringUtil;
import qline.scm.Graphics;

public class IntegerEdit extends ControlEdit {
 
    /**
     * maxLength counts the minus sign as a character; the one-argument constructor uses 9.
     */
    public IntegerEdit ( Param param, int maxLength ) {
      super(param) ; 
      setMaxLength(maxLength);
      setPrefWidth(maxLength) ; 
    }  
    
    public IntegerEdit ( Param param ) {
    	this( param, 9) ; 
    }
    
    protected String getParamString() {
      Number num = (Number) param.get() ; 
      if (num == null) return("") ; 
      // Any Number is shown through longValue, so a Double of 3.7 appears as 3.
      return(""+num.longValue()) ; 
    }
    
    /**
     * Text that does not parse, such as "" or "-", sets the param to null; set is called only when
     * the value differs from the current one.
     */
    protected void updateParam() {
      Long l = null ;  
      try {
         l = new Long ( value.toString() ) ;  
      } 
      catch  (NumberFormatException t) {    
      }
      if (l != null) {
         if ( ! l.equals(param.get()) ) 
        	 param.set(l) ; 
      }
      else if (param.get() != null)
    	  param.set(null) ; 
    
    }
    
    /**
     * selStart == -1 means no selection. A minus is accepted only if it will stand at position 0,
     * or replace a selection reaching position 0.
     */
    protected boolean  isValid ( char c )  {
       if (c == '-') {
           boolean isSign = (value.getLength() > 0) && (value.getChar(0) == '-');
           // With a sign present, a minus is accepted only when the selection between cursor and
           // selStart starts at 0 and so covers the existing sign.
           if (isSign) {
               if ((curPos == 0) && (selStart > 0)) return (true);
               if ((curPos  > 0) && (selStart == 0)) return (true);
               return(false);
           }
           else {
               // At full length a minus needs a non-empty selection to replace.
               if ((value.getLength() >= maxLength) &&
                   ((selStart == -1) || (selStart == curPos))) return(false);
               if (curPos  == 0) return(true);
               if (selStart == 0) return(true);
               return(false);
           }
       }
       if (! Character.isDigit(c)) return(false);  
       // A digit at full length is accepted only when a non-empty selection will be replaced.
       if (value.getLength() >= maxLength) {
           if ((selStart != -1) && 
               (selStart != curPos))       return(true);
           else                            return(false);
       }
       return(true);
    }
    
    protected void putChar(char c) {
	 value.insert( curPos, c) ;  
	 curNext() ;  
    }
    
    protected void delChar() {
      // Deletes the character after the cursor and does nothing at the end of the buffer.
      if ( curPos == value.getLength()) return; 
      value.delete(curPos, 1) ;     
    }
    
    protected void viewPaint(Graphics g) {
      g.setColor(getBackgroundColor()) ; 
	  g.fillRect(0, 0, getSize().getW(), getSize().getH()); 
      if (visLength == 0) return;
      int x ;
	  // The text is padded on the left to visLength and drawn so its right edge meets the right
	  // border, with x clamped to 0 for text wider than the field.
	  StringUtil tmp = new StringUtil(value);
      String s    = tmp.justifyRightToLength(visLength);
      x = getSize().getW()-fontMetrics.getWidth(s);
      if (x < 0) x = 0;
      g.setFont(getFont());
      g.setColor(getTextColor());
      g.drawString( s, x, fontMetrics.getMaxAscent() ); 
    } 
    
    /**
     * Unlike updateParam, this always sets the param: empty or unparsable text gives null.
     */
    public void validate() {
      if (value.getLength() == 0) {           
        param.set(null) ;
      } else { 
    	  Long l = null ;
        try {
           l = new Long ( value.toString() ) ;
        }
        catch  (NumberFormatException t) {
        }
        param.set(l);
      }
    }
}
