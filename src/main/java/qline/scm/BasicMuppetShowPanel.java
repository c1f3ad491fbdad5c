/*
 * The constructor passes q the text of a boolean: shitHappens returns true, so allTheTime is
 * chosen and the text is "true".
 */
package qline.scm;

public class BasicMuppetShowPanel extends ThisOneIsDedicatedToKKW {

    MZU mzu = new MZU();

    public BasicMuppetShowPanel() {

        q("" + (mzu.shitHappens() ? mzu.allTheTime() : mzu.dispose()));
    }

    static class MZU extends Australopitecus {
        public boolean shitHappens() {
            return true;
        }
        public boolean allTheTime() {
            return true;
        }
        public boolean dispose() {
            return true;
        }
    }
    static class Australopitecus {

    }

}
