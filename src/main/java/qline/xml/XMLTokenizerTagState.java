/*
 * Reads one tag from '<' to '>' and returns an opening, closing or empty-element tag token.
 * nextToken resets both flags, then consumes the start with an optional '/', the tag name, any
 * attributes (skipped, not kept) and the end, where a '/' before '>' marks the tag as also
 * closing. Afterwards the tokenizer moves to content mode unless the next character starts another
 * tag, so consecutive tags are read in this state.
 */
package qline.xml;

import qline.basics.Basic;

public class XMLTokenizerTagState implements XMLTokenizerState {
  
  private boolean isOpeningTag, isClosingTag;
  private XMLTokenizer tokenizer;
  private CharSource cs;
  String tag;
  
  public XMLTokenizerTagState(XMLTokenizer tokenizer, CharSource cs) {
    this.cs = cs;
    this.tokenizer = tokenizer;
  }
  
  //Reads start of the tag (be it opening or closing)
  private void readTagStart() {
    // Consumes the '<' that put the tokenizer into this state.
    cs.nextChar();
    if (cs.peekNextChar() != '/') {
      isOpeningTag = true;
    } else {
      isClosingTag = true;
      cs.nextChar();
    }
  }
  
    
  //Tests if c can be a part of a tag id (a digit, a letter, '_' or '-')
  private boolean canBePartOfTagId(char c) {
    if (Character.isDigit(c)) return true;
    if (Character.isLetter(c)) return true;
    if ((c == '_') || (c == '-')) return true;
    return false;
  }
  
  private void skipWhiteSpaces() {
    while (cs.hasMoreChars() && Character.isWhitespace(cs.peekNextChar()))
      cs.nextChar();
  }
  
  /**
   * The name is the run of digits, letters, '_' and '-' that follows; an empty run throws
   * XMLError.
   */
  private String readTagId() {
    String result = "";
    while (cs.hasMoreChars() && canBePartOfTagId(cs.peekNextChar()))
      result += cs.nextChar();
    if (result == "") throw new XMLError("No tag ID found");
    return result;
  }
    
  private void skipTagArguments() {
    // Stops at the first '/' or '>' that sits outside a quoted argument value.
    char quote = 0;
    while (cs.hasMoreChars() && ((quote != 0) || ((cs.peekNextChar() != '/') && (cs.peekNextChar() != '>')))) {
      char c = cs.nextChar();
      if (quote == 0) {
        // A quote character opens a value, and only the same character closes it, so a '>' inside
        // "a>b" is skipped over.
        if ((c == '"') || (c == '\'')) quote = c;
      } else if (c == quote) {
        quote = 0;
      }
    }
  }
  
  /**
   * Accepts any number of '/' before '>', each one marking the tag as closing. Any other
   * character, or the end of input, throws XMLError. For example, <x/> ends as both opening and
   * closing, and </x> as closing only.
   */
  private void readTagEnd() {
    while (true) {
      if (!cs.hasMoreChars())
        throw new XMLError("Tag " + tag + " isn't properly ended");
      char c = cs.nextChar();
      switch (c) {
      case '>':
        return;
      case '/':
        isClosingTag = true;
        break;
      default: throw new XMLError("Unknown char in tag end: " + c);
      }
    }
  }
  
  /**
   * Both flags give an empty-element token, opening alone gives an opening token and closing alone
   * gives a closing token; neither flag is reported through Basic.error.
   */
  private XMLTagToken createTagToken(boolean isOpening, boolean isClosing) {
    if (isOpening) {
      if (isClosing)
        return new XMLEmptyElementTagToken(tag);
      else
        return new XMLOpeningTagToken(tag);
    } else {
      if (isClosing)
        return new XMLClosingTagToken(tag);
      else
        Basic.error("Tag " + tag + " isn't opening, nor closing???");
    }
    return null;
  }
  
  public XMLToken nextToken() {
    isOpeningTag = false;
    isClosingTag = false;
    readTagStart();
    skipWhiteSpaces();
    tag = readTagId();
    skipTagArguments();
    readTagEnd();
    // At the end of input the state is left unchanged, since hasNextToken is then false and
    // tokenizing stops.
    if (cs.hasMoreChars() && !XMLUtils.isStartOfTag(cs.peekNextChar()))
      tokenizer.changeState(new XMLTokenizerContentState(tokenizer, cs));
    return createTagToken(isOpeningTag, isClosingTag);
  }
  
}
