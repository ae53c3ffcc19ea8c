/*
 * Offers a report method that takes its arguments and does nothing.
 */
package com.zero.tan.utils;

public final class StubUtil {
	public static void report(String source, String placementId, String event, String adType) {}
}
