/*
 * Drives the game surface through creation, sizing, focus, pause and resume, resizing, focus loss
 * and destruction, and checks the order of engine calls that ShadowELib records. The recorded list
 * is never cleared during the test, so later waits use running counts: frames already drawn plus
 * one or two, and a second paused(true) after the second pause.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import app.render.GameSurfaceView;

import java.util.List;

import org.junit.Test;

import stubs.engine.ShadowELib;

public class RenderLoopTest extends GameTestBase {
    @Test
    public void drawsPausesResumesResizesAndWaitsForFocus() throws Exception {
        GameSurfaceView view = activity.gameView;
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
        view.onWindowFocusChanged(true);
        await("gameloop", 2);
        List<String> calls = ShadowELib.calls();
        // setSize must sit just before the only init and the first gameloop just after it, so the
        // size is known before init and frames follow it.
        int init = calls.indexOf("init(" + activity.getPackageResourcePath() + ", false, 160, false, activity)");
        assertEquals("setSize(800, 480)", calls.get(init - 1));
        assertEquals("gameloop()", calls.get(init + 1));
        assertEquals(1, ShadowELib.calls("init(").size());

        controller.pause();
        await("paused(true)", 1);
        controller.resume();
        await("paused(false)", 1);
        // Counting frames first makes the next wait require new frames drawn after resume, not
        // ones left from before the pause.
        int frames = ShadowELib.calls("gameloop").size();
        await("gameloop", frames + 2);
        calls = ShadowELib.calls();
        // Adjacent entries mean no frame was drawn while paused.
        assertEquals(calls.indexOf("paused(true)") + 1, calls.indexOf("paused(false)"));

        // A resize while running adds a setSize without a second init, as the totals checked below
        // confirm.
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1024, 600);
        await("setSize(1024, 600)", 1);
        frames = ShadowELib.calls("gameloop").size();
        await("gameloop", frames + 1);

        view.onWindowFocusChanged(false);
        await("paused(true)", 2);
        frames = ShadowELib.calls("gameloop").size();
        // Without focus no further frame comes within the 300 wait, and the last recorded call
        // stays the pause.
        assertFalse(ShadowELib.await("gameloop", frames + 1, 300));
        calls = ShadowELib.calls();
        assertEquals("paused(true)", calls.get(calls.size() - 1));
        assertTrue(ShadowELib.calls("init(").size() == 1 && ShadowELib.calls("setSize").size() == 2);

        // Once surfaceDestroyed returns, the render thread has left its frame and waits.
        view.onWindowFocusChanged(true);
        await("paused(false)", 2);
        frames = ShadowELib.calls("gameloop").size();
        await("gameloop", frames + 1);
        // No wait follows, so the last entry can only be paused(true) if this call itself does not
        // return before the pause is recorded.
        view.surfaceDestroyed(holder);
        calls = ShadowELib.calls();
        assertEquals("paused(true)", calls.get(calls.size() - 1));
    }
}
