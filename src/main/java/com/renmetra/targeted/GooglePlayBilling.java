/*
 * Bridges in-app billing between game messages and IabHelper, with all state held in static
 * fields. An init message sets up the helper with a public key joined from string pieces, queries
 * inventory for at most the first 20 SKUs, stores each SKU's details as JSON and posts the outcome
 * back through JniBridge; once billing is available, a later init message only re-queries. A
 * purchase message queries its one SKU: an owned item is consumed, otherwise the purchase flow is
 * launched, and each consumption posts a success message carrying the purchase's original JSON and
 * signature. The activity must forward its results to handleActivityResult for a launched purchase
 * flow to finish.
 */
package com.renmetra.targeted;

import android.content.Intent;
import android.util.Log;

import com.renmetra.shared.EasyToast;
import com.renmetra.shared.GameActivity;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.tapjoy.Tapjoy;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class GooglePlayBilling {
	private static final String TAG = "GooglePlayBilling";
	
	// GooglePlayBilling JNI Bridge Message OPR 常量
	private static final String OPR_GOOGLE_PLAY_BILLING_INIT = "google_iab_init";
	private static final String OPR_GOOGLE_PLAY_BILLING_PURCHASE = "google_iab_purchase";
	
	/**
	 * Passed to launchPurchaseFlow; handleActivityResult forwards whatever request code the
	 * activity receives to IabHelper.
	 */
	private static final int RC_REQUEST = 10001; // 请求标识
	
	// 单次查询 SKU 详情的最大数量
	private static final int SKU_LIST_MAX_LENGTH = 20;
	
	/**
	 * Created once by init, which does nothing while this is non-null.
	 */
	private static IabHelper iabHelper = null;
	/**
	 * SKUs from the latest init message, cut to the first 20 before querying so the init inventory
	 * listener only looks up queried SKUs.
	 */
	private static String[] skus = null;
	
	// 构造装有所有 SKU 的详细信息的 JSONObject
	private static JSONObject detailsOfAllSkus = new JSONObject();
	
	/**
	 * Set true only after an init inventory query succeeds and false on setup or query failure; it
	 * decides whether init re-queries and whether a purchase may start.
	 */
	private static boolean iabAvailable = false;
	/**
	 * Pending purchase, set in parse and copied then cleared by the purchase inventory listener,
	 * so a second purchase is refused only while that query is outstanding.
	 */
	private static String skuToPurchase = null;
	private static String extraData = null;
	
	/**
	 * Returns true for either billing operation, so the dispatcher stops there, and false for any
	 * other opr.
	 */
	public static boolean parse(JniBridgeParameter messageParameter) {
		final String opr = messageParameter.getStringForKey("opr");
		boolean result = false;
		if (opr.equals(OPR_GOOGLE_PLAY_BILLING_INIT)) {
			result = true;
			// 服务已经初始化，调用 queryInventoryAsync() 方法更新 SKU 详情信息
			if (iabAvailable) {
				skus = messageParameter.getStringArrayForKey("skus");
				if (GlobalVariables.debuggable) {
					Log.w(TAG, "skus.length: " + skus.length);
				}
				// Example: 25 SKUs give a query list of the first 20 and skus is replaced by that
				// 20-element array; 20 or fewer leave skus as received.
				List<String> skusInQueryRequest = new ArrayList<String>();
				int skuListLength = skus.length;
				if (skuListLength > SKU_LIST_MAX_LENGTH) {
					// 目前 Google Play Billing 最多支持20 个 SKU
					skuListLength = SKU_LIST_MAX_LENGTH;
				}
				for (int i = 0; i < skuListLength; i++) {
					skusInQueryRequest.add(skus[i]);
				}
				if (skus.length > SKU_LIST_MAX_LENGTH) {
					skus = skusInQueryRequest.toArray(new String[0]);
				}
				iabHelper.queryInventoryAsync(true, skusInQueryRequest,
						queryInventoryFinishedListenerInit);
			} else {
				// The key arrives as an array of pieces that are concatenated in array order.
				final String[] publicKey = messageParameter
						.getStringArrayForKey("publicKey");
				skus = messageParameter.getStringArrayForKey("skus");
				if (GlobalVariables.debuggable) {
					Log.w(TAG, "publicKey.length: " + publicKey.length);
					Log.w(TAG, "skus.length: " + skus.length);
				}
				// String[] 转成 String
				String realPublicKey = "";
				for (String publicKeySubString : publicKey) {
					realPublicKey += publicKeySubString;
				}
				
				// 初始化服务
				init(realPublicKey);
			}
		} else if (opr.equals(OPR_GOOGLE_PLAY_BILLING_PURCHASE)) {
			result = true;
			final String sku = messageParameter.getStringForKey("sku");
			final String extraDataInMessage = messageParameter
					.getStringForKey("extraData");
			// The refusal message names the new SKU and leaves the pending purchase untouched.
			if (skuToPurchase != null) {
				postPurchaseFailedResultMessage(sku,
						"Another order is being processed.");
				EasyToast.show("Another order is being processed.");
			} else if (iabAvailable) {
				// Stored before the query because its listener reads these fields instead of
				// taking parameters.
				skuToPurchase = sku;
				extraData = extraDataInMessage;
				// 查询库存，启动购买流程
				final String[] skuArray = { sku };
				iabHelper.queryInventoryAsync(true, Arrays.asList(skuArray),
						queryInventoryFinishedListenerPurchase);
			} else {
				postPurchaseFailedResultMessage(sku,
						"Google Play billing must be initialized first.");
				EasyToast.show("Google Play billing must be initialized first.");
				skuToPurchase = null;
				extraData = null;
			}			
		}
		return result;
	}

	/**
	 * Returns true only when a helper exists and reports the result as handled; any exception is
	 * logged and yields false.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		try {
			if (iabHelper != null) {
				Log.w(TAG, "iabHelper.handleActivityResult");
				result = iabHelper.handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * With no current activity nothing is created and no init result is posted.
	 */
	private static void init(String publicKey) {			
		GameActivity gameActivity = GlobalVariables.currentGameActivity;
		if (iabHelper == null && gameActivity != null) {
			if(GlobalVariables.debuggable){
				Log.w(TAG, "publicKey: " + publicKey);
			}
			// 实例化 Google Play 计费帮助类，传入公钥
			iabHelper = new IabHelper(gameActivity, publicKey);
			// 开启调试日志。发行版本应该关闭它
			iabHelper.enableDebugLogging(GlobalVariables.debuggable, TAG);
			// 开始设置。这个过程是异步进行的，需要一段时间来完成。需要注册监听器
			iabHelper.startSetup(onIabSetupFinishedListener);
		}
	}

	private static void postInitSuccessResultMessage() {
		JniBridgeParameter messageParameter = new JniBridgeParameter();
		messageParameter.setValueForKey("opr",
				"on_google_iab_init_finished");
		messageParameter.setValueForKey("isSuccess", true);
		messageParameter.setValueForKey("skuDetails", detailsOfAllSkus);
		JniBridge.postGlMessage(messageParameter);
	}
	
	/**
	 * The message key is sent only when a message is given.
	 */
	private static void postInitFailedResultMessage(String message) {
		JniBridgeParameter messageParameter = new JniBridgeParameter();
		messageParameter.setValueForKey("opr",
				"on_google_iab_init_finished");
		messageParameter.setValueForKey("isSuccess", false);
		if (message != null) {
			messageParameter.setValueForKey("message", message);
		}
		JniBridge.postGlMessage(messageParameter);
	}
	
	private static void postPurchaseSuccessResultMessage(String sku, String originalJson, String signature) {
		JniBridgeParameter messageParameter = new JniBridgeParameter();
		messageParameter.setValueForKey("opr",
				"on_google_iab_purchase_finished");
		messageParameter.setValueForKey("sku", sku);
		messageParameter.setValueForKey("isSuccess", true);
		messageParameter.setValueForKey("originalJson", originalJson);
		messageParameter.setValueForKey("signature", signature);
		JniBridge.postGlMessage(messageParameter);
	}
	
	private static void postPurchaseFailedResultMessage(String sku, String message) {
		JniBridgeParameter messageParameter = new JniBridgeParameter();
		messageParameter.setValueForKey("opr",
				"on_google_iab_purchase_finished");
		messageParameter.setValueForKey("sku", sku);
		messageParameter.setValueForKey("isSuccess", false);
		if (message != null) {
			messageParameter.setValueForKey("message", message);
		}
		JniBridge.postGlMessage(messageParameter);
	}

	// 只检查 purchase 不为空，不校验开发者有效载荷
	private static boolean verifyDeveloperPayload(Purchase purchase) {
		// Any non-null purchase passes, so every owned purchase found goes on to consumption.
		boolean result = false;
		if (purchase != null) {
			if (GlobalVariables.debuggable) {
				Log.e(TAG, "purchase.getDeveloperPayload(): " + purchase.getDeveloperPayload());
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * On success, queues the first inventory query on the UI thread with the same 20-SKU cut as
	 * parse; on failure, billing stays unavailable and a failed init result is posted.
	 */
	private static final IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			// 设置已经完成，现在可以查询库存
			if (result.isSuccess()) {
				Log.d(TAG, "初始化成功。");
				GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<String> skusInQueryRequest = new ArrayList<String>();
						int skuListLength = skus.length;
						if (skuListLength > SKU_LIST_MAX_LENGTH) {
							// 目前 Google Play Billing 最多支持20 个 SKU
							skuListLength = SKU_LIST_MAX_LENGTH;
						}
						for (int i = 0; i < skuListLength; i++) {
							skusInQueryRequest.add(skus[i]);
						}
						if (skus.length > SKU_LIST_MAX_LENGTH) {
							skus = skusInQueryRequest.toArray(new String[0]);
						}
						
						iabHelper.queryInventoryAsync(true, skusInQueryRequest,
								queryInventoryFinishedListenerInit);
					} // End of run()
				});
			} else {
				Log.e(TAG, "初始化失败。");
				iabAvailable = false;
				postInitFailedResultMessage(result.getMessage());
				EasyToast.show(result.getMessage());
			}
		}
	};
	
	// 初始化时请求查询商店库存，监听器引用
	private static final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListenerInit = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				Log.e(TAG, "查询库存失败。");
				iabAvailable = false;
				postInitFailedResultMessage(result.getMessage());
				EasyToast.show(result.getMessage());
			} else {
				Log.d(TAG, "查询库存成功。");

				// Any exception while reading or parsing one SKU's details is logged and only that
				// SKU is left out of the map.
				for (String sku : skus) {
					try {
						SkuDetails skuDetails = inventory.getSkuDetails(sku);
						String skuDetailsInfo = skuDetails.toString();
						detailsOfAllSkus.put(sku, new JSONObject(
								skuDetailsInfo));
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
				
				// Success is posted before owned items are consumed, so it goes out regardless of
				// how those consumptions end.
				iabAvailable = true;
				postInitSuccessResultMessage();
				
				/*
				 * 检测库存中的商品，消耗掉所有商品，以便产生更多。如果已有消耗品，则异步消耗。
				 */
				for (String sku : skus) {
					// Each owned purchase is consumed and the consume listener then posts a
					// purchase success for it, so items left unconsumed earlier reach the game at
					// init.
					final Purchase purchase = inventory.getPurchase(sku);
					if (purchase != null
							&& verifyDeveloperPayload(purchase)) {
						GlobalVariables.currentGameActivity
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											iabHelper.consumeAsync(
													purchase,
													onConsumeFinishedListener);
										} catch (Exception e) {
											Log.e(TAG, e.getMessage());
										}
									} // End of run()
								});
					}
				}
			}
		}
	};
	
	// 购买时请求查询商店库存，监听器引用
	private static final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListenerPurchase = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Locals keep this purchase's SKU and extra data for the queued runnables after the
			// shared fields are cleared.
			final String sku = skuToPurchase;
			final String extraDataOfCurrentProduct = extraData;
			skuToPurchase = null;
			extraData = null;
			if (result.isFailure()) {
				Log.e(TAG, "查询库存失败。");
				postPurchaseFailedResultMessage(sku, result.getMessage());
				EasyToast.show(result.getMessage());
			} else {
				Log.d(TAG, "查询库存成功。");

				final Purchase purchase = inventory.getPurchase(sku);
				// Not owned: launches the purchase flow with RC_REQUEST and the extra data as the
				// last argument; an exception there is posted as a failure for this SKU.
				if (purchase == null) {
					Log.d(TAG, "没有库存。");
					GlobalVariables.currentGameActivity
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										iabHelper.launchPurchaseFlow(
												GlobalVariables.currentGameActivity,
												sku, RC_REQUEST,
												onIabPurchaseFinishedListener,
												extraDataOfCurrentProduct);
									} catch (Exception e) {
										String err = e.getMessage();
										Log.e(TAG, err);
										postPurchaseFailedResultMessage(sku, err);
										EasyToast.show(err);
									}
								} // End of run()
							});
				} else if (verifyDeveloperPayload(purchase)) {
					Log.e(TAG, "有库存。");
					GlobalVariables.currentGameActivity
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										iabHelper.consumeAsync(
												purchase,
												onConsumeFinishedListener);
									} catch (Exception e) {
										Log.e(TAG, e.getMessage());
									}
								} // End of run()
							});
				} else {
					Log.e(TAG, "有假库存。");
				}
			} // End of if-else
		}
	};
	
	// 购买完成
	private static final IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// When no purchase comes back, the SKU is null and failure messages carry no SKU.
			final String sku = purchase != null ? purchase.getSku() : null;
			final Purchase currentPurchase = purchase;
			if (result.isFailure()) {
				Log.e(TAG, "购买失败。");
				postPurchaseFailedResultMessage(sku, result.getMessage());
				EasyToast.show(result.getMessage());
			} else if (currentPurchase == null) {
				Log.e(TAG, "购买失败。");
				postPurchaseFailedResultMessage(sku, result.getMessage());
				EasyToast.show(result.getMessage());
			} else if (verifyDeveloperPayload(currentPurchase)) {
				Log.d(TAG, "购买成功。");

				GlobalVariables.currentGameActivity
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 报告购买付费
								// 记录一个付费事件如下：
								TDGAVirtualCurrency.onChargeRequest(
										currentPurchase.getOrderId(),
										currentPurchase.getSku(), 0.0, "CNY",
										0.0, "");

								// 消耗已购买的商品
								iabHelper.consumeAsync(currentPurchase,
										onConsumeFinishedListener);
							} // End of run()
						});
			} // End of if-else-if
		}
	};

	// 消耗完成
	private static final IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Success posts the purchase result, then tracks it with Tapjoy using the stored SKU
			// details, skipped with a log if that lookup fails, then reports the charge to
			// TalkingData by order id; failure posts a failed result for the SKU.
			final String sku = purchase.getSku();
			if (result.isSuccess()) {
				Log.d(TAG, "消费成功。");
				postPurchaseSuccessResultMessage(sku, purchase.getOriginalJson(), purchase.getSignature());
				
				// 使用 Tapjoy 追踪购买
				try {
					String skuDetails = detailsOfAllSkus.getJSONObject(sku).toString();
					Tapjoy.trackPurchase(skuDetails, purchase.getOriginalJson(), purchase.getSignature(), null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
				
				// 报告购买付费
				TDGAVirtualCurrency.onChargeSuccess(purchase.getOrderId());
			} else {
				Log.e(TAG, "消费失败。");
				postPurchaseFailedResultMessage(sku, result.getMessage());
				EasyToast.show(result.getMessage());
			}
		}
	};	

}
