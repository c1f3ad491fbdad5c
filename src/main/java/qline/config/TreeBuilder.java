/*
 * Turns a parsed identifier into an expression tree, with access to the tokenizer.
 */
package qline.config;

public interface TreeBuilder
{
    ConfigExpressionTree buildIdentifier(String ident, Tokenizer leks);
}
