/*
 * Runs a background loop that hands messages posted from any thread to the current GameActivity,
 * on either its UI thread or its GL thread. Posting stores a message in a map under that queue's
 * running total and raises the total. The loop compares a handled count with the total and, for
 * each gap, schedules a runnable carrying the next key. UI messages come first: while one is
 * pending the loop dispatches it, waits 50 ms and starts over. Only when none is pending does it
 * drain every pending GL message, 50 ms apart. Messages posted while no activity is set stay in
 * the maps until one appears.
 */
package com.renmetra.shared;

import android.util.Log;

import com.renmetra.targeted.UiMessageHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Polling thread that hands queued messages to the UI thread and the GL thread through two queues
 * that keep each message under its running count until it is handled.
 */
public class JniBridgeThread extends Thread {
	/**
	 * This is only the initial capacity of each map; nothing caps how many messages can wait.
	 */
	private final static int MESSAGE_QUEUE_LENGTH = 32;
	
	private static volatile int uiTotalMessageCount = 0;
	/**
	 * Written only by the polling thread, which uses it as the key of the next message to
	 * dispatch. For example, after posts 0, 1 and 2 and one dispatch it is 1.
	 */
	private static int uiHandledMessageCount = 0;
	private static Map<Integer, JniBridgeParameter> uiQueue = new ConcurrentHashMap<Integer, JniBridgeParameter>(MESSAGE_QUEUE_LENGTH);
	
	private static volatile int glTotalMessageCount = 0;
	private static int glHandledMessageCount = 0;
	private static Map<Integer, JniBridgeParameter> glQueue = new ConcurrentHashMap<Integer, JniBridgeParameter>(MESSAGE_QUEUE_LENGTH);
	
	public JniBridgeThread() {
	}
	
	/**
	 * Synchronized so two posters never store under the same key or skip one.
	 */
	public static synchronized void postUiMessage(JniBridgeParameter messageParameter) {
		// The key is the running count, which is raised only once the message is in place.
		uiQueue.put(uiTotalMessageCount, messageParameter);
		uiTotalMessageCount++;
	}
	
	/**
	 * Same scheme as the UI queue, keyed by glTotalMessageCount.
	 */
	public static synchronized void postGlMessage(JniBridgeParameter messageParameter) {
		glQueue.put(glTotalMessageCount, messageParameter);
		glTotalMessageCount++;
	}
	
	@Override
	public void run() {
		Log.w(toString(), "JniBridgeThread run");
		
		try {
			// The first dispatch waits five seconds after the thread starts; messages posted
			// meanwhile just accumulate.
			Thread.sleep(5000);
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		for (;;) {
			if (GlobalVariables.currentGameActivity != null && uiHandledMessageCount < uiTotalMessageCount) {
				try {
					if (GlobalVariables.debuggable) {
						Log.e(toString(), "uiHandledMessageCount / uiTotalMessageCount: " + (uiHandledMessageCount + 1) + " / " + uiTotalMessageCount);
					}
					
					// The runnable carries only the message's count. It takes the message out when
					// it runs on the UI thread, not at posting time.
					GlobalVariables.currentGameActivity.runOnUiThread(new JniBridgeUiRunnable(uiHandledMessageCount++));
					
					// The 50 ms gap paces UI dispatches. continue skips the GL branch and the 15
					// ms idle sleep, so a backlog of UI messages is sent first.
					Thread.sleep(50);
					continue;
				}
				catch (Exception ex) {
					Log.e(toString(), ex.getMessage());
					continue;
				}
			}
			else {
				// Drains every GL message pending at that moment, including any posted while
				// draining, before the UI queue is checked again.
				while (GlobalVariables.currentGameActivity != null && glHandledMessageCount < glTotalMessageCount) {
					try {
						GameActivity cocos2dxActivity = GlobalVariables.currentGameActivity;
						
						if (cocos2dxActivity != null) {
							if (GlobalVariables.debuggable) {
								Log.e(toString(), "glHandledMessageCount / glTotalMessageCount: " + glHandledMessageCount + " / " + glTotalMessageCount);
							}
							
							// The key is taken and the handled count raised in one expression, so
							// each key is dispatched once.
							cocos2dxActivity.runOnGLThread(new JniBridgeGlRunnable(glHandledMessageCount++));
						
							Thread.sleep(50);
						}
					}
					catch (Exception ex) {
						Log.e(toString(), ex.getMessage());
					}
				}
			}
			
			// Idle pause once both queues are caught up or no activity is set.
			try {
				Thread.sleep(15);
			}
			catch (Exception ex) {
				Log.e(toString(), ex.getMessage());
			}
		}
	}
	
	/**
	 * Bound to one key; the message is looked up only when the runnable runs.
	 */
	private class JniBridgeUiRunnable implements Runnable {
		private int m_indexInQueue = -1;
		
		public JniBridgeUiRunnable(int indexInQueue) {
			m_indexInQueue = indexInQueue;
		}
		
		public void run() {
			if (GlobalVariables.debuggable) {
				Log.e(toString(), "JniBridgeUiRunnable m_indexInQueue: " + m_indexInQueue);
			}
			
			if (GlobalVariables.currentGameActivity != null) {
				try {
					// Removing frees the map entry, so each message is taken out at most once.
					UiMessageHandler.handle(uiQueue.remove(m_indexInQueue));
				}
				catch (Exception ex) {
					Log.e(toString(), ex.getMessage());
				}
			}
		}
	}
	
	private class JniBridgeGlRunnable implements Runnable {
		private int m_indexInQueue = -1;
		
		public JniBridgeGlRunnable(int indexInQueue) {
			m_indexInQueue = indexInQueue;
		}
		
		public void run() {
			if (GlobalVariables.debuggable) {
				Log.e(toString(), "JniBridgeGlRunnable m_indexInQueue: " + m_indexInQueue);
			}
			
			if (GlobalVariables.currentGameActivity != null) {
				try {
					Cocos2dxActivity cocos2dxActivity = GlobalVariables.currentGameActivity;
					
					if (cocos2dxActivity != null)
					{
						// remove returns null for an absent key, and the resulting exception is
						// caught and logged. The native side receives the message as JSON text.
						JniBridge.handleGlMessage(glQueue.remove(m_indexInQueue).getJsonString());
					}
				}
				catch (Exception ex) {
					Log.e(toString(), ex.getMessage());
				}
			}
		}
	}
}
