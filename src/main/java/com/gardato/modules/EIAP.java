/*
 * Connects the engine's purchase layer in ELib to an OpenIabHelper, with all state held in static
 * fields. setProd must fill the per-product arrays before init, which builds the helper and calls
 * tryInitIaps. The setup callback resolves the store, filters the products and queries inventory
 * on a worker thread, and inventoryListener then reports prices. A purchase runs from buy through
 * purchaseListener to verifyPurchase, which parks it in the purchases pool and asks ELib.check
 * what to do. Consumption runs from freePurchase or consumeAsync through a consume listener to
 * consumePurchase, which reports it with ELib.consume.
 */
package com.gardato.modules;

import android.content.Intent;
import android.content.SharedPreferences;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import billing.ConsumeTask;
import billing.InventoryTask;
import billing.Skus;

import config.Flags;

import iab.IabHelper;
import iab.IabResult;
import iab.Inventory;
import iab.Purchase;
import iab.SkuDetails;

import logging.Logger;

import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;

public class EIAP
{
	/**
	 * Stays null until init and again after onDestroy; init returns early while it is non-null, so
	 * only one helper exists at a time.
	 */
	public static			OpenIabHelper		iabHelper;

	public static final		String[] 			googlePlayStores = {"com.google.play"};
	public static 			boolean 			billingReady, helperInitialized, initRequested,
												smsBilling, storeChecked, iapInitInProgress;
	/**
	 * Position of storeName in googlePlayStores, or -1 when there is no match; it can also be
	 * restored from the saved "storeN" preference.
	 */
	public static			int    				storeIndex = -1;
	public static 			String 				storeName;
	/**
	 * Filled in onActivityResult from the SMS billing result and passed to the next ELib.consume
	 * call, then reset to 0.
	 */
	public static 			int 				creditAmount = 0;
	/**
	 * Set by buy so that verifyPurchase can fall back to it on store 1 when the purchase's SKU
	 * cannot be matched.
	 */
	public static 			int 				pendingBuyIndex = -1;

	/**
	 * Parallel arrays sized by the first setProd call; index i refers to the same product in every
	 * one of them.
	 */
	public static 			String[] 			skus;
	public static 			boolean[] 			productConsumable, productEnabled, productKeptOnSms, productSubscription;
	/**
	 * Pool of purchases waiting for a decision; consumeFlags at the same index records whether the
	 * purchase came from a restore, which selects the consume listener.
	 */
	public static 			Purchase[] 			purchases;
	public static 			boolean[] 			consumeFlags;
	public static 			Inventory 			inventory;

	/**
	 * Starts true, so isBillingAvailable reports true until a setup result or a failure clears it.
	 */
	public static			boolean 			billingAvailable = true;

	/**
	 * Flag bits match verifyPurchase: 0x10 marks a restore and 4 marks an unknown or disabled
	 * product or a non-zero result field a. Resetting creditAmount afterwards keeps one SMS credit
	 * from being reported twice.
	 */
	public static void consumePurchase(Purchase purchase, IabResult result, boolean startsWithRestore)
	{
		int index = findProductIndex(purchase);
		int flags = (startsWithRestore ? 0x10 : 0);
		if(index == -1 || productEnabled[index] == false)
			flags |= 4;
		else if(result != null && result.a != 0)
			flags |= 4;
		String purchaseId = purchase.c;
		String extra = purchase.k;
		String purchaseToken = purchase.j;
		int store = getStore();
		if(purchaseToken == null)
		{
			if(store == 1)
			{
				if((purchaseToken = purchase.i) == null && (flags & 0x20) != 0)
					purchaseToken = "amazonOwned";
			}
			else if(store == 4)
			{
				// the stringified purchase serves as the token
				purchaseToken = purchase.toString();
			}
		}
		ELib.consume(index, flags, creditAmount, purchaseId, extra, purchaseToken);
		creditAmount = 0;
	}

	/**
	 * Needs the inventory stored by inventoryListener. Each enabled product found in the inventory
	 * map is verified as a restore only when ELib.iapRespond with code 8 returns 0.
	 */
	public static void autoRestore()
	{
		if(inventory == null)
			return;
		for (int i = 0; i < skus.length; i++)
		{
			if(productEnabled[i] == false)
				continue;
			Purchase purchase = inventory.b.get(skus[i]);
			if (purchase != null)
			{
				int flags = ELib.iapRespond(8, i, 0);
				if (flags == 0)
				{
					verifyPurchase(purchase, null, true);
				}
			}
		}
	}

