/*
 * Reads and writes whole text files as UTF-8 in a CatatanKeuangan folder inside the device's
 * public Pictures directory. writeFile and readFile resolve a bare name against folder(), which
 * creates the folder when it is missing, while readPath takes any full path. An IOException is
 * printed and turned into a false or null return instead of being thrown.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Baca dan tulis file backup di folder Pictures/CatatanKeuangan
public class InputOutputFile {

    /**
     * The folder is resolved again on every call, so a folder removed between calls is created
     * again before the next read or write.
     */
    private File folder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CatatanKeuangan");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    // false when nothing could be written, e.g. storage unavailable
    public boolean writeFile(String name, String text) {
        // The stream is opened without the append flag, so an existing file of that name is
        // replaced, not extended.
        try (FileOutputStream out = new FileOutputStream(new File(folder(), name))) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String readFile(String name) {
        return readPath(new File(folder(), name).getPath());
    }

    public String readPath(String fullPath) {
        File file = new File(fullPath);
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length up front, and the loop keeps reading
            // because a single read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
