/*
 * Callback given a field id that answers with a boolean.
 */
package qline.relations;

public interface FieldReactor
{
    boolean doReact(String fieldId);
}
