/*
 * Server side of the show-me pairing: a client asks to be shown, or logs out.
 */
package qline.scm;

public interface ShowMeServer {
	public void needShowMe(ShowMeClient client);
	public void showMeLogout(ShowMeClient client);
}
