/*
 * The start: a launcher that does only the host's part, with Robolectric as Android. It creates
 * EApp and EActivity through Robolectric's lifecycle, gives the game view a surface, a size and
 * window focus, lets the render thread draw frames through the engine stand-in, pauses and
 * resumes the activity, then ends the app with EActivity.finishApp() as the engine does (the
 * process exits there). Each call the engine stand-in receives is printed, in order.
 */
package stubs.start;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import app.render.GameSurfaceView;

import com.gardato.engine.EActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.engine.ShadowELib;

public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Reached only when the app did not end itself.
        System.exit(1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            ShadowELib.echo = true;
            ActivityController<EActivity> controller = Robolectric.buildActivity(EActivity.class).setup();
            GameSurfaceView view = controller.get().gameView;
            SurfaceHolder holder = view.getHolder();
            view.surfaceCreated(holder);
            view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
            view.onWindowFocusChanged(true);
            frames(3);
            controller.pause();
            if (!ShadowELib.await("paused(true)", 1, 10000))
                throw new AssertionError("the engine was not paused");
            controller.resume();
            frames(3);
            EActivity.finishApp();
        }

        private static void frames(int more) throws InterruptedException {
            if (!ShadowELib.await("gameloop", ShadowELib.calls("gameloop").size() + more, 10000))
                throw new AssertionError("no frames drawn");
        }
    }
}
