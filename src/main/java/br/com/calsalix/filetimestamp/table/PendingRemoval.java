/*
 * When run, removes its entry from the adapter. The entry's index is found at that moment, so rows
 * removed in between don't shift the removal onto another entry.
 */
package br.com.calsalix.filetimestamp.table;

public final class PendingRemoval implements Runnable {
	final TimestampEntry item;
	final TimestampAdapter adapter;

    public PendingRemoval(TimestampAdapter adapter, TimestampEntry item) {
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.removeItem(adapter.items.indexOf(this.item));
    }
}
