package qline.browser;

/** Zadefinovane rozhranie prehliadaca */

public interface Browser
{

  /**
   * Reloads the browser; the flag is passed to the implementation.
   */
  public void refresh(boolean noBrowserPortions);

}
