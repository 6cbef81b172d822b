package seashore.road.themes

import android.app.Activity
import android.os.Bundle
import com.galrenia.themes.ThemeUi

class ActivityMain : Activity() {
    internal lateinit var themeUi: ThemeUi

    override fun onCreate(savedInstanceState: Bundle?) {
        // The lateinit themeUi is assigned before super.onCreate, so any access during that call
        // finds it initialized instead of throwing.
        themeUi = ThemeUi(this)
        super.onCreate(savedInstanceState)
        themeUi.start(savedInstanceState)
    }

    override fun onBackPressed() {
        // When canGoBack returns false, the press is ignored and the activity stays open.
        if (themeUi.canGoBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        themeUi.stop()
        super.onDestroy()
    }
}
