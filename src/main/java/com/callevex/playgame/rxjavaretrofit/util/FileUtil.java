/*
 * Copies an input stream into a file on disk and tests whether a path exists.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public boolean isFileExist(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * Writes the stream to dir + fileName (joined as given) and returns the file, or null when
     * writing fails.
     */
    public File write2SDFromInput(String dir, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            // mkdirs creates any missing parent folders and its result is ignored, so a failure
            // shows up when the stream is opened.
            new File(dir).mkdirs();
            // dir and fileName are concatenated as is, so dir needs its own trailing separator.
            file = new File(dir + fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On any read or write error the caller gets null instead of the file.
            file = null;
        } finally {
            // The output stream is closed on every path, but the input stream is left open for the
            // caller.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
