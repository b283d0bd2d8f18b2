/*
 * Hosts the game's drawing surface and feeds input to ELib. Key, text and touch events become ELib
 * calls. Surface lifecycle and window focus are passed to the shared RenderThread by setting its
 * fields under its monitor and notifying it. The constructor picks the pixel format from the same
 * eglmode bit RenderThread uses for its EGL config, and creates the thread if none exists without
 * starting it.
 */
package app.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.gardato.engine.ELib;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceHolder surfaceHolder;
	public GameSurfaceView(Context ctx) {
		super(ctx);
		surfaceHolder=getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		surfaceHolder.addCallback(this);
		int eglmode=ELib.eglmode();
		// When bit 0 of eglmode is set, the format is RGBA 8888. When it is clear, it is RGB 565,
		// which matches the 5/6/5 channel sizes RenderThread requests.
		surfaceHolder.setFormat((eglmode&1)==0?PixelFormat.RGB_565:PixelFormat.RGBA_8888);
		if(RenderThread.instance==null) RenderThread.instance=new RenderThread();
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN) {
			int ch=event.getUnicodeChar();
			int sym=event.getKeyCode();
			// Enter and both delete keys map to -1 and -2. Other keys are sent only when they
			// produce a character, so Shift alone (unicode 0) sends nothing.
			if(sym==KeyEvent.KEYCODE_ENTER) {
				ELib.keyboard(-1);
			} else if(sym==KeyEvent.KEYCODE_DEL||sym==KeyEvent.KEYCODE_FORWARD_DEL) {
				ELib.keyboard(-2);
			} else if(ch!=0) {
				ELib.keyboard(ch);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * The IME is asked for uppercase ASCII text with no suggestions, learning or fullscreen
	 * editor. The connection is not in full-editor mode.
	 */
	@Override public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		BaseInputConnection connection=new BaseInputConnection(this, false);
		outAttrs.inputType=InputType.TYPE_CLASS_TEXT
			|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
			|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
			|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		outAttrs.imeOptions=EditorInfo.IME_FLAG_FORCE_ASCII
			|EditorInfo.IME_FLAG_NO_EXTRACT_UI
			|EditorInfo.IME_FLAG_NO_FULLSCREEN
			|EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
		outAttrs.initialSelStart=0;
		outAttrs.initialSelEnd=0;
		return connection;
	}
	@Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// ELib.key sees each key first. A false result returns false, which leaves the event to
		// the IME. Calling super.dispatchKeyEvent skips the character translation in this class's
		// dispatchKeyEvent.
		if(!ELib.key(keyCode, event.getAction()==KeyEvent.ACTION_DOWN)) return false;
		return super.dispatchKeyEvent(event);
	}
	@Override public boolean onTouchEvent(MotionEvent e) {
		switch(e.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				ELib.touchesBegan(e.getPointerId(0), e.getX(), e.getY());
			} break;
			case MotionEvent.ACTION_MOVE: {
				for(int i=0;i<e.getPointerCount();i++)
					ELib.touchesMoved(e.getPointerId(i), e.getX(i), e.getY(i));
			} break;
			case MotionEvent.ACTION_UP: {
				// The pointer index comes from the action's index bits. For example, 0x0106
				// (pointer up) gives index 1. For a plain ACTION_UP the index is 0, and pointer
				// 0's coordinates are used.
				int i=(e.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if(i<0) break;
				ELib.touchesEnded(e.getPointerId(i), e.getX(), e.getY());
			} break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				int i=(e.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if(i<0) break;
				ELib.touchesBegan(e.getPointerId(i), e.getX(i), e.getY(i));
			} break;
			case MotionEvent.ACTION_POINTER_UP: {
				int i=(e.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if(i<0) break;
				ELib.touchesEnded(e.getPointerId(i), e.getX(i), e.getY(i));
			} break;
			case MotionEvent.ACTION_CANCEL: {
				// A cancelled gesture ends every touch it still holds.
				for(int i=0;i<e.getPointerCount();i++)
					ELib.touchesEnded(e.getPointerId(i), e.getX(i), e.getY(i));
			} break;
		}
		// Every touch event is consumed, including actions with no case here.
		return true;
	}
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		RenderThread rt=RenderThread.instance;
		if(rt==null) return;
		// Only a focus gain takes the lock and notifies, because only a gain can let the waiting
		// render loop resume. A loss just clears the flag, which the loop reads at its next check.
		if(hasFocus) {
			synchronized(rt) {
				rt.hasFocus=true;
				rt.notify();
			}
		} else {
			rt.hasFocus=false;
		}
	}
	@Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		RenderThread rt=RenderThread.instance;
		if(rt==null) return;
		// sizeChanged makes the loop call ELib.setSize with these values before its next frame.
		synchronized(rt) {
			rt.surfaceWidth=w;
			rt.surfaceHeight=h;
			rt.sizeChanged=true;
		}
	}
	@Override public void surfaceCreated(SurfaceHolder holder) {
		RenderThread rt=RenderThread.instance;
		if(rt!=null) {
			synchronized(rt) {
				rt.surfaceHolder=holder;
				rt.surfaceReady=true;
				// recreateSurface makes the loop build a new EGL window surface on this holder
				// once both sizes are non-zero.
				rt.recreateSurface=true;
				rt.notify();
			}
		}
		// Focus is requested so the view receives key events.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	@Override public void surfaceDestroyed(SurfaceHolder holder) {
		RenderThread rt=RenderThread.instance;
		if(rt==null) return;
		// The flag is cleared under the lock, and this waits until the render thread has left its
		// frame, so the surface is not drawn on once it is gone. The wait is bounded, as a frame
		// that loads sounds waits for their load callbacks on this thread.
		synchronized(rt) {
			rt.surfaceReady=false;
			long end=System.currentTimeMillis()+1000;
			// The wait ends when the thread stops drawing or running, on interrupt, or after 1000
			// ms. Each wait is at least 1 ms because wait(0) would wait without limit.
			while(rt.drawing&&rt.running&&System.currentTimeMillis()<end)
				try {rt.wait(Math.max(1, end-System.currentTimeMillis()));} catch(InterruptedException e) {break;}
		}
	}
}
