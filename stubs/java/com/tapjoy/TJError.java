/*
 * Stand-in for the Tapjoy SDK's TJError (a failed content request), which cannot be had here.
 */
package com.tapjoy;

public class TJError {
}
