/*
 * Pairs a definition block with the Context it is evaluated in; the public constructors accept
 * only EVH or relation definition blocks, which are stored untyped.
 */
package qline.relations;

import qline.config.EVHDefinitionBlock;
import qline.config.RelationDefinitionBlock;

public class BlockAndContext
{
    private Object block;
    private Context ctx;

    public BlockAndContext(EVHDefinitionBlock block, Context ctx)
    {
        this((Object) block, ctx);
    }

    public BlockAndContext(RelationDefinitionBlock block, Context ctx)
    {
        this((Object) block, ctx);
    }

    private BlockAndContext(Object block, Context ctx)
    {
        this.ctx = ctx;
        this.block = block;
    }

    public Context getContext()
    {
        return ctx;
    }

    /**
     * Each typed getter casts the stored block, so asking for the wrong kind throws
     * ClassCastException.
     */
    public EVHDefinitionBlock getEVHDefinitionBlock()
    {
        return (EVHDefinitionBlock) block;
    }

    public RelationDefinitionBlock getRelationDefinitionBlock()
    {
        return (RelationDefinitionBlock) block;
    }
}
