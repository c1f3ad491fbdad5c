/*
 * Callbacks a Container sends with the child index touched by each insert, remove or move.
 */
package qline.scm;

public interface ContainerClient {
    public void containerInsert(int index);
    public void containerMove(int srcIndex, int dstIndex);
    public void containerRemove(int index);
    
}
