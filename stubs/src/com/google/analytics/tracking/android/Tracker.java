/* Plain stand-in for Google Analytics v3, an outside service not rebuilt here. */
package com.google.analytics.tracking.android;

public class Tracker {
}
