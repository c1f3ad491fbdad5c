/*
 * Holds the outcome of reading one unit as a status code plus a final token array, offers shared
 * instances for common outcomes, and merges two token results.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.FinalArray;

public class ReadOneResult {
  private FinalArray tokens;
  private int status;
  /**
   * Only results whose status is READ_STATUS_TOKENS are accepted as the argument of appendTo.
   */
  public final static int READ_STATUS_END = 1;
  public final static int READ_STATUS_ELSE = 2;
  public final static int READ_STATUS_EOF = 3;
  public final static int READ_STATUS_TOKENS = 4;

  /**
   * RESULT_END and RESULT_ELSE carry null tokens, while RESULT_EMPTY and RESULT_EOF carry the
   * shared empty array, so check the status before using the tokens.
   */
  public static final ReadOneResult RESULT_END = new ReadOneResult(null, READ_STATUS_END);
  public static final ReadOneResult RESULT_ELSE = new ReadOneResult(null, READ_STATUS_ELSE);
  public static final ReadOneResult RESULT_EMPTY = new ReadOneResult(FinalArray.ZERO, READ_STATUS_TOKENS);
  public static final ReadOneResult RESULT_EOF = new ReadOneResult(FinalArray.ZERO, READ_STATUS_EOF);

  public ReadOneResult(FinalArray tokens, int status) {
    this.tokens = tokens;
    this.status = status;
  }
  public FinalArray getTokens() {
    return tokens;
  }
  public int getStatus() {
    return status;
  }

  /**
   * Returns null when ror is not a token result; otherwise builds a new array from ror's tokens,
   * appends this result's tokens, and keeps this result's status.
   */
  public ReadOneResult appendTo(ReadOneResult ror) {
    if (ror.getStatus() != READ_STATUS_TOKENS)
      return null;
    Array restok = new Array(ror.getTokens());
    tokens.appendTo(restok);
    return new ReadOneResult(restok.makeFinal(), getStatus());
  }

}