	/**
	 * Does nothing on failure, leaving inventory unchanged. On success, each enabled product gets
	 * a setPrice call, with available true only when SkuDetails exist and their field c is
	 * non-null.
	 */
	public static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void a(IabResult iabResult, Inventory inventory)
		{
			boolean success = iabResult.a == 0;
			if (success == false)
				return;
			EIAP.inventory = inventory;
			for (int i = 0; i < skus.length; i++)
			{
				if (productEnabled[i])
				{
					String sku = skus[i];
					String amazonString = null;
					long amount = 0;
					String currency = null;
					boolean available = false;
					SkuDetails skuDetails = inventory.a.get(sku);
					if (skuDetails != null)
						amazonString = skuDetails.c;
					if (amazonString != null)
					{
						available = true;
						// A fullwidth yen sign is swapped for the ordinary one before the string
						// reaches the engine.
						amazonString = amazonString.replace('\uffe5', '\u00a5'); // replace '￥' with '¥'
						try
						{
							// If the JSON fails to parse, amount stays 0 and currency stays null;
							// missing keys give 0 and "" through optLong and optString.
							JSONObject jo = new JSONObject(skuDetails.f);
							amount = jo.optLong("price_amount_micros");
							currency = jo.optString("price_currency_code");
						}
						catch (Exception e) {}
					}
					ELib.setPrice(available, i, amazonString, amount, currency);
				}
			}
			// Code 11 is sent only after every enabled product has had its setPrice call.
			ELib.iapRespond(11, 0, 0);
		}
	};

	public static IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void a(IabResult result, Purchase purchase)
		{
			verifyPurchase(purchase, result, false);
		}
	};

	/**
	 * Differs from consumeListenerWithFlag only in the restore argument. endConsume pairs with the
	 * startConsume that consumeAsync makes when it is given a listener.
	 */
	public static IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void a(IabResult result, Purchase purchase)
		{
			consumePurchase(purchase, result, false);
			ELib.endConsume();
		}
	};

	public static IabHelper.OnConsumeFinishedListener consumeListenerWithFlag = new IabHelper.OnConsumeFinishedListener() // with restore flag
	{
		@Override
		public void a(IabResult result, Purchase purchase)
		{
			consumePurchase(purchase, result, true);
			ELib.endConsume();
		}
	};

	/**
	 * Returns the first enabled product whose SKU equals field e of the purchase. A disabled
	 * product never matches, so its purchases give -1, as does a null purchase.
	 */
	public static int findProductIndex(Purchase purchase)
	{
		int rc = -1;
		String purchaseSku;
		if(purchase == null || (purchaseSku = purchase.e) == null)
			return rc;
		for (int i = 0; i < skus.length; i++)
		{
			if(productEnabled[i] && purchaseSku.equals(skus[i]))
			{
				rc = i;
				break;
			}
		}
		return rc;
	}

	/**
	 * Builds a bit mask for ELib.check. For example, a restored consumable on a store other than
	 * the excluded one gives 0x10 | 2 | 8 = 0x1A, with 4 added if the product is unknown or
	 * disabled.
	 */
	public static void verifyPurchase(Purchase purchase, IabResult result, boolean startsWithRestore)
	{
		int store = getStore();
		int flags = (startsWithRestore ? 0x10 : 0);
		boolean canConsumeWithIAB = !(storeName != null && storeName.equals("com.amazon.apps"));
		if(canConsumeWithIAB)
			flags |= 2;
		int index = findProductIndex(purchase);
		if(store == 1)
		{
			// Restores are excluded, so a stale pendingBuyIndex is never used for them; it is
			// cleared once used.
			if(index == -1 && startsWithRestore == false) // fall back to the product being bought
			{
				index = pendingBuyIndex;
				pendingBuyIndex = -1;
			}
		}
		if(index == -1) // unrecognised or unavailable purchase
			flags |= 4;
		else
		{
			if(productEnabled[index] == false)
				flags |= 4;
			if(productConsumable[index])
				flags |= 8;
		}
		if(result != null) // problems encountered
		{
			int resultCode = result.a;
			// Codes 1 and -1005 in field a are both treated as a cancel on every store.
			if(resultCode == 1 || resultCode == -1005)
				flags |= 1; // cancel
			else if(store == 1 && resultCode == 7)
			{
				if((flags & 8) != 0) // check if consumable
					flags |= 0x20; // treat "item already owned" as an automatic restore
			}
			else if(store == 1 && resultCode == 6)
			{
				flags |= 1; // cancel mark
			}
			// Example: store 1, a consumable, code 7 gives 0x20, so bit 4 is skipped and the
			// purchase goes through as an automatic restore instead of being refused.
			if (resultCode != 0 && (flags & 32) == 0 /*no automatic restore bypass*/)
				flags |= 4; // purchase disallowed
		}
		int totalIndex = -1;
		String developerPayload = null;
		String purchaseToken = null;
		String purchaseId = null;
		String extra = null;
		if(purchase != null)
		{
			// The purchase takes the first free slot. If the pool is full, totalIndex stays -1,
			// the purchase is not kept, and the later freePurchase(-1, 0) does nothing.
			for(int n = 0; n < purchases.length; n++)
			{
				if(purchases[n] == null)
				{
					purchases[n] = purchase; // store purchase in pool
					consumeFlags[n] = startsWithRestore;
					totalIndex = n;
					break;
				}
			}
			developerPayload = purchase.h;
			// An empty string stands in for a null payload so that check always gets a non-null
			// value.
			if(developerPayload == null)
				developerPayload = "";
			purchaseId = purchase.c;
			purchaseToken = purchase.j;
			if(purchaseToken == null)
			{
				if(store == 1)
				{
					if ((purchaseToken = purchase.i) == null && (flags & 0x20) != 0)
						purchaseToken = "amazonOwned";
				}
				else if(store == 4)
				{
					// the stringified purchase serves as the token
					purchaseToken = purchase.toString();
				}
			}
			extra = purchase.k;
		}
		// A return of 1 keeps the slot occupied, so a later freePurchase call with totalIndex can
		// consume it.
		int rc = ELib.check(store, index, flags, totalIndex, developerPayload, purchaseToken, extra, purchaseId);
		if(rc == -1) // consume purchase
		{
			consumeAsync(purchase, null);
		}
		// Unless check returns 1, the pool slot the purchase took is cleared without a consume. A
		// return of -1 has already started a consume above with no listener.
		if(rc != 1)
			freePurchase(totalIndex, 0);
	}

	/**
	 * Subscriptions are skipped. startConsume is called only when a listener exists, because only
	 * the listeners call endConsume to balance it.
	 */
	public static void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener)
	{
		if(purchase != null)
		{
			if(purchase.b == "subs")
				return;  // Can't consume a subscription.
			if(listener != null)
				ELib.startConsume();
			List<Purchase> promisePurchaseList = Arrays.asList(purchase);
			iabHelper.c("consume");
			if(promisePurchaseList.isEmpty())
				throw new IllegalArgumentException("Nothing to consume.");
			// The consume runs on a new thread, so this method returns before the result arrives.
			new Thread(new ConsumeTask(iabHelper, promisePurchaseList, listener)).start();
		}
	}

	/**
	 * Any mode other than 0, 1 or 2 changes nothing. Modes 1 and 2 clear the slot right after
	 * starting the asynchronous consume, without waiting for it.
	 */
	public static void freePurchase(int index, int mode)
	{
		/*
		Possible modes:
		0: Free memory pool slot for index only if index != -1, don't consume
		1: Consume purchase and free slot, consume if index != -1
		2: Consume purchase without a listener and free slot for index != -1
		*/
		if(mode == 0)
		{
			if(index >= 0)
				purchases[index] = null;
		}
		else if (mode == 1)
		{
			if (index >= 0)
			{
				Purchase purchase = purchases[index];
				if (purchase != null)
				{
					// A purchase that came from a restore gets the listener that passes the
					// restore flag on to consumePurchase.
					consumeAsync(purchase, consumeFlags[index] ? consumeListenerWithFlag : consumeListener);
					purchases[index] = null;
				}
			}
		}
		else if(mode == 2)
		{
			if (index >= 0)
			{
				Purchase purchase = purchases[index];
				if (purchase != null)
				{
					consumeAsync(purchase, null);
					purchases[index] = null;
				}
			}
		}
	}

	/**
	 * Setting storeChecked first stops loadStorePrefs from later overwriting the live values with
	 * saved ones. Code 9 carries 0 for SMS billing and 1 otherwise.
	 */
	public static void resolveStore()
	{
		if(storeName != null)
		{
			storeChecked = true;
			smsBilling = storeName.equals("com.fortumo.billing");
			int storeCheckResult = isSMSBilling() ? 0 : 1;
			ELib.iapRespond(9, storeCheckResult, 0);
			storeIndex = -1;
			for(int i = 0; i < googlePlayStores.length; i++)
			{
				if(storeName.equals(googlePlayStores[i]))
				{
					storeIndex = i;
					break;
				}
			}
			// Only a store found in googlePlayStores is saved. Code 10 is sent only when no store
			// label was saved before, and any preference error is ignored.
			if(storeIndex != -1)
			{
				try
				{
					SharedPreferences storage = EActivity.mainapp.getPreferences(0); // remember the store last used
					String prevStoreLabel = storage.getString("storeL", null);
					if(prevStoreLabel == null)
						ELib.iapRespond(10,0,0); // initial default store configuration
					SharedPreferences.Editor editor = storage.edit();
					editor.putInt("storeN", storeIndex);
					editor.putString("storeL", storeName);
					editor.commit();
				}
				catch (Exception ex)
				{
				}
			}
		}
		else
			storeIndex = -1;
	}

	/**
	 * Runs at most once, and only fills storeIndex and smsBilling from saved preferences when
	 * setup has not already set them, so getStore works before billing is ready.
	 */
	public static void loadStorePrefs()
	{
		if(storeChecked)
			return;
		storeChecked = true;
		try
		{
			SharedPreferences storage = EActivity.mainapp.getPreferences(0);
			if (storeIndex == -1)
				storeIndex = storage.getInt("storeN", -1);
			if(storeName == null)
			{
				String savedStoreLabel = storage.getString("storeL", null);
				if(savedStoreLabel != null) // load previously saved label
					smsBilling = savedStoreLabel.equals("com.fortumo.billing");
			}
		}
		catch (Exception ex)
		{
		}
	}

	public static int getStore()
	{
		loadStorePrefs();
		return storeIndex; // -1 if the store is unknown
	}

	public static boolean isBillingAvailable()
	{
		return billingAvailable;
	}

	public static boolean isSMSBilling()
	{
		loadStorePrefs();
		return smsBilling;
	}

	/**
	 * The guard prevents a second setup while one is running or after billing is ready.
	 */
	public static void tryInitIaps()
	{
		if(billingReady || iapInitInProgress)
			return;
		iapInitInProgress = true;
		try
		{
			iabHelper.p(new IabHelper.OnIabSetupFinishedListener() // starting environment
			{
				@Override
				public void a(IabResult result)
				{
					try
					{
						// A value of 3 in field a marks billing as unavailable, and success needs
						// exactly 0.
						billingAvailable = result.a != 3;
						boolean success = billingAvailable && result.a == 0;
						if (success)
						{
							billingReady = true;
							storeName = iabHelper.g == null ? null : iabHelper.g.h();
							resolveStore();
							final ArrayList<String> inappSkuList = new ArrayList<String>();
							final ArrayList<String> subSkuList = new ArrayList<String>();
							for (int i = 0; i < skus.length; i++)
							{
								// On SMS billing, products not marked as kept are disabled for
								// good, before the SKU lists and later lookups use productEnabled.
								if (smsBilling && productKeptOnSms[i] == false)
									productEnabled[i] = false;
								if (productEnabled[i])
								{
									if (productSubscription[i])
										subSkuList.add(skus[i]);
									else
										inappSkuList.add(skus[i]);
								}
							}
							iabHelper.c("queryInventory");
							if (inventoryListener == null)
								throw new IllegalArgumentException("Inventory listener must be not null");
							new Thread(new InventoryTask(iabHelper, inappSkuList, subSkuList, inventoryListener)).start();
						}
						else
						{
							billingAvailable = false;
							billingReady = false;
						}
					}
					catch(Exception ex)
					{
						billingAvailable = false;
						billingReady = false;
					}
					// Cleared on both success and failure, so a later call can retry. Code 12 is
					// sent only when setup failed.
					iapInitInProgress = false;
					if(billingReady == false && billingAvailable == false)
						ELib.iapRespond(12, 0, 0);
				}
			});
		}
		catch(Exception ex)
		{
			billingAvailable = false;
			billingReady = false;
			iapInitInProgress = false;
		}
	}

	/**
	 * A restart records the request. A non-restart call proceeds only if a request was recorded
	 * earlier, which lets init(false) rebuild the helper after onDestroy.
	 */
	public static void init(boolean restart)
	{
		if(restart)
			initRequested = true;
		else if(initRequested == false)
			return;
		if(iabHelper != null)
			return; // initialized
		billingReady = false;
		if(helperInitialized == false)
		{
			helperInitialized = true;
			Skus skuMapper = Skus.Mapper.instance; // loads the SKU mapper
		}

		// Tackle different stores
		Set<String> preferredStoreNames = new LinkedHashSet<String>();
		Set<String> availableStoreNames = new HashSet<String>();
		Set<String> deferredStoreNames = new LinkedHashSet<String>();
		Map<String,String> storeKeys = new HashMap<String,String>();
		deferredStoreNames.addAll(Arrays.asList("com.google.play"));
		preferredStoreNames.addAll(Arrays.asList("com.google.play"));
		OpenIabHelper.Options params = new OpenIabHelper.Options(
				Collections.unmodifiableSet(availableStoreNames),
				Collections.unmodifiableSet(deferredStoreNames),
				Collections.unmodifiableMap(storeKeys),
				1,
				Collections.unmodifiableSet(preferredStoreNames),
				899,
				2);

		iabHelper = new OpenIabHelper(EActivity.mainapp, params);
		// A non-zero answer to code 5 turns on Flags.loggingEnabled.
		if(ELib.iapRespond(5, 0, 0) != 0)
			Logger.a = Flags.loggingEnabled = true;
		tryInitIaps();
	}

	/**
	 * Code 6 reports a refusal, with 1 when billing is not ready and 2 when the product is
	 * disabled.
	 */
	public static void buy(int index)
	{
		if(iabHelper != null && billingReady)
		{
			if(productEnabled[index] == false)
			{
				ELib.iapRespond(6, index, 2);
				return;
			}
			pendingBuyIndex = index;
			creditAmount = 0;

			// The payload is "AP" followed by the engine's answer to code 7; for example, an
			// answer of 42 gives "AP42".
			StringBuilder developerPayloadBuilder = new StringBuilder("AP");
			developerPayloadBuilder.append(ELib.iapRespond(7, index, productConsumable[index] ? 1 : 0));
			String developerPayload = developerPayloadBuilder.toString();
			if(productSubscription[index])
			{
				iabHelper.c("launchPurchaseFlow");
				// The generic SKU is mapped to the store's own SKU through Skus.Mapper using the
				// current store name.
				iabHelper.h.c(EActivity.mainapp, Skus.Mapper.instance.getStoreSku(iabHelper.g.h(), skus[index]), "subs", purchaseListener, developerPayload);
			}
			else
			{
				iabHelper.c("launchPurchaseFlow");
				iabHelper.h.c(EActivity.mainapp, Skus.Mapper.instance.getStoreSku(iabHelper.g.h(), skus[index]), "inapp", purchaseListener, developerPayload);
			}
		}
		else
			ELib.iapRespond(6, index, 1);
	}

	/**
	 * Only a handled result resets creditAmount, and only SMS billing reads a credit extra from
	 * it; a bad number leaves the credit at 0.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(iabHelper == null)
			return;
		Logger.a("handleActivityResult() requestCode: ", requestCode, " resultCode: ", resultCode, " data: ", data);
		boolean rc;
		if(requestCode == iabHelper.i.g && iabHelper.b != null)
			rc = iabHelper.b.j().f(requestCode, resultCode, data);
		else if(iabHelper.a != 0)
		{
			Logger.a("handleActivityResult() setup is not done. requestCode: ", requestCode, " resultCode: ", resultCode, " data: ",
					data);
			rc = false;
		}
		else
			rc = iabHelper.h.f(requestCode, resultCode, data);
		if(rc)
		{
			creditAmount = 0;
			if(smsBilling && data != null)
			{
				try
				{
					String ca = data.getStringExtra("com.fortumo.android.result.CREDIT_AMOUNT");
					if (ca != null)
						creditAmount = Integer.parseInt(ca);
				}
				catch (Exception ex)
				{
					creditAmount = 0;
				}
			}
		}
	}

	/**
	 * The arrays are created on the first call using its count, and later counts are ignored. pos
	 * must therefore stay below the first count, and every product should be set before init.
	 */
	public static void setProd(int count, int pos, String identifier, boolean consumable, boolean active, boolean smsSurvivor, boolean isSubscription)
	{
		if(skus == null)
		{
			skus = new String[count];
			productConsumable = new boolean[count];
			productEnabled = new boolean[count];
			productKeptOnSms = new boolean[count];
			productSubscription = new boolean[count];
			purchases = new Purchase[count];
			consumeFlags = new boolean[count];
		}
		skus[pos] = identifier;
		productConsumable[pos] = consumable;
		productEnabled[pos] = active;
		productKeptOnSms[pos] = smsSurvivor;
		productSubscription[pos] = isSubscription;
	}

	/**
	 * Clears the helper and the ready flags but keeps initRequested, so a later init(false) builds
	 * a new helper.
	 */
	public static void onDestroy()
	{
		if(iabHelper != null)
		{
			if(iabHelper.h != null)
				iabHelper.h.a();
			iabHelper.g = null;
			iabHelper.h = null;
			iabHelper.e = null;
			iabHelper.a = 2;
		}
		iabHelper = null;
		billingAvailable = false;
		billingReady = false;
	}
}
