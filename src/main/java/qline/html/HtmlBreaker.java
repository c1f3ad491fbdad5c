/*
 * Splits a character stream into alternating tag and text tokens for the parser. The constructor
 * reads the first token. Each next() call replaces current with either a Tag or a decoded String,
 * and END_TAG when the stream is exhausted. Callers check isTag before calling getTag or getText.
 * lineNo counts newlines read so far, for error reporting.
 */
package qline.html;

import qline.io.Reader;

public class HtmlBreaker {

  public static final Tag END_TAG = new Tag("<EOF>");

  private Reader r;

  private Object current = null;

  /**
   * Starts as '>' so the first token is text unless the stream opens with '<'. After a text token
   * that stopped at '<', it holds '<', so the next call reads a tag whose '<' was already
   * consumed.
   */
  private char lastChar = '>';

  private int lineNo = 1;

  public HtmlBreaker(Reader r) {
    this.r = r;
    next();
  }

  /**
   * A tag token runs up to, but not including, the closing '>'. A text token runs up to the next
   * '<', which is consumed and not stored.
   */
  public void next() {
    StringBuffer temp = new StringBuffer();

    int i = r.read();
    char c;
    if (i == -1) {
      current = END_TAG;
      return;
    }
    c = (char) i;
    if (c == '\n')
      lineNo++;

    if (c == '<' || lastChar == '<') {
      for (;;) {
        if (c == '\n' || c == '\t' || c == '\r')
          c = ' ';
        temp.append(c);
        i = r.read();
        if (i == -1)
          break;
        c = (char) i;
        if (c == '\n')
          lineNo++;
        if (c == '>')
          break;
      }
      current = new Tag(temp.toString());
    } else {
      for (;;) {
        temp.append(c);
        i = r.read();
        if (i == -1)
          break;
        c = (char) i;
        if (c == '\n')
          lineNo++;
        if (c == '<')
          break;
      }
      // Decodes entities from '&' up to ';'. "&;" gives '&', "&#65;" gives 'A' as a decimal code,
      // and unknown names are dropped. A non-numeric "#..." makes parseInt throw
      // NumberFormatException.
      StringBuffer decoded = new StringBuffer();
      for (int k = 0; k < temp.length(); k++) {
        char ch = temp.charAt(k);
        if (ch == '&') {
          k++;
          StringBuffer spec = new StringBuffer();
          for (; k < temp.length(); k++) {
            char ch2 = temp.charAt(k);
            if (ch2 == ';')
              break;
            spec.append(temp.charAt(k));
          }
          // When no ';' follows before the end of the text, the '&' and what followed it are kept
          // as written.
          if (k >= temp.length()) {
            decoded.append('&').append(spec);
            continue;
          }
          String special = spec.toString();
          if (special.length() == 0)
            decoded.append('&');
          else if (special.equals("lt"))
            decoded.append('<');
          else if (special.equals("gt"))
            decoded.append('>');
          else if (special.equals("quot"))
            decoded.append('"');
          else if (special.equals("nbsp"))
            decoded.append((char) 0x00A0);
          else if (special.equals("amp"))
            decoded.append('&');
          else if (special.charAt(0) == '#') {
            // "#x41" or "#X41" parses the digits after the 'x' as hex, giving 'A'. "#65" parses
            // decimal.
            int code = (special.length() > 1 && (special.charAt(1) == 'x' || special.charAt(1) == 'X'))
                ? Integer.parseInt(special.substring(2), 16) : Integer.parseInt(special.substring(1), 10);
            decoded.append((char) code);
          }
        } else
          decoded.append(ch);
      }
      current = decoded.toString();
    }
    // Records the character that ended this token, which decides how the next call starts.
    lastChar = c;
  }

  public boolean isTag() {
    return current instanceof Tag;
  }

  public Tag getTag() {
    return (Tag) current;
  }

  public String getText() {
    return (String) current;
  }

  public int getLineNo() {
    return lineNo;
  }

}
