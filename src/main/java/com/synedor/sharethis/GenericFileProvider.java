/*
 * Exposes app files through FileProvider with no behaviour of its own.
 */
package com.synedor.sharethis;

public final class GenericFileProvider extends androidx.core.content.FileProvider {
}
