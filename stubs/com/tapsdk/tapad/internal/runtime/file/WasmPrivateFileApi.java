// Stand-in for the ad runtime's private file API (outside code), on files under
// getFilesDir()/tapad (downloads land in its "downloads" folder). Paths are relative and must stay
// inside that folder (else -2). Ops: 0 exists (1/0), 1 size (-1 if absent), 2 the byte at offset
// (0-255, -1 past the end), 3 set the length to offset (creates the file, zero-fills; 0 or -1),
// 4 delete (1 deleted, 0 not there). Unknown ops give -1.
package com.tapsdk.tapad.internal.runtime.file;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class WasmPrivateFileApi {
    private WasmPrivateFileApi() {}

    static File root(Context context) {
        return new File(context.getFilesDir(), "tapad");
    }

    public static int call(Context context, int op, String path, int offset) {
        File file;
        try {
            if (TextUtils.isEmpty(path) || path.startsWith("/")) return -2;
            File root = root(context).getCanonicalFile();
            file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator)) return -2;
        } catch (IOException e) {
            return -2;
        }
        switch (op) {
            case 0:
                return file.exists() ? 1 : 0;
            case 1:
                return file.isFile() ? (int) Math.min(Integer.MAX_VALUE, file.length()) : -1;
            case 2:
                if (!file.isFile() || offset < 0) return -1;
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    if (offset >= raf.length()) return -1;
                    raf.seek(offset);
                    return raf.read();
                } catch (IOException e) {
                    return -1;
                }
            case 3:
                if (offset < 0) return -1;
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return -1;
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(offset);
                    return 0;
                } catch (IOException e) {
                    return -1;
                }
            case 4:
                return file.delete() ? 1 : 0;
            default:
                return -1;
        }
    }
}
