package br.com.calsalix.filetimestamp;

import br.com.calsalix.filetimestamp.table.RecyclerTouchListener;

// Dialog para dar os detalhes do arquivo
final class ItemClickHandler implements RecyclerTouchListener.OnItemClickListener {

    ItemClickHandler(FileListLoader loader)
    {
        super();
        this.loader = loader;
    }

    @Override
    public final void onItemClick(int position) {
        loader.logger.writeDebug("Clicou no AsyncTasklista");
        loader.items.get(position).toReportString();
        // position is an adapter position, valid for loader.items because the adapter was built from that
        // list.
        loader.touchManager.showFileDetails(loader.activity, position, loader.items, loader.callback);
    }

    final FileListLoader loader;
}
