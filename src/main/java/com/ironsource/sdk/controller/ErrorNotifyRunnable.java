/*
 * Runnable that passes a tag and an error text to controller.B.d, reaching the controller through
 * the task it was built with.
 */
package com.ironsource.sdk.controller;

public final class ErrorNotifyRunnable implements Runnable
	{
		public String errorMessage;
		public String tag;
		public w_2.d_2 task;
		
		public ErrorNotifyRunnable(w_2.d_2 task, String errorMessage, String tag) {
			this.task = task;
			this.errorMessage = errorMessage;
			this.tag = tag;
		}

		@Override
		public final void run()
		{
			String str;
			w_2 controller = task.controller;
			
			// A null message becomes a fixed apology text, so d never gets a null text.
			if (errorMessage == null)
				str = "We're sorry, some error occurred. we will investigate it";
			else
				str = errorMessage;
			
			controller.B.d(tag, str);
		}
	}
