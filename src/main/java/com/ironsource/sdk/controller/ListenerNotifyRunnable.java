/*
 * Runnable that, when run, passes the stored ad unit and listener to controller.B.a, reaching the
 * controller through the task given at construction.
 */
package com.ironsource.sdk.controller;

import com.ironsource.sdk.c.a_2;

public final class ListenerNotifyRunnable implements Runnable
	{
		public a_2 listener;
		public String adUnit;
		public w_2.d_2 task;
		
		public ListenerNotifyRunnable(w_2.d_2 task, String adUnit, a_2 listener) {
			this.task = task;
			this.adUnit = adUnit;
			this.listener = listener;
		}

		@Override
		public final void run()
		{
			w_2 controller = task.controller;
			controller.B.a(adUnit, listener);
		}
	}
