/*
 * Resolves the four named fonts (standard, fixed, title, small), and any other handle, into Font
 * objects and caches them. Each property of a handle comes from the user's saved font settings,
 * then from the application parameters, then from built-in values. flushFonts empties the cache,
 * recomputes the standard metrics, pushes the new fonts into every Param handed out and
 * republishes them in Win's static font fields. getDefaultFontValues resolves the same way without
 * the user layer.
 */
package qline.win.fontengine;

import qline.application.Application;
import qline.basics.HashTable;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.win.Win;

public class FontEngine {

  private static final String STANDARD_FONT_HANDLER = "STANDARD";
  private static final String FIXED_FONT_HANDLER    = "FIXED";
  private static final String TITLE_FONT_HANDLER    = "TITLE";
  private static final String SMALL_FONT_HANDLER    = "SMALL";

  private static final String[] HANDLERS = new String[] { STANDARD_FONT_HANDLER, FIXED_FONT_HANDLER,
      TITLE_FONT_HANDLER, SMALL_FONT_HANDLER };

  /**
   * Key suffixes: a record key is the handle followed by one of these, e.g. STANDARD plus
   * _FONT_SIZE gives STANDARD_FONT_SIZE.
   */
  private static final String PROP_NAME = "_FONT_NAME";
  private static final String PROP_SIZE = "_FONT_SIZE";
  private static final String PROP_STYLE = "_FONT_STYLE";

  private static final String[] PROPS = new String[] { PROP_NAME, PROP_SIZE, PROP_STYLE };

  //utworzone font entity
  private HashTable cachedFonts;
  /**
   * Params handed out per handle, kept so that flushFonts can set each one to the recreated font;
   * a holder keeps the same Param object across flushes.
   */
  private HashTable fontParams = new HashTable();

  private FontMetrics stdMetrics;
  private Dimension stdUnit;

  public FontEngine() {
    flushFonts();
  }

  /**
   * Copies the engine's fonts into Win's globals: dialog, serif and sans-serif all get the
   * standard font's name, and monospaced gets the fixed font's name.
   */
  private void rebindWinFonts() {
    Win.DIALOG_FONT = getStdFont().getName();
    Win.SERIF_FONT = getStdFont().getName();
    Win.SANS_SERIF_FONT = getStdFont().getName();
    Win.MONOSPACED_FONT = getFixedFont().getName();
    Win.DEFAULT_FONT_SIZE = getStdFont().getSize();
    Win.DEFAULT_BIG_FONT_SIZE = getTitleFont().getSize();
    Win.DEFAULT_FONT = getStdFont();
    Win.DEFAULT_BIG_FONT = getTitleFont();
    // cleared before being computed again for the new default font
    Win.DEFAULT_FONT_METRICS = null;
    Win.DEFAULT_FONT_METRICS = Win.getScreenFontMetrics(Win.DEFAULT_FONT);
    Win.DEFAULT_UNIT = Win.getScreenFontUnit(Win.DEFAULT_FONT);
    Win.CAPTION_FONT = getTitleFont();
  }

  public FontMetrics getStdFontMetrics() {
    return stdMetrics;
  }

  public Dimension getStdUnit() {
    return stdUnit;
  }

  public Font getStdFont() {
    return getFont(STANDARD_FONT_HANDLER);
  }

  public Param getStdFontParam() {
    return getFontParam(STANDARD_FONT_HANDLER);
  }

  public Font getFixedFont() {
    return getFont(FIXED_FONT_HANDLER);
  }

  public Param getFixedFontParam() {
    return getFontParam(FIXED_FONT_HANDLER);
  }

  public Font getTitleFont() {
    return getFont(TITLE_FONT_HANDLER);
  }

  public Param getTitleFontParam() {
    return getFontParam(TITLE_FONT_HANDLER);
  }

  public Font getSmallFont() {
    return getFont(SMALL_FONT_HANDLER);
  }

  public Param getSmallFontParam() {
    return getFontParam(SMALL_FONT_HANDLER);
  }

  public void flushFonts() {
    // The empty cache makes getFont rebuild each font from the current settings, so it must come
    // before the metric and rebind steps, which read fonts through getFont.
    cachedFonts = new HashTable();
    stdMetrics = Win.getScreenFontMetrics(getStdFont());
    stdUnit = Win.getScreenFontUnit(getStdFont());
    rebindFontParams();
    rebindWinFonts();
  }

  private void rebindFontParams() {
    ReadOnlyArray keys = fontParams.getKeys();
    // Only handles that have had a Param requested are updated.
    for (int i = 0; i < keys.getSize(); i++) {
      String fontName = keys.getString(i);
      Param fontParam = (Param) fontParams.get(fontName);
      fontParam.set(getFont(fontName));
    }
  }

  public Param getFontParam(String fontHandle) {
    // The first request creates and stores the Param, and later calls for that handle return the
    // same object.
    if (fontParams.containsKey(fontHandle)) return (Param) fontParams.get(fontHandle);
    Param p = new Param(getFont(fontHandle));
    fontParams.put(fontHandle, p);
    return p;
  }

  public Font getFont(String fontHandle) {
    Font f = (Font) cachedFonts.get(fontHandle);
    if (f == null) {
      f = createFont(fontHandle);
      cachedFonts.put(fontHandle, f);
    }

    return f;
  }

