/*
 * Stand-in for the Facebook SDK's LoggingBehavior, which cannot be had here.
 */
package com.facebook;

public enum LoggingBehavior {
	APP_EVENTS,
	CACHE,
	DEVELOPER_ERRORS,
	GRAPH_API_DEBUG_INFO,
	GRAPH_API_DEBUG_WARNING,
	INCLUDE_ACCESS_TOKENS,
	INCLUDE_RAW_RESPONSES,
	REQUESTS,
}
