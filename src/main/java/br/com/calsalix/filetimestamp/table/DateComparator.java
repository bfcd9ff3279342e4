package br.com.calsalix.filetimestamp.table;

import java.util.Comparator;

/**
 * Orders entries by currentDate, newest first when built with false. Both entries need a non-null
 * currentDate.
 */
public final class DateComparator implements Comparator {
    private boolean ascending;

    public DateComparator(boolean asc) {
        this.ascending = asc;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        TimestampEntry entry1 = (TimestampEntry) obj1;
        int compare = entry1.currentDate.compareTo(((TimestampEntry) obj2).currentDate);
        return !this.ascending ? compare * -1 : compare;
    }
}
