package qline.qtenberg;

/** <i>QtPlugManagerClient</i> is a marker interface for plugin manager clients.
 */

public interface QtPlugManagerClient {

}
