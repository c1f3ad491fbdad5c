package qline.config;

import qline.menu.MenuActionMark;
import qline.trigger.TriggerResult;

/**
	Obiekt zawierający wynik zwrócony z triggera wczytującego parametry akcji pola.
*/
public class ColumnActionTriggerResult extends TriggerResult
{
	public final Object params;
	public final MenuActionMark mark;

	public ColumnActionTriggerResult(Object params)
	{
		this(params, null);
	}

	public ColumnActionTriggerResult(Object params, MenuActionMark mark)
	{
		// Always passes false to TriggerResult; the one-argument constructor leaves mark null.
		super(false);
		this.params = params;
		this.mark = mark;
	}
}
