// Stand-in for Google Play services' ProcessUtils (the library is not served here): the process
// name is read from /proc/self/cmdline.
package com.google.android.gms.common.util;

import java.io.FileInputStream;
import java.io.IOException;

public class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * The first NUL-terminated string of the command line, or null when it cannot be read.
     */
    public static String getMyProcessName() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = Math.max(in.read(buffer), 0);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end);
        } catch (IOException e) {
            return null;
        }
    }
}
