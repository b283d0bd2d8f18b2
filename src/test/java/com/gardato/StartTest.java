/*
 * Checks the state once GameTestBase has started the activity: the application class, the first
 * three engine calls, the window and system UI flags, the game view as the content's first child,
 * the orientation fields, a live render thread and billing not yet set up. The second test runs
 * stubs.start.Start in a child JVM with the same class path and checks the order of the call names
 * it prints.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;


import app.render.GameSurfaceView;
import app.render.RenderThread;

import com.gardato.engine.EActivity;
import com.gardato.engine.EApp;
import com.gardato.modules.EIAP;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.ShadowELib;

public class StartTest extends GameTestBase {
    @Test
    public void startsTheGame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EApp);
        List<String> calls = ShadowELib.calls();
        String rms = activity.getDir("rms", 0).getPath();
        String external = activity.getExternalFilesDir(null).getAbsolutePath();
        // Only the first three calls are compared, in this order; didRotate(8) is what SystemTest
        // gets for ROTATION_0 on a display that is not naturally landscape.
        assertEquals(Arrays.asList("setPaths(" + rms + ", null, " + external + ")", "eglmode()", "didRotate(8)"),
            calls.subList(0, 3));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking keeps other system UI bits from failing the check.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            ui & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertTrue(activity.gameView.getParent() != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GameSurfaceView);
        // The default test display is not wider than tall; SystemTest sets 1280 by 800 to make
        // this true.
        assertFalse(EActivity.naturalLandscape);
        assertNotNull(EActivity.orientationListener);
        assertTrue(RenderThread.instance.isAlive());
        // Billing waits until the engine asks for it (helper 4).
        assertEquals(null, EIAP.iabHelper);
    }

    /** The start command's launcher, in its own JVM: it ends itself through finishApp. */
    @Test
    public void launcherRunsPausesAndFinishes() throws Exception {
        // The child uses this JVM's own java binary, and its stderr is merged into the lines read
        // below.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
                "stubs.start.Start").redirectErrorStream(true).start();
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Cutting everything from the first "(" keeps just the call name, so setPaths(a, b)
        // becomes setPaths.
        for (String line; (line = in.readLine()) != null; )
            lines.add(line.replaceAll("\\(.*", ""));
        // The exit code must be 0, with the whole output as the failure message.
        assertEquals(String.join("\n", lines), 0, p.waitFor());
        // Runs of gameloop collapse to one, so the check does not depend on how many frames were
        // drawn.
        String order = String.join(" ", lines).replaceAll("(gameloop )+", "gameloop ");
        // Expects a second eglmode before setSize and init, and two paused entries, the pause and
        // then the resume, between frames.
        assertTrue(order, order.contains("setPaths eglmode didRotate eglmode setSize init gameloop paused paused gameloop"));
    }
}
