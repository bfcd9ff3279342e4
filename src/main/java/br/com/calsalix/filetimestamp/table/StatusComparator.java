/*
 * Orders entries by status with an explicit three-way comparison. With TimestampEntry's codes,
 * ascending order gives errors (0), then equal (1), then different (2); passing false reverses it.
 */
package br.com.calsalix.filetimestamp.table;

import java.util.Comparator;

public final class StatusComparator implements Comparator<TimestampEntry> {
    private boolean ascending;

    public StatusComparator(boolean asc) {
        this.ascending = asc;
    }

    @Override
    public final int compare(TimestampEntry entry1, TimestampEntry entry2) {
        int compare;
        if (entry1.status == entry2.status) {
            compare = 0;
        } else if (entry1.status > entry2.status) {
            compare = 1;
        } else {
            compare = -1;
        }
        return !this.ascending ? compare * -1 : compare;
    }
}
