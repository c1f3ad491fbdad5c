/*
 * Writes records, arrays and plain values as indented XML lines to a Writer. A stack of open tag
 * names drives the indentation (four spaces per open tag) and decides which name closeTag writes,
 * so openTag and closeTag calls must pair up. writeObject writes a ReadOnlyRecord as RECORD with
 * one FIELD per key and a ReadOnlyArray as ARRAY with one ELEM per item. Nested records or arrays
 * recurse through tagWithValueMultipleLines, while other values go on a single line.
 */
package qline.xml;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Tokenizer;
import qline.io.Writer;

public class XMLCreator {
  
  private Writer w;
  private Array tagStack;
  
  private static final String RECORD = "RECORD";
  private static final String FIELD = "FIELD";
  private static final String ARRAY = "ARRAY";
  private static final String ELEM = "ELEM";
  private static final String NAME = "NAME";
  
  private static final String TYPE = "TYPE";
  private static final String INT = "INT";
  private static final String DOUBLE = "DOUBLE";
  
  private static final int IDENT = 4; 
  
  public XMLCreator(Writer w) {
    this.w = w;
    tagStack = new Array();
  }
  
  private String getOpeningTagString(String tagName, ReadOnlyRecord params) {
    return getOpeningTagString(tagName, params, false);
  }
  
  /**
   * Each parameter is written as key=value with the value quoted by Tokenizer.toQuotedString. A
   * null value becomes an empty string, and closure produces the self-closing form ending in "/>".
   */
  private String getOpeningTagString(String tagName, ReadOnlyRecord params, boolean closure) {
    String result = "<" + tagName;
    if (params != null) {
      ReadOnlyArray paramKeys = params.getFields();
      for (int i = 0; i < paramKeys.getSize(); i++) {
        String value = params.get(paramKeys.getString(i)) == null ? "" : params.get(paramKeys.getString(i)).toString();
        result += " " + paramKeys.getString(i) + "=" + Tokenizer.toQuotedString(value);
      }
    }
    if (closure) result += "/";
    result += ">";
    return result;
  }
  
  private String getClosingTagString(String tagName) {
    return "</" + tagName + ">";
  }
  
  /**
   * Writes the tag at the current depth, then pushes its name so that the lines that follow are
   * indented one level deeper.
   */
  public void openTag(String tagName, ReadOnlyRecord params) {
    w.writeln(createIdent() + getOpeningTagString(tagName, params));
    tagStack.add(tagName);
  }
  
  public void closeTag() {
    // Pops the name first, so the closing tag is indented at the same depth as its opening tag.
    String tagName = (String) tagStack.remove(tagStack.getSize()-1);
    w.writeln(createIdent() + getClosingTagString(tagName));
  }
  
  public void tagWithValueOneLine(String tagName, ReadOnlyRecord params, Object value) {
    w.writeln(createIdent() + getOpeningTagString(tagName, params) + escapeText(String.valueOf(value)) + getClosingTagString(tagName));
  }
  
  private static String escapeText(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else sb.append(c);
    }
    return sb.toString();
  }
  
  public boolean isComplexType(Object o) {
    if ((o instanceof ReadOnlyRecord) || (o instanceof ReadOnlyArray)) return true;
    else return false;
  }
  
  /**
   * Adds NAME, plus a TYPE of DOUBLE for Double values or INT for Integer and Long values. A null
   * value is written as an empty field.
   */
  private void writeField(String fieldId, Object o) {
    Record params = new Record();
    params.put(NAME, fieldId);
    if (o instanceof Double)
      params.put(TYPE, DOUBLE);
    if ((o instanceof Integer) || (o instanceof Long))
      params.put(TYPE, INT);
    if (o == null)
      o = "";
    if (isComplexType(o))
      tagWithValueMultipleLines(FIELD, params, o);
    else
      tagWithValueOneLine(FIELD, params, o);
  }
  
  /**
   * Works like writeField but adds no NAME, so array items are told apart only by their order.
   */
  private void writeElem(Object o) {
    Record params = new Record();
    if (o instanceof Double)
      params.put(TYPE, DOUBLE);
    if ((o instanceof Integer) || (o instanceof Long))
      params.put(TYPE, INT);
    if (o == null)
      o = "";
    if (isComplexType(o))
      tagWithValueMultipleLines(ELEM, params, o);
    else
      tagWithValueOneLine(ELEM, params, o);
  }
  
  /**
   * A null writes nothing at all. A value that is neither a record nor an array is written with
   * toString at the current indent, without escaping.
   */
  public void writeObject(Object o) {
    if (o == null) return;
    if (o instanceof ReadOnlyRecord) {
      ReadOnlyRecord r = (ReadOnlyRecord) o;
      openTag(RECORD, null);
      ReadOnlyArray fields = r.getFields();
      for (int i = 0; i < fields.getSize(); i++)
        writeField(fields.getString(i), r.get(fields.getString(i)));
      closeTag();
      return;
    } 
    if (o instanceof ReadOnlyArray) {
      ReadOnlyArray a = (ReadOnlyArray) o;
      openTag(ARRAY, null);
      for (int i = 0; i < a.getSize(); i++)
        writeElem(a.get(i));
      closeTag();
      return;
    } 
    w.writeln(createIdent() + o.toString());
  }
  
  public void tagWithValueMultipleLines(String tagName, ReadOnlyRecord params, Object value) {
    openTag(tagName, params);
    writeObject(value);
    closeTag();
  }
  
  /**
   * Writes a self-closing tag and leaves the tag stack unchanged, so the indentation stays the
   * same.
   */
  public void tagNoValue(String tagName, ReadOnlyRecord params) {
    w.writeln(createIdent() + getOpeningTagString(tagName, params, true));
  }
  
  private String createIdent() {
    return createIdent(tagStack.getSize());
  }
  
  /**
   * Builds identLevel*IDENT spaces; for example, depth 2 gives 8 spaces.
   */
  private String createIdent(int identLevel) {
    String result = "";
    for (int i = 0; i < identLevel*IDENT; i++)
      result += " ";
    return result;
  }
  
  public void close() {
    w.close();
  }

}
