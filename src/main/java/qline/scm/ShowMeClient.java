/*
 * Empty marker type for the client side of the show-me pairing.
 */
package qline.scm;

public interface ShowMeClient {

}
