/*
 * Adds a second status code, endStatus, stored and returned alongside the inherited tokens and
 * status.
 */
package qline.config;

import qline.basics.FinalArray;

public class ReadOneEndedResult extends ReadOneResult {
  private int endStatus;
  public ReadOneEndedResult(FinalArray tokens, int status, int endStatus) {
    super(tokens, status);
    this.endStatus = endStatus;
  }
  public int getEndStatus() {
    return endStatus;
  }
}
