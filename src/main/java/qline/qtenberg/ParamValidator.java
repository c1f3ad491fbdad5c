package qline.qtenberg;

/**
 * Limits values written to element params. A plugin lists its validated params through
 * getValidations as ValidationInfo entries; each entry carries the id passed back here, so one
 * validator can tell its params apart.
 */
public interface ParamValidator
{
	/**
	 * Returns the value to store instead of value; returning value itself leaves it unchanged.
	 */
	Object limitValue(QtElement e, int id, Object value);
}
