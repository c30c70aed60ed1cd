/*
 * Backs a read-only list with the array of an enum's constants, answering lookups by ordinal
 * instead of scanning.
 */
package z5;

import java.io.Serializable;

import t5.c_2;

/**
 * Read-only list over the constants of an enum type, indexed by ordinal.
 */
public final class EnumEntriesList<T extends Enum<T>> extends c_2 implements a_2, Serializable {
    public final T[] entries;

    public EnumEntriesList(T[] entries) {
        this.entries = entries;
    }

    @Override
    public boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        }
        Enum entry = (Enum) element;
        int ordinal = entry.ordinal();
        T[] entries = this.entries;
        // An element belongs only if the array slot at its ordinal holds that same object; an
        // ordinal out of range gives null, which no element equals. So a constant of another enum
        // with ordinal 1 fails against whatever constant sits in slot 1.
        return (entry == ((ordinal < 0 || ordinal > entries.length + -1) ? null : entries[ordinal]));
    }

    @Override
    public T get(int index) {
        T[] entries = this.entries;
        int length = entries.length;
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        return entries[index];
    }

    @Override
    public final int h() {
        return this.entries.length;
    }

    @Override
    public int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) element;
        int ordinal = entry.ordinal();
        T[] entries = this.entries;
        return (entry == ((ordinal < 0 || ordinal > entries.length + -1) ? null : entries[ordinal])) ? ordinal : -1;
    }

    @Override
    public int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) element;
        // Each constant occurs once, so the last index is the same as the first.
        return indexOf(entry);
    }
}
