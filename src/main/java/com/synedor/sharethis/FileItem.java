/*
 * Plain holder whose public fields callers set directly; the getters only read them back, with no
 * checks.
 */
package com.synedor.sharethis;

import java.io.File;

/** A file picked for sending, with the name it is sent under. */
public class FileItem {
    public File file;
    public String name;

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }
}
