/*
 * Lets each tab fragment add FileItems to one shared selection, remove them from it, and read it
 * back.
 */
package com.synedor.sharethis;

import java.util.List;

/** The host that keeps the files picked across the send screen's tabs. */
public interface SelectionListener {
    List<FileItem> getSelectedItems();

    void selectItem(FileItem file, int type);

    void deselectItem(FileItem file, int type);
}
