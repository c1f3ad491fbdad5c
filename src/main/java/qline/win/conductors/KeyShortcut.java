/*
 * Value object pairing a key code with a modifier mask for use as a hash key: equality compares
 * both numbers and the hash mixes both.
 */
package qline.win.conductors;

public final class KeyShortcut {

  private int keyCode;
  private int keyModifiers;

  public KeyShortcut(int keyModifiers, int keyCode) {
    this.keyModifiers = keyModifiers;
    this.keyCode = keyCode;
  }

  public int hashCode() {
    return keyCode * 564343 + keyModifiers * 452747213;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof KeyShortcut))
      return false;
    KeyShortcut r = (KeyShortcut) obj;
    if ((keyCode == r.keyCode) && (keyModifiers == r.keyModifiers))
      return true;
    return false;
  }

}
