package br.com.calsalix.pogfiledialog;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class displays a dialog containing a list of files and folders which
 * allows the user to select a file or a folder.
 * 
 */
public class FileDialog extends ListActivity {

	private File           currentFolder;
	private FileFilter     fileFilter;
	private FileListAdapter fileListAdapter;
	private ArrayList<String> filterExtensions;
	private String         initialFolderPath;
	private String         rootPath;
	private String         startFolderPath;
	private File           selectedFile;
	private boolean        canSelectFile;
	private boolean        showHidden;
	
	// intent bundle constants
	public static String CAN_SELECT_FOLDER_KEY    = "canSelectFolder";
	public static String CAN_SELECT_FILE_KEY      = "canSelectFile";
	public static String INITIAL_FOLDER_KEY       = "initialFolder";
	public static String SHOW_HIDDEN_KEY          = "showHidden";
	public static String FILTER_EXTENSION_KEY     = "filterFileExtension";
	public static String FILE_SELECTED_KEY        = "fileSelected";
	
	// request code for the dialog
	public static int REQUEST_CODE = 51;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize the default settings
        this.rootPath         = "/";
        this.canSelectFile    = true;
        this.showHidden       = false;
        
        // External storage is the default start. An initial folder from the extras replaces it
        // only when that path exists.
        this.startFolderPath   = Environment.getExternalStorageDirectory().getPath();
        
        Bundle extras    = getIntent().getExtras();
        
        // The layout must be set before the buttons are looked up, or findViewById finds nothing.
        setContentView(AppResources.Layouts.file_list2);
        
        final Button btnSelect = (Button) findViewById(AppResources.Ids.btn);
        final Button btnCancel = (Button) findViewById(AppResources.Ids.btnCancel);

        if (extras != null) {
        	
        	if(extras.getStringArrayList(FILTER_EXTENSION_KEY ) != null){
        	    this.filterExtensions = extras.getStringArrayList(FILTER_EXTENSION_KEY);
        	    
        		this.fileFilter = new FileFilter() {
        			
        			@Override
        			public boolean accept(File file) {
        				// Directories always pass so navigation still works. A file matches on the
        				// text from its last dot, dot included, so entries need the form ".jpg",
        				// and matching is case-sensitive.
        				return file.isDirectory() || (file.getName().contains(".") && filterExtensions.contains(file.getName().substring(file.getName().lastIndexOf("."))));
        			}
        		};
        	}
        	
        	// getBoolean gives false for a missing key. When extras are present but omit this key,
        	// file selection is turned off. Without extras it stays true.
        	canSelectFile = extras.getBoolean(CAN_SELECT_FILE_KEY);
        
        	// INVISIBLE keeps the button's space in the layout. Without extras the button keeps
        	// the visibility from the layout.
        	if(!extras.getBoolean(CAN_SELECT_FOLDER_KEY) ){
        	    btnSelect.setVisibility(View.INVISIBLE);
        	}else{
        	    btnSelect.setVisibility(View.VISIBLE);
        	}
        	
        	showHidden = extras.getBoolean(SHOW_HIDDEN_KEY);
        	initialFolderPath = extras.getString(INITIAL_FOLDER_KEY);

            if (initialFolderPath != null) {
                 if (new File(initialFolderPath).exists()) {
                 	startFolderPath = initialFolderPath; 
                 }
            }
         }
        
        // set the current folder
        currentFolder = new File(startFolderPath);
        
        // populate the list with file and folder names
        populateList(currentFolder);
		
