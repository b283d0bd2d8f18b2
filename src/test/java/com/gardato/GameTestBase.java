/*
 * Each test gets a new activity only after the engine record and the static fields have been
 * reset, because building the activity starts code that already reads them. The test body then
 * starts only once the render thread's first engine calls are on record. Afterwards, the render
 * thread is told to stop and is waited for, so no render loop carries over into the next test.
 */
package com.gardato;

import static org.junit.Assert.assertTrue;

import app.render.RenderThread;

import com.gardato.engine.EActivity;
import com.gardato.modules.EIAP;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.onepf.oms.Appstore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.engine.ShadowELib;

/** Starts the app as Android would, with a clean engine record, and stops its render thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<EActivity> controller;
    protected EActivity activity;

    @Before
    public void startApp() throws InterruptedException {
        ShadowELib.reset();
        // The app keeps its state in statics, which outlive one test's app.
        EActivity.lastRotation = -1;
        EActivity.requestedOrientation = -1;
        EActivity.rateReturnPending = false;
        EActivity.uiHidePending = false;
        EActivity.soundPool = null;
        EActivity.bgMusicPlayer = null;
        EActivity.pendingSoundLoads = 0;
        EIAP.iabHelper = null;
        EIAP.skus = null;
        EIAP.inventory = null;
        EIAP.initRequested = EIAP.billingReady = EIAP.storeChecked = EIAP.iapInitInProgress = false;
        EIAP.storeIndex = -1;
        EIAP.storeName = null;
        EIAP.billingAvailable = true;
        Appstore.catalogue.clear();
        Appstore.owned.clear();
        Appstore.nextPurchase = null;
        Appstore.setupResponse = 0;
        // setup() runs the activity through create, start and resume, which starts its render
        // thread.
        controller = Robolectric.buildActivity(EActivity.class).setup();
        activity = controller.get();
        // The render thread's first call: nothing more comes until it has a surface.
        await("eglmode", 2);
    }

    @After
    public void stopRenderThread() throws InterruptedException {
        // instance is null when no render thread was started. Otherwise running is cleared under
        // the thread's own monitor and notify wakes it, so a thread waiting for a surface sees the
        // change and exits.
        RenderThread rt = RenderThread.instance;
        if (rt == null)
            return;
        synchronized (rt) {
            rt.running = false;
            rt.notify();
        }
        // join gives up after 5 s, and the static instance is cleared either way.
        rt.join(5000);
        RenderThread.instance = null;
    }

    /**
     * Fails, printing the whole call record, unless count calls starting with the given text are
     * recorded within 10 s.
     */
    protected static void await(String call, int count) throws InterruptedException {
        assertTrue(call + " x" + count + " in " + ShadowELib.calls(), ShadowELib.await(call, count, 10000));
    }
}
