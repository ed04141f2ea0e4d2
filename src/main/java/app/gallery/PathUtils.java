/*
 * Pulls the file name and extension out of a path or URL-like string.
 */
package app.gallery;

import java.io.File;

public class PathUtils {


    public static String getExtension(String path) {
        String filename = getFileName(path);

        if (filename.length() > 0){
            // Takes what follows the last dot, e.g. archive.tar.gz gives gz.
            int dot = filename.lastIndexOf('.');
            if ((dot >= 0) )
                return filename.substring(dot+1);
        }

        return "";
    }

    public static String getFileName(String path) {
        if (path == null || path.length() == 0)
            return "";

        // Drops a query after '?', then everything up to the last separator, e.g.
        // /sdcard/a/clip.mp4?x=1 gives clip.mp4.
        int i = path.lastIndexOf('?');
        if (i > 0) {
            path = path.substring(0, i);
        }

        i = path.lastIndexOf(File.separatorChar);
        if (i >= 0) {
            path = path.substring(i + 1);
        }
        return path;
    }


}
