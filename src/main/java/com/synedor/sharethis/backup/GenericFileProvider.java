/*
 * AndroidX FileProvider subclass that adds no behaviour of its own.
 */
package com.synedor.sharethis.backup;

public final class GenericFileProvider extends androidx.core.content.FileProvider {
}