  /**
   * Font takes its arguments in name, style, size order.
   */
  private Font createFontFromRecord(String fontHandle, ReadOnlyRecord r) {
    return new Font(r.getString(fontHandle + PROP_NAME),
                    r.getInt(fontHandle + PROP_STYLE), r.getInt(fontHandle + PROP_SIZE));
  }

  private Font createFont(String fontHandle) {
    return createFontFromRecord(fontHandle, getFullFontRecord(fontHandle));
  }

  public ReadOnlyRecord getDefaultFontValues() {
    Record r = new Record();
    for (int i = 0; i < HANDLERS.length; i++) {
      // Only built-in and application values are layered here, so the user's own choice is
      // ignored.
      ReadOnlyRecord ror = getPrimaryAndDefaultRecordCombined(HANDLERS[i]);
      Font f = createFontFromRecord(HANDLERS[i], ror);
      r.put(HANDLERS[i], f.toString());
    }

    return r;
  }

  private ReadOnlyRecord getPrimaryAndDefaultRecordCombined(String fontHandle) {
    Record r = new Record();
    ReadOnlyRecord primary = getPrimaryFontRecord(fontHandle);
    ReadOnlyRecord def = getDefaultFontRecord(fontHandle);
    for (int i = 0; i < PROPS.length; i++) {
      String s = fontHandle + PROPS[i];
      // The application value is used when present, otherwise the built-in one; e.g. with only
      // STANDARD_FONT_SIZE 14 set, the standard font is SansSerif, style 0, size 14.
      r.put(s, def.get(s, primary.get(s)));
    }

    return r;

  }

  private ReadOnlyRecord getFullFontRecord(String fontHandle) {
    Record r = new Record();
    ReadOnlyRecord primary = getPrimaryFontRecord(fontHandle);
    ReadOnlyRecord def = getDefaultFontRecord(fontHandle);
    ReadOnlyRecord user = getUserFontRecord(fontHandle);
    for (int i = 0; i < PROPS.length; i++) {
      String s = fontHandle + PROPS[i];
      // Chosen per property, user over application over built-in. The user record is either empty
      // or holds all three properties, so a user font replaces the whole font.
      r.put(s, user.get(s, def.get(s, primary.get(s))));
    }

    return r;
  }

  private ReadOnlyRecord createFontRecord(String fontHandle, String name, int size, int style) {
    Record r = new Record();
    r.put(fontHandle + PROP_NAME, name);
    r.put(fontHandle + PROP_SIZE, size);
    r.put(fontHandle + PROP_STYLE, style);
    return r;
  }

  private ReadOnlyRecord getPrimaryFontRecord(String fontHandle) {
    // Built-in values per handle; an unknown handle gets the same values as STANDARD.
    if (fontHandle.equals(STANDARD_FONT_HANDLER))
      return createFontRecord(fontHandle, "SansSerif", 12, 0);
    if (fontHandle.equals(FIXED_FONT_HANDLER))
      return createFontRecord(fontHandle, "Monospaced", 12, 0);
    if (fontHandle.equals(TITLE_FONT_HANDLER))
      return createFontRecord(fontHandle, "Serif", 12, 0);
    if (fontHandle.equals(SMALL_FONT_HANDLER))
      return createFontRecord(fontHandle, "SansSerif", 10, 0);

    return createFontRecord(fontHandle, "SansSerif", 12, 0);
  }

  private ReadOnlyRecord getDefaultFontRecord(String fontHandle) {
    Record r = new Record();
    // Without application parameters the record is empty, so the built-in values apply.
    if (Application.app.getAppParams() == null) return r;

    for (int i = 0; i < PROPS.length; i++) {
      String s = fontHandle + PROPS[i];
      Object o = Application.app.getAppParams().get(s);
      // Only keys present in the parameters are copied, and the rest fall back.
      if (o != null) r.put(s, o);
    }

    return r;
  }

  private ReadOnlyRecord getUserFontRecord(String fontHandle) {
    Record r = new Record();
    // no params engine yet, so no user settings: empty record
    if (Application.app.getParamsEngine() == null) return r;

    ReadOnlyRecord userParams = Application.app.getParamsEngine().getSystemRecord(SELECTED_FONTS_TAB_NAME, true);
    // User fonts apply only when the settings record exists and its switch field is 1; a missing
    // switch counts as 1.
    if (userParams != null && userParams.getInt(SELECTED_FONTS_TAB_FIELD_SWITCH, 1) == 1) {
      // A font field left empty in the form counts as missing: the defaults apply to it.
      Font f = Font.create(userParams.getString(fontHandle));
      if (f != null) {
        r = new Record(getRecordFromFont(fontHandle, f));
      }
    }

    return r;
  }

  private ReadOnlyRecord getRecordFromFont(String fontHandle, Font font) {
    Record r = new Record();
    r.put(fontHandle + PROP_NAME, font.getName());
    r.put(fontHandle + PROP_SIZE, font.getSize());
    r.put(fontHandle + PROP_STYLE, font.getStyle());
    return r;
  }

  /**
   * Name of the settings record read for user fonts and its on/off field, shared with the trigger
   * set that edits that record.
   */
  public static final String SELECTED_FONTS_TAB_NAME = "FONT_SETTINGS_EDIT";
  public static final String SELECTED_FONTS_TAB_FIELD_SWITCH = "PERSONALIZED";
}
