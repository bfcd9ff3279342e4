/*
 * Computes the MD5 digest of a file by streaming it in 8 KB blocks, so the whole file is never
 * held in memory at once. The 16 digest bytes become 32 lowercase hex characters. Any failure,
 * such as a missing or unreadable file, gives an empty string instead of an exception.
 */
package br.com.calsalix.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's contents as lowercase hex.
 */
public final class FileHasher {

    public static String hashFile(String path) {
        return hashFile(new File(path));
    }

    public static String hashFile(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream input = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            input.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so a byte of 5 becomes 05 rather than 5 and the
                // length stays fixed.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
