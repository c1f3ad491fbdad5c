/*
 * Takes an existing narrower and returns a narrower built from it.
 */
package qline.browser.narrower;

public interface NarrowerCreator
{
    public Narrower createNarrower(Narrower narrower);
}
