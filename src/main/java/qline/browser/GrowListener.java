/*
 * Callback interface whose growNotify receives a new int value.
 */
package qline.browser;

public interface GrowListener {
  public void growNotify(int newVer);
}
