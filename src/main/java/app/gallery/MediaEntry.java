/*
 * Holds a media file's path, its timestamp and a selection flag, with a natural order that puts
 * newer timestamps first.
 */
package app.gallery;

public class MediaEntry implements Comparable<MediaEntry> {


    private String path;
    private Long dateTaken;
    private boolean selected = false;

    public MediaEntry(int id, String path, MediaType mediaType, long dateTaken) {
        this.path = path;
        this.dateTaken = dateTaken;
    }

    @Override
    public int compareTo(MediaEntry another) {
        // Comparing the other entry's time to this one's reverses the usual order, e.g. times 100
        // and 200 sort as 200, then 100.
        return another.dateTaken.compareTo(dateTaken);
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

    public void setLimit(int limit) {
    }
}
