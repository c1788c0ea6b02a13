/*
 * Stand-in for the Tapjoy SDK's TJActionRequest (a purchase or reward request from content), which
 * cannot be had here.
 */
package com.tapjoy;

public interface TJActionRequest {
}
