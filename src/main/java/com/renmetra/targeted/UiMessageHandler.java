/*
 * Passes each game message to a fixed chain of parsers joined by short-circuit ||, so the first
 * parser returning true stops the chain.
 */
package com.renmetra.targeted;

import android.util.Log;

import com.renmetra.shared.FacebookPageBridge;
import com.renmetra.shared.FinishGameActivityMessageParser;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.LocalNotificationSetter;
import com.renmetra.shared.ShowWebViewMessageParser;

public class UiMessageHandler {
	private static final String TAG = "UiMessageHandler";
	
	// 依次交给各解析器处理，直到有一个解析器处理了该消息
	public static void handle(JniBridgeParameter messageParameter) {
		boolean result = FinishGameActivityMessageParser.parse(messageParameter)
				|| ShowWebViewMessageParser.parse(messageParameter)
				|| LocalNotificationSetter.parse(messageParameter)
				|| Analytics.parse(messageParameter)
				|| TapjoyBridge.parse(messageParameter)
				|| FacebookPageBridge.parse(messageParameter)
				|| GooglePlayBilling.parse(messageParameter)
				|| Facebook.parse(messageParameter);
		// The result is only logged; a message no parser claims is otherwise ignored.
		Log.w(TAG, "handle parsingResult: " + result);
	}

}
