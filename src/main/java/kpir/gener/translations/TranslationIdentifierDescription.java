/*
 * Holds an identifier with an offset and a length; none of these change after construction, so
 * shifting means building a new instance.
 */
package kpir.gener.translations;

public class TranslationIdentifierDescription
{
  private String ident;
  private int ofs, len;


  public TranslationIdentifierDescription(String ident, int ofs, int len)
  {
    this.ident=ident;
    this.ofs=ofs;
    this.len=len;
  }


  public String getIdentifier()
  {
    return (ident);
  }


  public int getOffset()
  {
    return (ofs);
  }


  public int getLength()
  {
    return (len);
  }


  public TranslationIdentifierDescription moveByOffset(int delta)
  {
    // Only the offset moves, e.g. offset 5 with delta 3 gives 8, and this instance is left
    // unchanged.
    return (new TranslationIdentifierDescription(ident, ofs+delta, len));
  }
}
