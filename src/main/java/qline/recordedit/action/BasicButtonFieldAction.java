/*
 * Abstract base combining the parameter holder with the runnable button-action contract.
 */
package qline.recordedit.action;

public abstract class BasicButtonFieldAction extends BasicButtonFieldActionParameters implements ButtonFieldAction
{
}
