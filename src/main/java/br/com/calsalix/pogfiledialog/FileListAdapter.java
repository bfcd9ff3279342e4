/*
 * Supplies FileDialog's list rows from the FileItem list it builds, one row per item. getView
 * reuses the recycled view or inflates layoutResId, then picks an icon and fills the name and
 * description texts. The icon is chosen in order: folder, then parent, then file-name extension,
 * falling back to a blank page.
 */
package br.com.calsalix.pogfiledialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for providing views that represent items in a data
 * set of FileItems.
 *
 */
public final class FileListAdapter extends ArrayAdapter{
	/**
	 * The same list is handed to ArrayAdapter, so its count and getItemAt read from one list.
	 */
	private List<FileItem> items;
	private Context context;
	private int layoutResId;
	
	public FileListAdapter(Context context, int layoutResId, List items) 
	{
		super(context, layoutResId, items);

		this.context     = context;
		this.layoutResId = layoutResId;
		this.items       = items;
	}
	
    public final FileItem getItemAt(int position) {
		return items.get(position);
	}
    
    @Override
    public final Object getItem(int position) {
		return getItemAt(position);
	}
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResId, null);
		}
		FileItem o = this.items.get(position);
		if (o != null) {
			ImageView iv          = (ImageView) v.findViewById(AppResources.Ids.img1);
			// Lower-cased with Locale.US so extension checks don't depend on the device locale;
			// "Photo.JPEG" becomes "photo.jpeg" and gets the jpg icon.
			String    tipo        = o.name.toLowerCase(Locale.US);
			TextView  t1          = (TextView) v.findViewById(AppResources.Ids.TextView01);
			TextView  t2          = (TextView) v.findViewById(AppResources.Ids.TextView02);
			
			// Folders are recognised from their description, which FileDialog builds from the
			// folder string, so this only works when that text contains "Folder" or "Pasta". The
			// non-short-circuit | evaluates both tests.
			if(o.description.contains("Folder") | o.description.contains("Pasta")){
                iv.setImageResource(AppResources.Drawables.folder); 
            }else if((o.description.equalsIgnoreCase("parent directory") | o.description.equalsIgnoreCase("diretório superior"))){
                iv.setImageResource( AppResources.Drawables.back); 
            }
            else if(tipo.endsWith(".xls") || tipo.endsWith(".xlsx")) {   
                iv.setImageResource(AppResources.Drawables.xls);
            }
            else if(tipo.endsWith(".doc") || tipo.endsWith(".docx")) {
                iv.setImageResource( AppResources.Drawables.doc);
            }
            else if(tipo.endsWith(".ppt") || tipo.endsWith(".pptx")) {
                iv.setImageResource(AppResources.Drawables.ppt);
            }
            else if(tipo.endsWith(".pdf")) {
                iv.setImageResource(AppResources.Drawables.pdf);
            }
            else if(tipo.endsWith(".apk")) {
                iv.setImageResource(AppResources.Drawables.android);
            }
            else if(tipo.endsWith(".txt")) {
                iv.setImageResource(AppResources.Drawables.txt);
            }
            else if(tipo.endsWith(".jpg") || tipo.endsWith(".jpeg")) {
                iv.setImageResource(AppResources.Drawables.jpg);
            }
            else if(tipo.endsWith(".png")) {
                iv.setImageResource(AppResources.Drawables.png);
           }
            else if(tipo.endsWith(".zip")) {
                iv.setImageResource(AppResources.Drawables.zip);
           }
            else if(tipo.endsWith(".rtf")) {
                iv.setImageResource(AppResources.Drawables.rtf);
           }
            else if(tipo.endsWith(".gif")) {
                iv.setImageResource(AppResources.Drawables.gif);
           }
            else{
                // Unmatched names are printed to standard output before the blank page icon is
                // set.
                System.out.println("NOME " + tipo);
                iv.setImageResource(AppResources.Drawables.whitepage);
            }
			
			// Missing text views are skipped, so a row layout without those ids still shows its
			// icon.
			if (t1!=null)
				t1.setText(o.name);

			if (t2!=null)
				t2.setText(o.description);
		}
		
		return v;
	}	
}
