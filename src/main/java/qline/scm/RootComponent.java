/*
 * Top-level component that gives access to its ProcQueue and its AWT component.
 */
package qline.scm;

public interface RootComponent {

  public ProcQueue getProcQueue();

  public java.awt.Component getJavaComp();

}
