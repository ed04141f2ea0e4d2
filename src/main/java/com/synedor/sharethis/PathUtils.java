/*
 * String helpers for file paths and IPv4 addresses; getFileExtension builds on
 * getFileNameFromPath.
 */
package com.synedor.sharethis;

import java.io.File;

public class PathUtils {
    public static String getFileExtension(String path) {
        String name = getFileNameFromPath(path);
        int nameLength = name.length();
        if (nameLength > 0) {
            // Uses the last dot, so "a.tar.gz" gives "gz" and ".nomedia" gives "nomedia"; a name
            // with no dot gives an empty string.
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex >= 0) {
                return name.substring(dotIndex + 1);
            }
        }
        return "";
    }

    public static String getFileNameFromPath(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        String withoutParameters = path;
        int parametersSep=path.lastIndexOf('?');
        // A query suffix is cut first, so "/sdcard/b.mp4?x=1" yields "b.mp4"; a '?' at index 0 is
        // kept.
        if(parametersSep>0){
            withoutParameters=path.substring(0,parametersSep);
        }
        int lastSep = withoutParameters.lastIndexOf(File.separatorChar);
        if (lastSep >= 0) {
            return withoutParameters.substring(lastSep + 1);
        }
        return withoutParameters;
    }

    public static String formatIpAddress(int ipAddress) {
        return String.valueOf((ipAddress & 0xff)) + '.' +
                String.valueOf((ipAddress >> 8 & 0xff)) + '.' +
                String.valueOf((ipAddress >> 16 & 0xff)) + '.' +
                String.valueOf((ipAddress >> 24 & 0xff));
    }
}
