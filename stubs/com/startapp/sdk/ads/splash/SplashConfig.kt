// Stand-in for the ad SDK's splash settings, which are not served here: the members that ThemeUi calls.
package com.startapp.sdk.ads.splash

class SplashConfig {
    enum class Theme { ASHEN_SKY }

    /**
     * Theme is ignored.
     */
    fun setTheme(theme: Theme): SplashConfig = this

    companion object {
        fun getDefaultSplashConfig() = SplashConfig()
    }
}
