package qline.config;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class ColumnMaskTriggerSelector implements TriggerSelector
{
	String maskId;

	/**
		Gdy maskId jest null, selektor pasuje do wszystkich rodzajów masek.
	*/
	public ColumnMaskTriggerSelector(String maskId)
	{
		this.maskId = maskId;
	}

	public boolean match(ColumnMaskTriggerParam param)
	{
		//jeśli nie podano obsługiwanej maski, to pasuje do wszystkich masek
		if(maskId == null) return true;

		// Exact, case-sensitive comparison; a null maskident would throw here.
		if(param.maskident.equals(maskId)) return true;
		return false;
	}

	public TriggerId getTriggerId()
	{
		return ColumnMaskTrigger.triggerId;
	}
}
