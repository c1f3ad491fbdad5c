package qline.win.bricks;

public interface Suffler
{
  /** return the completed string for the typed string; return null 
    if nothing should be suffled.
  */
  String suffle(String str);
  /**
   * Called with the field's text when the field loses key focus.
   */
  void validateOnFieldOut(String str);
}
