/*
 * One row of the file dialog, holding display name, description, absolute path and folder or
 * parent flags. compareTo, used when FileDialog sorts folders and files, compares lower-cased
 * names. A null own name throws IllegalArgumentException, and a non-FileItem argument throws
 * ClassCastException.
 */
package br.com.calsalix.pogfiledialog;

/**
 * This class is used to attach attributes to a directory or file
 * 
 */
public final class FileItem implements Comparable {
	String name;
	String description;
	String path;
	boolean isFolder;
	boolean isParent;
	
	public FileItem(String name, String description, String path, boolean isFolder, boolean isParent) {
        this.name        = name;
        this.description = description;
        this.path        = path;
        this.isFolder    = isFolder;
        this.isParent    = isParent;
	}

	@Override
	public final int compareTo(Object o) {
	    if(this.name != null)
            return this.name.toLowerCase().compareTo(((FileItem) o).name.toLowerCase()); 
        else 
            throw new IllegalArgumentException();
	}

}
