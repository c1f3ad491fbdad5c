package qline.basics;

/**
 * Struktura drzewiasta. Przechowuje TreeElement lub Object jako wartosc.
 * Losowa drzewiasta struktura, tzn. nie sa z gory okreslone wezly, lecz w trakcie dzialania
 * dolaczane sa schematy. Czyli jest to struktura dynamiczna.
 */
public class TreeStruct {
    private Object value;
    /**
     * Stays null until the first child is put; removeChild sets it back to null when the last
     * child goes.
     */
    private HashTable children;
    
    public TreeStruct() {}

    public TreeStruct(Object value) {
        this.value = value;
    }
    
    public Object getValue() {
        return value;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    
    public boolean hasChild(Object key) {
        if(getChild(key) != null)
            return true;
        return false;
    }
    
    public FinalArray getKeys() {
        return (children == null) ? new HashTable().getKeys() : children.getKeys();
    }
    
    private void ensureChildrenHashTable() {
        if(children == null)
            children = new HashTable();
    }
    
    public void putChild(Object key, TreeStruct child) {
        ensureChildrenHashTable();
        children.put(key, child);
    }
    
    public void removeChild(Object key) {
        children.remove(key);
        if(children.getSize() == 0)
            children = null;
    }
    
    public TreeStruct getChild(Object key) {
        return (children==null)? null : (TreeStruct)children.get(key);
    }
    
    /**
     * Descends one level per key, taking getValue as the current key and getSufix as the rest. An
     * empty list returns this, and a missing step returns null.
     */
    public TreeStruct getChild(FinalList keyList) {
        if(keyList.getLength() == 0)
            return this;
        TreeStruct child = getChild(keyList.getValue());
        if(child == null)
            return null;
        return child.getChild(keyList.getSufix());
    }
    
    /**
     * Podaje wskazane dziecko. Jesli nie istnieje to tworzy je i dodaje i
     * zwraca nowe. 
     * @param key Object
     * @return TreeStruct
     */
    public TreeStruct ensureChild(Object key) {
        TreeStruct child = getChild(key);
        if(child == null) {
            child = new TreeStruct();
            putChild(key, child);
        }
        return child;
    }
    
    
    /**
     * Gwarantuje istnienie struktury drzewiastej wedle ciagu <keyList>.
     * Zwraca ostatnie dziecko. Nie rusza wartosci
     * @param keyList FinalList
     * @return TreeStruct
     */
    public TreeStruct ensurePath(FinalList keyList) {
        return putPath(keyList, FinalList.ZERO);
    }
    
    
    /**
     * Umieszcza wartosci <valueList> na mapie kluczy <keyList>, przy czym
     * przedluza mape kluczy jesli trzeba. Zwraca nowego ostatniego potomka. 
     * @param keyList FinalList
     * @param valueList FinalList
     * @return TreeStruct
     */
    public TreeStruct putPath(FinalList keyList, FinalList valueList) {
        // Values are applied from this node downwards, one per level: keys [a, b] with values [x,
        // y, z] set x here, y on a and z on a/b. Fewer values leave deeper nodes unchanged, and
        // more than keys+1 throws.
        if(valueList.getLength() > keyList.getLength() + 1)
            throw new IllegalArgumentException("Wartości może być maksimum tyle co kluczy+1 !");
        if(valueList.getLength() > 0)
            setValue(valueList.getValue());
        if(keyList.getLength() == 0)
            return this;
        TreeStruct child = ensureChild(keyList.getValue());
        return child.putPath(keyList.getSufix(), valueList.getSufix());
    }

    /**
     * Missing nodes are created on the way. Only the last node gets value, and that node is
     * returned (this for an empty list).
     */
    public TreeStruct putPath(FinalList keyList, Object value) {
        if(keyList.getLength() == 0) {
            setValue(value);
            return this; // uwaga na to
        }
        TreeStruct child = ensureChild(keyList.getValue());
        return child.putPath(keyList.getSufix(), value);
    }

    public int getChildCount() {
        if(children == null)
            return 0;
        return children.getSize();
    }
    
    public boolean hasAnyChild() {
        if (getChildCount() != 0) return true;
        else return false;
    }
    
    public void removePath(FinalList keyList) {
        canRemovePath(keyList);
    }
    
    /**
     * Usuwam wartosci ktore nie sluza do zadnego innego wezla
     * @param keyList FinalList
     * @return boolean
     */
    private boolean canRemovePath(FinalList keyList) {
        if(keyList.getLength() > 0) {
            TreeStruct child = getChild(keyList.getValue());
            if(child == null || !child.canRemovePath(keyList.getSufix()))
                return false;
            removeChild(keyList.getValue());
        }
        return !hasAnyChild();
    }
}
