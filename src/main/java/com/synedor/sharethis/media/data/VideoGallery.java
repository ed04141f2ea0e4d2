/*
 * An immutable row of the VideoGallery table, with the same four fields as ImageGallery: a bucket
 * id, a bucket name, an item count and an image URL. equals and hashCode both use all four fields,
 * so rows with identical values compare equal and hash alike.
 */
package com.synedor.sharethis.media.data;

import kotlin.jvm.internal.Intrinsics;

public final class VideoGallery {

    private final long bucketId;
    private final String bucketName;
    private final int count;
    private final String imageUrl;

    public VideoGallery(final long bucketId, final String bucketName, final int count, final String imageUrl) {
        super();
        // A null name or URL throws IllegalArgumentException-style errors from Intrinsics before
        // any field is set. The numeric fields are primitives and need no check.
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
     * The same reference returns true. Any other object must be a VideoGallery whose id, name,
     * count and URL all match, and an ImageGallery with identical values is never equal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof VideoGallery) {
                VideoGallery that = (VideoGallery) other;
                if (this.bucketId == that.bucketId && Intrinsics.areEqual(this.bucketName, that.bucketName) && this.count == that.count && Intrinsics.areEqual(this.imageUrl, that.imageUrl)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the fields in declaration order with a multiplier of 31. For example, bucketId 2
     * starts result at 2, which becomes 62 before the name's hash is added.
     */
    public int hashCode() {
        int result = Long.hashCode(this.bucketId);
        result = result * 31 + (this.bucketName != null ? this.bucketName.hashCode() : 0);
        result = result * 31 + Integer.hashCode(this.count);
        result = result * 31 + (this.imageUrl != null ? this.imageUrl.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "VideoGallery(bucketId=" + this.bucketId + ", bucketName=" + this.bucketName + ", count=" + this.count + ", imageUrl=" + this.imageUrl + ")";
    }
}
