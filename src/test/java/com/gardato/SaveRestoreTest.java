/*
 * Checks the shipped-save copy. Files appear in the data folder and in the rms folder at start,
 * and a changed save survives a second run of the application's onCreate. A context without the
 * savegame assets copies nothing.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.savegame.SavesRestoringPortable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class SaveRestoreTest extends GameTestBase {
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void shippedSavesAreCopiedAtStartAndNeverOverwritten() throws Exception {
        File data = new File(activity.getApplicationInfo().dataDir);
        assertEquals("level 3\n", read(new File(data, "slot1.sav")));
        assertEquals("name=player\n", read(new File(activity.getDir("rms", 0), "profile.dat")));
        // The new content has no trailing newline, so it can only still be there if the second
        // start skipped the existing file.
        Files.write(new File(data, "slot1.sav").toPath(), "level 9".getBytes(StandardCharsets.UTF_8));
        activity.getApplication().onCreate();
        assertEquals("level 9", read(new File(data, "slot1.sav")));

        final File empty = Files.createTempDirectory("data").toFile();
        // The framework's assets hold no savegame folder, so copy returns at once for the top path
        // and the temp data folder must stay empty.
        SavesRestoringPortable.DoSmth(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo();
                info.dataDir = empty.getPath();
                return info;
            }
        });
        assertEquals(0, empty.list().length);
    }
}
