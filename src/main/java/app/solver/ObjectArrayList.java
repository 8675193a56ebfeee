package app.solver;

public final class ObjectArrayList<T> {
    /**
     * Capacity is fixed at 256, so size never exceeds elements.length.
     */
    public final Object[] elements = new Object[256];
    public int size;

    // Elements beyond the fixed capacity are silently dropped.
    public final void add(Object t) {
        int i = this.size;
        Object[] objArr = this.elements;
        if (i < objArr.length) {
            objArr[i] = t;
            this.size = i + 1;
        }
    }
}
