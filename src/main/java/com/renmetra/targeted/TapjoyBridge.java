/*
 * Shows and preloads Tapjoy placement content on request from game messages. A show request marks
 * the placement name and requests content, showing it at once when already ready; the listener
 * shows any marked placement when its content becomes ready and unmarks it once shown, so a show
 * requested before content arrives still appears. Preloaded placements that were never marked are
 * not shown by the listener.
 */
package com.renmetra.targeted;

import android.util.Log;

import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridgeParameter;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.HashMap;
import java.util.HashSet;

// 每个广告位只创建一次 TJPlacement 对象并缓存在 HashMap 中复用，
// HashSet 记录内容就绪后需要显示的广告位
public final class TapjoyBridge {
	private static final String TAG = "TapjoyBridge";
	
	// Tapjoy JNI Bridge Message OPR 常量
	private static final String OPR_TAPJOY_SHOW_CONTENT = "tapjoy_show_content";
	private static final String OPR_TAPJOY_PRELOAD_CONTENT = "tapjoy_preload_content";
	
	private static HashMap<String, TJPlacement> tjPlacements = new HashMap<String, TJPlacement>();
	
	private static HashSet<String> tjPlacementShowStatus = new HashSet<String>();
		
	/**
	 * Returns true for either Tapjoy operation even when the placement is empty; a missing opr
	 * defaults to an empty string and matches neither.
	 */
	public static boolean parse(JniBridgeParameter messageParameter) {
		final String opr = messageParameter.getStringForKey("opr", "");
		boolean result = false;
		if(opr.equals(OPR_TAPJOY_PRELOAD_CONTENT)) {
			result = true;
			final String placement = messageParameter.getStringForKey("placement");
			if(placement != null && ! placement.equals("")) {
				preloadContent(placement);
			} else {
				Log.e(TAG, "Placement is empty.");
			}
		} else if(opr.equals(OPR_TAPJOY_SHOW_CONTENT)) {
			result = true;
			final String placement = messageParameter.getStringForKey("placement");
			if(placement != null && ! placement.equals("")) {
				showContent(placement);
			} else {
				Log.e(TAG, "Placement is empty.");
			}
		}
		return result;
	}
	
	/**
	 * Relies on checkPlacement to create the cached placement first when an activity is present.
	 */
	private static void preloadContent(String placement) {
		checkPlacement(placement, false);
		final TJPlacement tjPlacement = tjPlacements.get(placement);
		if(! tjPlacement.isContentReady()) {
			tjPlacement.requestContent();
		}
	}
	
	/**
	 * The placement is marked before any request, so content arriving later is shown by
	 * onContentReady.
	 */
	private static void showContent(String placement) {
		checkPlacement(placement, true);
		final TJPlacement tjPlacement = tjPlacements.get(placement);
		tjPlacement.requestContent();
		if(tjPlacement.isContentReady()) {
			tjPlacement.showContent();
		} else {
			tjPlacement.requestContent();
		}
	}
	
	/**
	 * Each name gets one TJPlacement and one listener; later calls reuse the cached object and
	 * only update the show mark.
	 */
	private static void checkPlacement(String placement, boolean show) {
		if(show && ! tjPlacementShowStatus.contains(placement)) {
			tjPlacementShowStatus.add(placement);
		}
		if(GlobalVariables.currentGameActivity != null && ! tjPlacements.containsKey(placement)) {
			TJPlacement tjPlacement = new TJPlacement(GlobalVariables.currentGameActivity, placement, new TJPlacementListener() {

				@Override
				public void onContentDismiss(TJPlacement placement) {
					Log.e(TAG, placement.getName() + " onContentDismiss");
				}

				@Override
				public void onContentReady(TJPlacement placement) {
					Log.w(TAG, placement.getName() + " onContentReady");
					if(tjPlacementShowStatus.contains(placement.getName())) {
						placement.showContent();
					}
				}

				@Override
				public void onContentShow(TJPlacement placement) {
					Log.w(TAG, placement.getName() + " onContentShow");
					// Unmarking after display means a later preload of this placement does not
					// show it automatically.
					if(tjPlacementShowStatus.contains(placement.getName())) {
						tjPlacementShowStatus.remove(placement.getName());						
					}
				}

				@Override
				public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
					Log.w(TAG, placement.getName() + " onPurchaseRequest");
				}

				@Override
				public void onRequestFailure(TJPlacement placement,
						TJError error) {
					Log.e(TAG, placement.getName() + " onRequestFailure");
				}

				@Override
				public void onRequestSuccess(TJPlacement placement) {
					Log.w(TAG, placement.getName() + " onRequestSuccess");
				}

				@Override
				public void onRewardRequest(TJPlacement placement,
						TJActionRequest request, String itemId, int quantity) {
					Log.w(TAG, placement.getName() + " onRewardRequest");
				}
				
			});
			tjPlacements.put(placement, tjPlacement);
		}
	}

}
