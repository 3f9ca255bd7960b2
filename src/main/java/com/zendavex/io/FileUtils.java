package com.zendavex.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * Writes the text as UTF-8 to relativePath under the app's cache folder, making the missing
     * folders, and replaces any earlier content. If writing fails, the error is printed and the
     * File is returned all the same.
     */
    public static File writeFile(Context context, String relativePath, String text) {
        final File file = new File(context.getCacheDir(), relativePath);
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    /* do nothing */
                }
            }
        }
        return file;
    }
}
