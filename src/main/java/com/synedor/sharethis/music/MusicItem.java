package com.synedor.sharethis.music;

/**The type Music item.*/
public class MusicItem {
    /**
     * The Path.
     */
    String path;
    /**
     * The Name.
     */
    String name;
    /**
     * The Duration.
     */
    String duration;
    /**
     * The Selected.
     */
    public boolean selected;

    /**
     * Gets path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets duration.
     *
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Is selected boolean.
     *
     * @return the boolean
     */
    public boolean isSelected() {
        // The adapters read this on every bind to restore the checkmark on recycled rows.
        return selected;
    }

    /**
     * Sets id. The value is not stored.
     *
     * @param id the id
     */
    public void setId(String id) {

    }

    /**
     * Sets artist. The value is not stored.
     *
     * @param artist the artist
     */
    public void setArtist(String artist) {

    }

    /**
     * Sets title. The value is not stored.
     *
     * @param title the title
     */
    public void setTitle(String title) {

    }

    /**
     * Sets path.
     *
     * @param path the path
     */
    public void setPath(String path) {
        // Only path, name, duration and selected are kept. The id, artist and title passed in by
        // MediaLoader are dropped.
        this.path = path;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets duration.
     *
     * @param duration the duration
     */
    public void setDuration(String duration) {
        // Stored as given; MusicAdapter formats it on bind.
        this.duration = duration;
    }

    /**
     * Sets selected.
     *
     * @param selected the selected
     */
    public void setSelected(boolean selected) {
        // Writes the same public field that isSelected reads. The adapters call this on each click
        // toggle.
        this.selected = selected;
    }
}
