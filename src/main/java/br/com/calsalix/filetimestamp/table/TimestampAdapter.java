/*
 * Binds TimestampEntry rows into a RecyclerView and supports removing rows with undo. An entry in
 * selectedItems is drawn as a grey row with an undo button instead of its data. pendingRunnables
 * maps such entries to removal Runnables posted on handler. Pressing undo cancels that Runnable,
 * deselects the entry and rebinds the row, while removeItem deletes the row from both items and
 * the selection.
 */
package br.com.calsalix.filetimestamp.table;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calsalix.filetimestamp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TimestampAdapter extends RecyclerView.Adapter {

    /**
     * Created in the constructor, so it runs on the looper of the constructing thread. Removal
     * Runnables must be posted to this same Handler for undo's removeCallbacks to cancel them.
     */
    public Handler handler;
    /**
     * TimestampEntry keeps Object's equals and hashCode, so this map matches entries by identity.
     * The same holds for the lists' contains, indexOf and remove calls.
     */
    public HashMap<TimestampEntry, Runnable> pendingRunnables;
    public List<TimestampEntry> items;
    public boolean selectionEnabled = false;
    public List<TimestampEntry> selectedItems;

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public TextView currentDateView;
        public TextView expectedDateView;
        public TextView fileNameView;
        public TextView messageView;
        public ImageView sourceIcon;
        public ImageView statusIcon;
        Button undoButton;

        public ViewHolder(View view) {
            super(view);
            this.fileNameView = (TextView) view.findViewById(R.id.txtArquivo);
            this.currentDateView = (TextView) view.findViewById(R.id.txtDataAtual);
            this.expectedDateView = (TextView) view.findViewById(R.id.txtDataEsperada);
            this.messageView = (TextView) view.findViewById(R.id.txtErro);
            this.statusIcon = (ImageView) view.findViewById(R.id.imageViewStatus);
            this.sourceIcon = (ImageView) view.findViewById(R.id.imageViewEsperada);
            this.undoButton = (Button) this.itemView.findViewById(R.id.undo_button);
        }
    }

    /**
     * Keeps the passed list itself rather than a copy, so removeItem also removes from the
     * caller's list.
     */
    public TimestampAdapter(List<TimestampEntry> items) {
        this.handler = new Handler();
        this.pendingRunnables = new HashMap<>();
        this.items = items;
        this.selectedItems = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.linha_tabela, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final TimestampEntry timestampEntry = this.items.get(position);
        // The selected branch returns before the texts and icon are set, so the row keeps whatever
        // those views last showed.
        if (this.selectedItems.contains(timestampEntry)) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#63646c"));
            viewHolder.undoButton.setVisibility(View.VISIBLE);
            viewHolder.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The Runnable is taken before its map entry is dropped, then cancelled so the
                    // delayed removal never runs. notifyItemChanged then rebinds the row through
                    // the unselected branch.
                    Runnable pendingRemovalRunnable = TimestampAdapter.this.pendingRunnables.get(timestampEntry);
                    TimestampAdapter.this.pendingRunnables.remove(timestampEntry);
                    if (pendingRemovalRunnable != null) {
                        TimestampAdapter.this.handler.removeCallbacks(pendingRemovalRunnable);
                    }
                    TimestampAdapter.this.selectedItems.remove(timestampEntry);
                    TimestampAdapter.this.notifyItemChanged(items.indexOf(timestampEntry));
                }
            });
            return;
        }
        viewHolder.fileNameView.setText(timestampEntry.fileName);
        viewHolder.currentDateView.setText(timestampEntry.currentDateText);
        viewHolder.expectedDateView.setText(timestampEntry.expectedDateText);
        viewHolder.messageView.setText(timestampEntry.message);
        // A recycled holder may have shown a selected row, so its grey background is cleared, the
        // undo button hidden and its listener dropped here.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.undoButton.setVisibility(View.GONE);
        viewHolder.undoButton.setOnClickListener(null);
        // Only an exactly empty message hides the view; a null message leaves it visible with no
        // text.
        if (!"".equals(timestampEntry.message)) {
            viewHolder.messageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.messageView.setVisibility(View.GONE);
        }
        // Status 0 shows arq_errado and 1 shows arq_certo; any other value, such as 2, shows
        // arq_advertencia.
        switch (timestampEntry.status) {
            case 0:
                viewHolder.statusIcon.setImageResource(R.drawable.arq_errado);
                break;
            case 1:
                viewHolder.statusIcon.setImageResource(R.drawable.arq_certo);
                break;
            default:
                viewHolder.statusIcon.setImageResource(R.drawable.arq_advertencia);
                break;
        }
    }

    /**
     * position must be inside items, or get throws. The entry leaves the selection first, so
     * selectedItems keeps no entry that removeItem took out, and notifyItemRemoved lets the
     * RecyclerView animate the gap.
     */
    public final void removeItem(int position) {
        TimestampEntry timestampEntry = this.items.get(position);
        if (this.selectedItems.contains(timestampEntry)) {
            this.selectedItems.remove(timestampEntry);
        }
        if (this.items.contains(timestampEntry)) {
            this.items.remove(position);
            notifyItemRemoved(position);
        }
    }
}
