/*
 * Orders entries by fileName with String.compareTo, which is case-sensitive and goes by character
 * code, so "B.jpg" sorts before "a.jpg". Passing false negates the result, and a null fileName
 * throws.
 */
package br.com.calsalix.filetimestamp.table;

import java.util.Comparator;

public final class NameComparator implements Comparator<TimestampEntry> {
    private boolean ascending;

    public NameComparator(boolean asc) {
        this.ascending = asc;
    }

    @Override
    public final int compare(TimestampEntry entry1, TimestampEntry entry2) {
        int compare = entry1.fileName.compareTo(entry2.fileName);
        return !this.ascending ? compare * -1 : compare;
    }
}
