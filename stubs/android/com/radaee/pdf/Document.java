// Stand-in for the Radaee PDF renderer's Document (a native PDF engine, not served here).
// It opens and closes a real file and checks its PDF header; it parses and renders nothing.
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Document {
    private byte[] data;

    /** 0 opened, -3 damaged or not a PDF, -10 access denied or no such file. */
    public int Open(String path, String password) {
        File file = new File(path);
        if (!file.canRead())
            return -10;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0, n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
                off += n;
            return OpenMem(bytes, password);
        } catch (IOException e) {
            return -10;
        }
    }

    public int OpenMem(byte[] bytes, String password) {
        if (bytes == null || bytes.length < 5 || !new String(bytes, 0, 5).equals("%PDF-"))
            return -3;
        data = bytes;
        return 0;
    }

    public boolean IsOpened() {
        return data != null;
    }

    public void Close() {
        data = null;
    }
}
