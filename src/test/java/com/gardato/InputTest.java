/*
 * Checks how the game view and the activity pass input to the engine. Multi-touch events become
 * per-pointer touchesBegan, touchesMoved and touchesEnded calls. Key events become keyboard and
 * key calls. The soft keyboard is shown, hidden and configured through EActivity and the view's
 * input connection. Events are built by hand and dispatched to the view, and the recorded engine
 * calls are compared in order.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import app.render.GameSurfaceView;

import com.gardato.engine.EActivity;

import java.util.Arrays;

import org.junit.Test;

import stubs.engine.ShadowELib;

public class InputTest extends GameTestBase {
    /**
     * Builds a MotionEvent with one pointer per x, y pair and pointer ids 0, 1 and so on, with the
     * acting pointer's index shifted into the action. For example, ACTION_POINTER_DOWN with index
     * 1 and four values gives a two-pointer event whose second pointer just went down.
     */
    private static MotionEvent touch(int action, int index, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithEachPointersOwnPlace() {
        GameSurfaceView view = activity.gameView;
        ShadowELib.reset();
        // On down and up events only the pointer named by the action index begins or ends, while
        // MOVE reports every pointer. The second pointer moves again at POINTER_UP, which shows
        // that it ends at its own new place.
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, 11, 21, 32, 42));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 12, 22));
        assertEquals(Arrays.asList("touchesBegan(0, 10.0, 20.0)", "touchesBegan(1, 30.0, 40.0)",
            "touchesMoved(0, 11.0, 21.0)", "touchesMoved(1, 31.0, 41.0)", "touchesEnded(1, 32.0, 42.0)",
            "touchesEnded(0, 12.0, 22.0)"), ShadowELib.calls());

        // A cancelled gesture ends every touch it held, each at its own place.
        ShadowELib.reset();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 11, 21, 31, 41));
        assertEquals(Arrays.asList("touchesEnded(0, 11.0, 21.0)", "touchesEnded(1, 31.0, 41.0)"),
            ShadowELib.calls("touchesEnded"));
    }

    @Test
    public void keysGoToTheEngineAsCharactersOrCodes() {
        GameSurfaceView view = activity.gameView;
        ShadowELib.reset();
        // Enter gives -1, delete and forward delete both give -2, A gives its character 97, and
        // Shift gives nothing. Each key is sent down and up, yet only one call per key is
        // expected.
        int[] keys = {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_A,
            KeyEvent.KEYCODE_SHIFT_LEFT};
        for (int key : keys) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(Arrays.asList("keyboard(-1)", "keyboard(-2)", "keyboard(-2)", "keyboard(97)"), ShadowELib.calls());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no engine answer, onKeyDown for back, onKeyUp and onKeyPreIme all return false.
        // Once key answers true, back is reported as handled.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertFalse(view.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        ShadowELib.answers.put("key", true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Taken by the engine, the key skips the view's character forwarding.
        view.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Each key call carries the key code and whether it was a press: back down gives key(4,
        // true) and A up gives key(29, false). A total of nine calls shows that the A press the
        // engine took added no keyboard call.
        assertEquals(Arrays.asList("key(4, true)", "key(29, false)", "key(29, true)", "key(4, true)", "key(29, true)"),
            ShadowELib.calls().subList(4, 9));
        assertEquals(9, ShadowELib.calls().size());
    }

    @Test
    public void softKeyboardShowsHidesAndTakesText() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the soft keyboard also sets uiHidePending.
        EActivity.showKeyboard(true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        EActivity.showKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(EActivity.uiHidePending);

        EditorInfo info = new EditorInfo();
        // The view supplies a BaseInputConnection and asks for visible-password text with capital
        // characters and no suggestions. The IME options are pinned to 0x93000000.
        assertTrue(activity.gameView.onCreateInputConnection(info) instanceof BaseInputConnection);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, info.inputType);
        assertEquals(0x93000000, info.imeOptions);
    }
}
