/*
 * Pairs an object with a checked flag for multi-selection; the one-argument constructor starts
 * unchecked.
 */
package com.ha.mobi.data;

public class MultiSelectData<T> {
    public boolean checked;
    public T object;

    public MultiSelectData() {

    }

    public MultiSelectData(T obj) {
        this(false, obj);
    }

    public MultiSelectData(boolean checked, T obj) {
        this.checked = checked;
        this.object = obj;
    }
}
