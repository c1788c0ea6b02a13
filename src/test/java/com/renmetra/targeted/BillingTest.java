/*
 * Drives the billing messages of UiMessageHandler through one running game screen and checks what
 * reaches the game, the toasts and the billing and analytics log tags. Each request goes in as the
 * JSON a JniBridgeParameter carries. Each answer is read back by GameAnswers from the lines logged
 * under the tag "Game", counted per opr. The steps share the billing helper's store state of paid
 * SKUs and owned purchases for the whole test, so their order matters.
 */
package com.renmetra.targeted;

import static com.renmetra.targeted.UiMessagesTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.renmetra.shared.GameActivity;
import com.renmetra.shared.JniBridgeParameter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String PURCHASE_FINISHED = "on_google_iab_purchase_finished";

	private static void handle(String json) {
		UiMessageHandler.handle(new JniBridgeParameter(json));
	}

	private static void purchase(String sku) {
		// The extraData "order-<sku>" comes back later as the purchase's developerPayload, which
		// the paid step checks.
		handle("{\"opr\":\"google_iab_purchase\",\"sku\":\"" + sku + "\",\"extraData\":\"order-" + sku + "\"}");
	}

	@Test
	public void billingInitialisesBuysAndRefusesWithTheAnswersTheGameReceives() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();

		// Before any init the request is refused, and the same text reaches both the game's answer
		// and a toast.
		purchase("gems");
		JSONObject answer = GameAnswers.await(PURCHASE_FINISHED, 1);
		assertFalse(answer.getBoolean("isSuccess"));
		assertEquals("Google Play billing must be initialized first.", answer.getString("message"));
		assertEquals("Google Play billing must be initialized first.", ShadowToast.getTextOfLatestToast());

		// Init: the key's parts joined, SKU details for each SKU, a leftover purchase consumed.
		IabHelper.addOwnedPurchase("leftover");
		// publicKey is an array of parts, and the helper is built with them concatenated, so
		// ["AB","CD"] gives "ABCD".
		handle("{\"opr\":\"google_iab_init\",\"publicKey\":[\"AB\",\"CD\"],\"skus\":[\"gems\",\"leftover\"]}");
		answer = GameAnswers.await("on_google_iab_init_finished", 1);
		assertEquals(1, count("IabHelper", "new IabHelper: ABCD"));
		assertTrue(answer.getBoolean("isSuccess"));
		assertEquals("gems", answer.getJSONObject("skuDetails").getJSONObject("gems").getString("productId"));
		assertEquals("leftover", answer.getJSONObject("skuDetails").getJSONObject("leftover").getString("productId"));
		// The leftover purchase, owned before init, is consumed during init and reported as the
		// second purchase answer, though the game never asked to buy it.
		answer = GameAnswers.await(PURCHASE_FINISHED, 2);
		assertEquals("leftover", answer.getString("sku"));
		assertTrue(answer.getBoolean("isSuccess"));

		// A second init queries again, for 20 SKUs at most.
		StringBuilder skus = new StringBuilder("\"s0\"");
		// Builds 21 ids, s0 to s20. The query logged below lists only s0 to s19, so SKUs past the
		// twentieth are not queried.
		for (int i = 1; i < 21; i++) {
			skus.append(",\"s").append(i).append('"');
		}
		handle("{\"opr\":\"google_iab_init\",\"skus\":[" + skus + "]}");
		GameAnswers.await("on_google_iab_init_finished", 2);
		// The count is 1 because the first init's query listed only gems and leftover, and the log
		// has not been cleared since.
		assertEquals(1, count("IabHelper", "queryInventoryAsync: true, [s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19]"));

		// Unpaid, and a second order while the first is in progress.
		purchase("gems");
		purchase("gems");
		// The second request is refused at once, so its answer is third, ahead of the first
		// request's unpaid failure, which is fourth.
		answer = GameAnswers.await(PURCHASE_FINISHED, 3);
		assertEquals("Another order is being processed.", answer.getString("message"));
		answer = GameAnswers.await(PURCHASE_FINISHED, 4);
		assertFalse(answer.getBoolean("isSuccess"));
		assertEquals("Purchase not paid: no payment was made for gems.", answer.getString("message"));

		// Paid: recorded, consumed, then reported to the game, Tapjoy and TalkingData.
		ShadowLog.clear();
		IabHelper.payNextPurchase("gems");
		purchase("gems");
		answer = GameAnswers.await(PURCHASE_FINISHED, 1);
		assertTrue(answer.getBoolean("isSuccess"));
		JSONObject purchase = new JSONObject(answer.getString("originalJson"));
		assertEquals("order-gems", purchase.getString("developerPayload"));
		String orderId = purchase.getString("orderId");
		assertFalse(answer.getString("signature").isEmpty());
		// The charge request carries the order id, the SKU, zeros for the amounts and CNY, and
		// ends with an empty field.
		assertEquals(1, count("TalkingData", "onChargeRequest: " + orderId + ", gems, 0.0, CNY, 0.0, "));
		assertEquals(1, count("IabHelper", "consumeAsync: gems, " + orderId));
		// Tapjoy gets the SKU details JSON built at init, the purchase's original JSON and its
		// signature, and null.
		assertEquals(1, count("Tapjoy", "trackPurchase: {\"productId\":\"gems\",\"type\":\"inapp\"}, " + answer.getString("originalJson") + ", " + answer.getString("signature") + ", null"));
		assertEquals(1, count("TalkingData", "onChargeSuccess: " + orderId));

		// An owned, unconsumed SKU is consumed instead of bought again.
		IabHelper.addOwnedPurchase("gems");
		purchase("gems");
		answer = GameAnswers.await(PURCHASE_FINISHED, 2);
		assertTrue(answer.getBoolean("isSuccess"));
		// Since the clear, the only launchPurchaseFlow logged is the paid one from the step above.
		// The owned gems purchase is consumed without a new flow.
		assertEquals(1, ShadowLog.getLogsForTag("IabHelper").stream().filter(item -> item.msg.startsWith("launchPurchaseFlow")).count());
	}
}