		//When the select button is clicked.
        btnSelect.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The folder on screen is returned, not a tapped entry.
        		selectedFile = currentFolder;
	            // tell the activity which folder was selected
	            Intent i = new Intent();
	            i.putExtra(FILE_SELECTED_KEY, selectedFile.getAbsolutePath());
	            setResult(RESULT_OK, i);
				finish(); //Finishes FileDialog sending the result to the activity that asked for it.
			}
		});
        
		//When the cancel button is clicked
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            Intent i = new Intent();
	            // Cancel still returns FILE_SELECTED_KEY, as an empty path, so the caller can read
	            // it in either case.
	            i.putExtra(FILE_SELECTED_KEY, "");
	            setResult(RESULT_CANCELED, i);
				finish();
			}
		});
 
    }
	
	/**
	 * The time is always 24-hour. Only the order of day and month follows the locale, for example
	 * "dd/MM/yyyy HH:mm:ss" for a pattern that starts with d.
	 */
	private String formatDate(Date date){
		
		// define default date format
		String myDateFormat = "MM/dd/yyyy HH:mm:ss";
		
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		String format = ((java.text.SimpleDateFormat)df).toLocalizedPattern();
			
		// use day first when the locale's pattern starts with the day
		if (format.substring(0,1).toUpperCase().equals("D")) {
			myDateFormat = "dd/MM/yyyy HH:mm:ss";
		}
		
		// return formated date
		SimpleDateFormat myDateFormatter = new SimpleDateFormat(myDateFormat);
		String formattedDate = myDateFormatter.format(date);
		return formattedDate;

	}

	/**
	 * Rebuilds the list with folders first, then files, each sorted by name without case, and ".."
	 * on top when there is a parent. A folder that can't be listed leaves the dialog on the folder
	 * it shows; any exception is only printed and the previous list stays.
	 */
	private void populateList(File folder) {
		
	    if(folder != null){
	        
	        try{
	            File[] files = null;
				
					if (this.fileFilter != null) {
						files = folder.listFiles(this.fileFilter);	
					} else {
						files = folder.listFiles();	
					}
					if (files == null) {
						return;
					}
					currentFolder = folder;
				
		        setTitle(getString(AppResources.Strings.currentDir) + ": " + folder.getName());
		        
		        List<FileItem> dirs  = new ArrayList<FileItem>();
		        List<FileItem> fils  = new ArrayList<FileItem>();
		        
		        for (File f : files) {
		        	// Hidden entries appear only when showHidden is set. The same rule applies to
		        	// files in the next branch.
		        	if((f.isDirectory() && !f.isHidden()) || (f.isDirectory() && this.showHidden )){
		        		getString(AppResources.Strings.fileIdioma);
		        		dirs.add(new FileItem(f.getName(), getString(AppResources.Strings.folder) + " - " + formatDate(new Date(f.lastModified())) , f.getAbsolutePath(), true, false));    
		        	}else if(!f.isHidden() || this.showHidden){
		        		getString(AppResources.Strings.fileIdioma);
		        	    fils.add(new FileItem(f.getName(), getString(AppResources.Strings.fileDate)  + ": " +formatDate(new Date(f.lastModified())) , f.getAbsolutePath(), false, false));
		        	}
		        }
		        
		        Collections.sort(dirs);
		        Collections.sort(fils);
		        
		        // ".." is inserted after sorting, so it stays the first row.
		        if(!folder.getName().equalsIgnoreCase(this.rootPath)  && folder.getParentFile() != null)
		            dirs.add(0,new FileItem("..", getString(AppResources.Strings.parentDirectory), folder.getParent(), false, true));
		            
		        // Files follow folders in one list, and adapter positions cover both in that
		        // order.
		        dirs.addAll(fils);
		            
		        // Each folder gets a new adapter. onListItemClick reads its positions from this
		        // one.
		        this.fileListAdapter = new FileListAdapter(this, (AppResources.Layouts.file_view), dirs ); //adapter
		        this.setListAdapter(this.fileListAdapter); //populates the listView
		        
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    // Back climbs one folder instead of closing. At the top it finishes without setting a
	    // result, so the caller gets RESULT_CANCELED with no data.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if (!currentFolder.getName().equals(this.rootPath) && currentFolder.getParentFile() != null) {
	            currentFolder = currentFolder.getParentFile();    
	            populateList(currentFolder);
	        }
	        else {
	            this.finish();
	        }
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		FileItem file = this.fileListAdapter.getItemAt(position);
		
		// folders and the parent entry navigate into that folder
		if(file.isFolder || file.isParent){
			populateList(new File(file.path));
		}
		else
		{	
			// When only folders can be chosen, tapping a file shows a hint and the dialog stays
			// open.
			if(this.canSelectFile)
			{
				selectedFile = new File(file.path);
				
	            // tell the activity which file was selected
	            Intent i = new Intent();
	            i.putExtra(FILE_SELECTED_KEY, selectedFile.getAbsolutePath());
	            setResult(RESULT_OK, i);
	            
				finish();
			}
			else
				Toast.makeText(FileDialog.this, getString(AppResources.Strings.selecione_dir), Toast.LENGTH_SHORT).show();
		}
	}
}
