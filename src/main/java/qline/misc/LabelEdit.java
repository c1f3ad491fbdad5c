/*
 * A read-only edit control that displays its Param's value. A null value shows as empty text, a
 * String as is, a Double as a Money full string aligned to the right, and anything else through
 * string concatenation. Typing is blocked because every character is rejected and the put and
 * delete hooks do nothing.
 */
package qline.misc;

import qline.basics.Money;
import qline.basics.Param;
import qline.scm.Graphics;
import qline.win.Win;
import qline.win.bricks.ControlEdit;

public class LabelEdit extends ControlEdit
{
	private static final int TYPE_STRING = 0;
	private static final int TYPE_MONEY = 1;
	/**
	 * Each getParamString call rewrites this field, and paint reads it straight after that call,
	 * so it always matches the text being drawn.
	 */
	private int fType = TYPE_STRING;
	
  public LabelEdit(Param aParam,
  	int aPrefWidth)
  {
    super(aParam);
    setMaxLength(-1);
    setPrefWidth(aPrefWidth);
  }
  
  protected String getParamString()
  {
    Object val = param.get();
    if (val == null)
    {
    	fType = TYPE_STRING;
    	return "";
    }    
    if (val instanceof String)
    {
    	fType = TYPE_STRING;
    	return (String)val;
    }	
    if (val instanceof Double)
    {
    	fType = TYPE_MONEY;
    	return new Money(((Double)val).doubleValue()).toStringFull();
    }	
    fType = TYPE_STRING;
    return param.get() + "";
  }
  
  protected void updateParam()
  {
    String str = value.toString();
    // The Param is written only when the text differs from the formatted value, so an unchanged
    // Double is not replaced by its String form.
    if (! str.equals(getParamString()))
    	param.set(str);
  }  
  
  protected boolean isValid(char c)
  {
    // Rejects every character, which keeps the control from being edited.
    return false;
  }

  protected void putChar(char c)
  {  
  }
  
  protected void delChar()
  {  
  }
  
  protected void paint(Graphics g)
  {
    g.setFont(getFont());
    if (hasKeyFocus())
      g.setColor(Win.MARK_AREA_COLOR);        
    else
      g.setColor(getBackgroundColor());
    g.fillRect(0, 0, getSize().getW(), getSize().getH());
            
    // The background is still filled when visLength is 0; only the text is skipped.
    if (visLength == 0) return;	
       
    String s = getParamString(); 
    int x = 0;
    if (fType == TYPE_MONEY)
    {
    	// Right-aligns money, and the value is clamped to 0 so an overlong text starts at the left
    	// edge; for example, width 100 and text width 130 give x = 0.
    	x = getSize().getW() - fontMetrics.getWidth(s);
      if (x < 0) x = 0;
    }	
    if (hasKeyFocus())
      g.setColor(Win.MARK_TEXT_COLOR);
    else
      g.setColor(getTextColor());
    g.drawString(s,
      x,      
       fontMetrics.getMaxAscent());
  }
}
