// Stand-in for the ad service library the app was built on: only names the network that request extras
// are meant for.
package com.google.ads.mediation.admob;

/**
 * Empty here, unlike the SDK's adapter class.
 */
public final class AdMobAdapter {
}
