/*
 * Saves and reads whole UTF-8 text files, named by key, in the app's files directory. Saving
 * replaces the file's previous content. Errors are printed and swallowed, so read returns null
 * both when nothing is saved and when reading fails.
 */
package com.ixnonor.beautyvideos;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saves text under a key, one file per key in the app's files directory (the home feed is saved
 * under "main").
 */
public class Storage {
    private final File dir;

    public Storage(Context context) {
        dir = context.getFilesDir();
    }

    public void save(String data, String key) {
        OutputStream out = null;
        try {
            // Opening the stream already empties an existing file, so if the write then fails (for
            // example, null data) the key holds empty or partial text, not the old text.
            out = new FileOutputStream(new File(dir, key));
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text saved under key, or null when nothing is saved there.
     */
    public String read(String key) {
        File file = new File(dir, key);
        // A missing file and a directory both count as nothing saved.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding happens only after all bytes are read, so a multi-byte character split
            // across two reads still decodes correctly.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after a read error, which callers cannot tell apart from nothing saved.
        return null;
    }
}
