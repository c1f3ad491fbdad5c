/*
 * Declares no methods; QtPlugin.setServer stores it as propsS under protocol 7.
 */
package qline.qtenberg;

public interface QtPlugPropertiesServer
{
}
