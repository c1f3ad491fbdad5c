/*
 * Interface combining TreeBuilder and TypeChecker without adding methods.
 */
package qline.config;

public interface BlockBuilder extends TreeBuilder, TypeChecker
{
}
