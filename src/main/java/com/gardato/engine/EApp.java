/*
 * Application entry that calls SavesRestoringPortable.DoSmth before the base onCreate runs, then
 * starts AppsFlyer attribution once base setup has finished.
 */
package com.gardato.engine;

import androidx.multidex.MultiDexApplication;

import com.gardato.modules.AppsFlyer;
import com.savegame.SavesRestoringPortable;

public class EApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        SavesRestoringPortable.DoSmth(this);
        super.onCreate();
        AppsFlyer.onAppCreate(this);
    }
}
