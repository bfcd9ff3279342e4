package br.com.calsalix.filetimestamp.table;

import java.util.Comparator;

/**
 * Orders entries by currentDate, newest first when built with false. Both entries need a non-null
 * currentDate.
 */
public final class DateComparator implements Comparator<TimestampEntry> {
    private boolean ascending;

    public DateComparator(boolean asc) {
        this.ascending = asc;
    }

    @Override
    public final int compare(TimestampEntry entry1, TimestampEntry entry2) {
        int compare = entry1.currentDate.compareTo(entry2.currentDate);
        return !this.ascending ? compare * -1 : compare;
    }
}
