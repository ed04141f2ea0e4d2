/*
 * Sortable record of one listed path; sorting a list of them by natural order puts the newest
 * first. The selected flag starts false and changes only through setSelected.
 */
package com.synedor.sharethis;

/** A listed file or folder: its path, its last-modified time and whether it is picked. */
public class FileEntry implements Comparable<FileEntry> {

    private String path;
    /**
     * Set once in the constructor; compareTo delegates to Long.compareTo on it.
     */
    private Long lastModified;

    private boolean selected = false;

    /**
     * id and mediaType are accepted but not stored; only path and timestamp are kept.
     */
    public FileEntry(int id, String path, MediaType mediaType, long timestamp) {
        this.path = path;
        this.lastModified = timestamp;
    }
    /**
     * Newest first: an item with a larger timestamp sorts earlier. lastModified is boxed from a
     * long, so it is never null.
     */
    @Override
    public int compareTo(FileEntry f) {
        /* For descending order*/
        return f.lastModified.compareTo(this.lastModified);
    }
    public Long getLastModified() {
        return lastModified;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
