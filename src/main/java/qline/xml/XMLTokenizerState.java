/*
 * One mode of the tokenizer, producing the next token in that mode.
 */
package qline.xml;

public interface XMLTokenizerState {
  
  public XMLToken nextToken();
  
}
