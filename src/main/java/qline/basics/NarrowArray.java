/*
 * Presents a window of len elements starting at ofs in another ReadOnlyArray. Each index is
 * shifted by ofs, and the size is clamped to what source holds past ofs.
 */
package qline.basics;

/** Wydzielony array
 */
public final class NarrowArray extends ReadOnlyArray
{
    private ReadOnlyArray source;
    private int ofs;
    private int len;
    
    public NarrowArray(ReadOnlyArray source, int ofs, int len) {
        this.source = source;
        this.ofs = ofs;
        this.len = len;
    }
    
    @Override
    public int getSize() {
        return Math.min(source.getSize() - ofs, len);
    }
    
    @Override
    public Object get(int index) {
        return source.get(index + ofs);
    }
}
