/*
 * Copies a stream into a file and closes streams without throwing.
 */
package com.melrinia.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsFile {

    /**
     * 将输入流写入文件；输入流由调用者关闭
     */
    public static void copyFileFromInputStream(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Opening the stream truncates an existing file; missing parent directories were created
        // just above.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Null is ignored and any IOException from close() is swallowed, so this fits inside finally
     * blocks.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
