package qline.config;

import qline.trigger.TriggerPlugin;

/**
	Plugin odczytujący parametry maski kolumny.
*/
public interface ColumnMaskTriggerPlugin extends TriggerPlugin
{
	/**
	 * Called only when the plugin's selector matches maskident, or for every mask when there is no
	 * selector.
	 */
	ColumnMaskTriggerResult readMaskParams(String maskident, Tokenizer goodTokenizer);
}
