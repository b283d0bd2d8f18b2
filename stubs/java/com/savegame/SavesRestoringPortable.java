/*
 * Replacement for the outside save-restore helper: on each start it copies the save files that
 * the app ships under the assets folder savegame/ into the app's data folder (the one that holds
 * app_rms), at the same relative paths. Files that already exist are left untouched; with nothing
 * shipped nothing is done. No failure stops the app from starting.
 */
package com.savegame;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoringPortable {
    public static void DoSmth(Context context) {
        try {
            copy(context.getAssets(), "savegame", new File(context.getApplicationInfo().dataDir));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws Exception {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            // A file lists no children; a missing folder gives nothing to open either.
            if (target.exists() || path.equals("savegame"))
                return;
            target.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
            return;
        }
        for (String name : names)
            copy(assets, path + "/" + name, new File(target, name));
    }
}
