/*
 * Describes a media item or folder bucket for a label and value list, labelled by its name and
 * valued by its path.
 */
package app.gallery;

import android.net.Uri;

import com.synedor.sharethis.LabelValuePair;

public class MediaItem extends LabelValuePair {


    private long bucketId;
    private String name;
    private String path;
    private Uri uri;
    private int size;

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public String getValue() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Bucket name and name share one field, as do path, data and cover path, so setting one
     * changes all its aliases.
     */
    public String getBucketName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getData() {
        return path;
    }

    public String getCoverPath() {
        return path;
    }

    public long getBucketId() {
        return bucketId;
    }

    public Uri getUri() {
        return uri;
    }

    public int getSize() {
        return size;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSubtitle(String subtitle) {}

    public void setSizeValue(int size) {
        this.size = size;
    }

    public void setDuration(int duration) {
    }

}
