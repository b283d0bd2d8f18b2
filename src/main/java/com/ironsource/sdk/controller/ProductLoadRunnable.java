/*
 * Runnable that reports a failure for one ad type: rewarded video, interstitial and banner go to
 * the listener from controller.j, and the two offerwall types go to controller.A's callbacks.
 */
package com.ironsource.sdk.controller;

import android.text.TextUtils;

import com.ironsource.sdk.g.c_2;
import com.ironsource.sdk.g.d_2;
import com.ironsource.sdk.j.a.a_2;

public final class ProductLoadRunnable implements Runnable
	{
		public d_2.e_2 adType;
		public c_2 adData;
		public w_2 controller;
		public String placement;

		public ProductLoadRunnable(
				w_2 controller,
				d_2.e_2 adType, 
				c_2 data, 
				String placement) {
			
			super();
			
			this.controller = controller;
			this.adType = adType;
			this.adData = data;
			this.placement = placement;
		}

		@Override
		public final void run()
		{
			if ((d_2.e_2.RewardedVideo == adType) || (d_2.e_2.Interstitial == adType) || (d_2.e_2.Banner == adType))
			{
				// The listener is called only when adData exists and its b text is non-empty, so
				// null data or an empty b reports nothing.
				if ((adData != null) && (!TextUtils.isEmpty(adData.b)))
				{
					a_2 listener = controller.j(adType);
					// A null listener from j is skipped.
					if (listener != null)
						listener.a(adType, adData.b, placement);
				}
				
			}
			else if (d_2.e_2.OfferWall == adType) 
			{
				controller.A.onOfferwallInitFail(placement);
			}
			else if (d_2.e_2.OfferWallCredits == adType)
			{
				controller.A.onGetOWCreditsFailed(placement);
			}
		}

	}
