// Stand-in for the ad SDK, which is not served here: the members that ThemeUi calls. It shows no ad;
// onBackPressed counts its calls.
package com.startapp.sdk.adsbase

import android.app.Activity
import android.os.Bundle
import com.startapp.sdk.ads.splash.SplashConfig

object StartAppAd {
    fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {}

    /**
     * Never reset between tests.
     */
    var backPressed = 0

    fun onBackPressed(activity: Activity) {
        backPressed++
    }
}
