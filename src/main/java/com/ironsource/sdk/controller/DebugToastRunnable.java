/*
 * Runnable that shows a long toast reading tag + " : " + message when run, gated on a mode check.
 */
package com.ironsource.sdk.controller;

import android.widget.Toast;

import com.ironsource.sdk.g.d_2;

public final class DebugToastRunnable implements Runnable {

		public String message;
		public w_2 controller;
		public String tag;
		
		public DebugToastRunnable(w_2 controller, String tag,
				String message) {
			this.controller = controller;
			this.tag = tag;
			this.message = message;
		}

		@Override
		public final void run() {
			// Nothing is shown unless w_2.a() equals MODE_3.d, so in any other mode run does
			// nothing.
			if (w_2.a() == d_2.d_3.MODE_3.d) {
				Toast.makeText(controller.W.a(), tag + " : " + message, Toast.LENGTH_LONG).show();
			}
		}
	}
