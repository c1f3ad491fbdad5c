package qline.recordedit.action;

// params available after call setParams()
public interface ButtonFieldAction extends Runnable, ButtonFieldActionParameters
{
}
