/*
 * Computes a file's MD5 lazily: nothing is read until the Observable is subscribed, each
 * subscription reads the file again in 8 KB chunks, and a read failure arrives as onError.
 */
package com.melrinia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class MD5Util {

    /**
     * 文件的 MD5，32 位小写十六进制；文件不可读时发出错误
     */
    public static Observable<String> getMd5ByFileObservable(final File file) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : digest.digest()) {
                    // %02x pads each byte to two hex digits and treats negative bytes as unsigned,
                    // so 0x0a gives 0a and -16 gives f0, and the 16 digest bytes always make 32
                    // characters.
                    md5.append(String.format("%02x", b));
                }
                return md5.toString();
            }
        });
    }
}
