/*
 * Runs the OpenGL ES 2 render loop on its own thread. EGL is set up once. Each pass waits on the
 * thread's own monitor until the surface is ready, focus is held and no pause is requested. It
 * then rebuilds the window surface when flagged and calls ELib.gameloop, swapping buffers when
 * that returns true. GameSurfaceView sets the shared flags and notifies. ELib.init runs on the
 * first surface, pause and resume are reported around waits, and clearing running ends the loop
 * and tears down EGL.
 */
package app.render;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.EGL14;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RenderThread extends Thread {
	/**
	 * Set by the constructor and cleared when run ends, so GameSurfaceView stops signalling a
	 * finished thread.
	 */
	public static RenderThread instance;
	public boolean running=true;
	public boolean pauseRequested=false;
	public boolean surfaceReady=false;
	public boolean recreateSurface=false;
	public boolean hasFocus=false;
	/** True from leaving the wait until the thread waits again; surfaceDestroyed waits for false. */
	public boolean drawing=false;
	public boolean sizeChanged=false;
	public SurfaceHolder surfaceHolder;
	public int surfaceWidth=0;
	public int surfaceHeight=0;
	
	public RenderThread() {instance=this;}
	
	@Override public void run() {
		EGL10 egl=(EGL10)EGLContext.getEGL();
		EGLDisplay edisplay;
		EGLConfig econfig;
		EGLSurface esurface=null;
		EGLContext econtext;
		int eglmode=ELib.eglmode();
		// In eglmode, bit 1 selects 8-bit over 5/6/5 colour, bit 2 a 16-bit depth buffer and bit 4
		// an 8-bit stencil. No alpha is requested.
		int[] cfgattribs=new int[]{
			EGL10.EGL_RED_SIZE, (eglmode&1)==0?5:8,
			EGL10.EGL_GREEN_SIZE, (eglmode&1)==0?6:8,
			EGL10.EGL_BLUE_SIZE, (eglmode&1)==0?5:8,
			EGL10.EGL_ALPHA_SIZE, 0,
			EGL10.EGL_DEPTH_SIZE, (eglmode&2)==0?0:16,
			EGL10.EGL_STENCIL_SIZE, (eglmode&4)==0?0:8,
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE,
		};
		edisplay=egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(edisplay, new int[2]);
		EGLConfig[] allCfgs=new EGLConfig[1];
		// Only the first matching config is taken.
		egl.eglChooseConfig(edisplay, cfgattribs, allCfgs, 1, new int[1]);
		econfig=allCfgs[0];
		
		int[] ctxattribs=new int[]{
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
			EGL10.EGL_NONE,
		};
		econtext=egl.eglCreateContext(edisplay, econfig, EGL10.EGL_NO_CONTEXT, ctxattribs);
		boolean inited=false;
		boolean paused=false;
		running=true;
		while(true) {
			synchronized(this) {
				// The loop also waits here before the first frame. ELib.paused(true) is sent once
				// per pause, and only after init. notifyAll wakes surfaceDestroyed, which waits
				// for drawing to clear.
				while(running&&(pauseRequested||!surfaceReady||!hasFocus)) {
					if(inited&&!paused) {
						ELib.paused(true);
						paused=true;
					}
					drawing=false;
					notifyAll();
					try {wait();} catch(InterruptedException e) {}
				}
				if(!running) break;
				drawing=true;
			}
			// The old surface is detached from the context before it is destroyed, and the new one
			// is made current.
			if(recreateSurface&&surfaceWidth!=0&&surfaceHeight!=0) {
				recreateSurface=false;
				SurfaceHolder sh=surfaceHolder;
				if(esurface!=null) {
					egl.eglMakeCurrent(edisplay,
						EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_CONTEXT);
					egl.eglDestroySurface(edisplay, esurface);
				}
				esurface=egl.eglCreateWindowSurface(edisplay, econfig, sh, null);
				egl.eglMakeCurrent(edisplay, esurface, esurface, econtext);
				econtext.getGL();
				// On the first surface, the size is set before ELib.init is called.
				if(!inited) {
					synchronized(this) {
						sizeChanged=false;
						ELib.setSize(surfaceWidth, surfaceHeight);
					}
					boolean hasCamera=EActivity.mainapp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
					boolean isLarge=(EActivity.mainapp.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)>=Configuration.SCREENLAYOUT_SIZE_LARGE;
					DisplayMetrics dm=new DisplayMetrics();
					EActivity.mainapp.getWindowManager().getDefaultDisplay().getMetrics(dm);
					ELib.init(EActivity.mainapp.getPackageResourcePath(), isLarge, dm.densityDpi, hasCamera, EActivity.mainapp);
					inited=true;
				}
			}
			if(inited) {
				if(sizeChanged) {
					synchronized(this) {
						sizeChanged=false;
						ELib.setSize(surfaceWidth, surfaceHeight);
					}
				}
				if(paused) {
					ELib.paused(false);
					paused=false;
				}
				if(ELib.gameloop()) {
					egl.eglSwapBuffers(edisplay, esurface);
					
					// A lost context clears surfaceReady, so the loop waits until surfaceCreated
					// sets it again and asks for a new surface. Any other result goes straight to
					// the next frame.
					if(egl.eglGetError()!=EGL11.EGL_CONTEXT_LOST) continue;
				} else {
					// When gameloop returns false, nothing is swapped and the next frame starts.
					continue;
				}
				synchronized(this) {surfaceReady=false;}
			}
		}
		
		if(esurface!=null) {
			egl.eglMakeCurrent(edisplay,
				EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(edisplay, esurface);
		}
		if(econtext!=null) egl.eglDestroyContext(edisplay, econtext);
		if(edisplay!=null) egl.eglTerminate(edisplay);
		instance=null;
		if(running) {
			running=false;
			EActivity.mainapp.runOnUiThread(new Runnable(){public void run(){EActivity.mainapp.finish();}});
		}
	}
}
