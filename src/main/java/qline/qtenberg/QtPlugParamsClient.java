/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package qline.qtenberg;

public interface QtPlugParamsClient
{
}
