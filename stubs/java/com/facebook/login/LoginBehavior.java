/*
 * Stand-in for the Facebook SDK's LoginBehavior, which cannot be had here.
 */
package com.facebook.login;

public enum LoginBehavior {
	NATIVE_WITH_FALLBACK,
}
