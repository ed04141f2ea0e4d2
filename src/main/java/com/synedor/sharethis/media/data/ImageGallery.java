/*
 * An immutable row of the ImageGallery table: a bucket id, a bucket name, an item count and an
 * image URL. equals and hashCode both use all four fields, so two objects read from identical rows
 * are equal and hash alike in lists, sets and LiveData comparisons.
 */
package com.synedor.sharethis.media.data;

import kotlin.jvm.internal.Intrinsics;

public final class ImageGallery {

    private final long bucketId;
    private final String bucketName;
    private final int count;
    private final String imageUrl;

    public ImageGallery(final long bucketId, final String bucketName, final int count, final String imageUrl) {
        super();
        // A null name or URL throws here, matching the NOT NULL columns. bucketId and count are
        // primitives and cannot be null.
        Intrinsics.checkNotNullParameter(bucketName, "bucketName");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.count = count;
        this.imageUrl = imageUrl;
    }

    public final long getBucketId() {
        return bucketId;
    }

    public final String getBucketName() {
        return bucketName;
    }

    public final int getCount() {
        return count;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * The same reference returns true at once. Otherwise the other object must be an ImageGallery
     * with the same id, name, count and URL. Intrinsics.areEqual treats two nulls as equal.
     */
    public boolean equals( Object other) {
        if (this != other) {
            if (other instanceof ImageGallery) {
                ImageGallery that = (ImageGallery) other;
                if (this.bucketId == that.bucketId && Intrinsics.areEqual(this.bucketName, that.bucketName) && this.count == that.count && Intrinsics.areEqual(this.imageUrl, that.imageUrl)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the four fields in declaration order with a multiplier of 31. For example, bucketId 5
     * starts result at Long.hashCode(5) = 5, which becomes 155 before the name's hash is added.
     */
    public int hashCode() {
        int result = Long.hashCode(this.bucketId);
        result = result * 31 + (this.bucketName != null ? this.bucketName.hashCode() : 0);
        result = result * 31 + Integer.hashCode(this.count);
        result = result * 31 + (this.imageUrl != null ? this.imageUrl.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "ImageGallery(bucketId=" + this.bucketId + ", bucketName=" + this.bucketName + ", count=" + this.count + ", imageUrl=" + this.imageUrl + ")";
    }
}
