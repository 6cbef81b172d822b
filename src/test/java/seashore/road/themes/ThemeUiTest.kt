/*
 * Drives the main screen under Robolectric. Each test launches ActivityMain against a local HTTP
 * server from ThemeApiServer that answers the theme API. Tests work views, dialogs, popup menus
 * and network state through shadows, then check text, started intents and the app's preference
 * keys. setUp restarts the server and resets the static state in ApiHelper and ModelAdapter.
 * launchApp and awaitLoad run the main looper until the load's callback has run.
 */
package seashore.road.themes

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galrenia.themes.ApiHelper
import com.galrenia.themes.ModelAdapter
import com.galrenia.themes.R
import com.galrenia.themes.hasInternetConnection
import com.startapp.sdk.adsbase.StartAppAd
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPopupMenu
import themeapi.ThemeApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeUiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests seed and read the app's timestamps and counter here (appt, showt, ratedt, ratec),
     * so this file name must match the one the app writes.
     */
    private val prefs = app.getSharedPreferences("app_local_settings", Context.MODE_PRIVATE)
    /**
     * This is reassigned when a test restarts the server, so tearDown stops whichever server is
     * live.
     */
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = ThemeApiServer.start(app.getString(R.string.api_url))
        // Both values are static and would otherwise carry over from one test to the next.
        ApiHelper.META_PACK = null
        ModelAdapter.setSelectedIndex(0)
    }

    @After
    fun tearDown() = server.stop(0)

    private fun ActivityMain.list() = findViewById<RecyclerView>(R.id.main_list)
    private fun ActivityMain.click(id: Int) = findViewById<View>(id).performClick()
    private fun ActivityMain.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun started() = shadowOf(app).nextStartedActivity
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    /**
     * Dialog buttons deliver their click through a Handler message, so the main looper is idled
     * before anything is asserted.
     */
    private fun clickPositive() = dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Returns the drawable resource id an ImageView was given, e.g. R.drawable.screenshot_3.
     */
    private fun shot(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    /**
     * Gives the active network only the given transport, or null capabilities when transport is
     * null.
     */
    private fun network(transport: Int?) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, transport?.let {
            ShadowNetworkCapabilities.newInstance().also { capabilities -> shadowOf(capabilities).addTransportType(it) }
        })
    }

    @Test
    fun startLoadsMetaThemesAndApplyButton() {
        val activity = launchApp()
        // The expected string is the app's formatting of the rating and download count in the
        // served JSON.
        assertEquals("Rating 4.6 · 125000 downloads", activity.text(R.id.txt_meta))
        // One header plus four sister themes.
        assertEquals(5, activity.list().adapter!!.itemCount)
        assertEquals(R.drawable.screenshot_1, shot(activity.list().getChildAt(0)))
        // Child 2 is list entry 1, because the header takes position 0.
        assertEquals("Forest Mist", (activity.list().getChildAt(2) as TextView).text)
        assertEquals(app.getString(R.string.button_apply_ad), activity.text(R.id.button_apply))
        // Installing the package named by the API's pack field switches the label from
        // button_apply_ad to button_apply on the next launch.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.launcher" })
        assertEquals(app.getString(R.string.button_apply), launchApp().text(R.id.button_apply))
    }

    @Test
    fun loadFailureKeepsHeaderAndApplyOffersErrorOrReload() {
        // With no server the load fails, so the list keeps only its header (count 1), still
        // showing the first shot.
        server.stop(0)
        val activity = launchApp()
        assertEquals(1, activity.list().adapter!!.itemCount)
        assertEquals(R.drawable.screenshot_1, shot(activity.list().getChildAt(0)))
        // The failure dialog's wording depends on hasInternetConnection: Wi-Fi gives one message,
        // no network gives the other.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        activity.click(R.id.button_apply)
        assertTrue(shadowOf(dialog()).message.startsWith("We can't locate"))
        network(null)
        activity.click(R.id.button_apply)
        assertTrue(shadowOf(dialog()).message.startsWith("We're unable to find"))
        // A fresh server on the same port lets the dialog's positive button reload, and awaitLoad
        // waits for the list to fill.
        server = ThemeApiServer.start(app.getString(R.string.api_url))
        clickPositive()
        awaitLoad(activity)
        assertEquals(5, activity.list().adapter!!.itemCount)
    }

    @Test
    fun previewOpensAtShotAndClosesOnTapOrBack() {
        val activity = launchApp()
        val pager = activity.findViewById<ViewPager2>(R.id.pager2)
        activity.list().getChildAt(0).performClick()
        assertEquals(View.VISIBLE, pager.visibility)
        // The pager jumps without a smooth scroll, then the looper is idled so page 2 is laid out
        // before its holder is looked up.
        pager.setCurrentItem(2, false)
        idle()
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(View.GONE, pager.visibility)
        assertEquals(R.drawable.screenshot_3, shot(activity.list().getChildAt(0)))
        activity.list().getChildAt(0).performClick()
        // Reopening from the header starts at the saved index 2.
        assertEquals(2, pager.currentItem)
        pager.setCurrentItem(1, false)
        // Back closes the preview and keeps the page shown (index 1, screenshot_2) instead of
        // finishing the activity.
        activity.onBackPressed()
        idle()
        assertEquals(View.GONE, pager.visibility)
        assertFalse(activity.isFinishing)
        assertEquals(R.drawable.screenshot_2, shot(activity.list().getChildAt(0)))
        // StartAppAd here counts onBackPressed calls, so a positive count shows some back presses
        // were handed to it.
        repeat(100) { activity.list().getChildAt(0).performClick(); activity.onBackPressed() }
        assertTrue(StartAppAd.backPressed > 0)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuUninstallsOrOpensPrivacyPolicy() {
        val activity = launchApp()
        val expected = listOf(
            Intent(Intent.ACTION_DELETE, Uri.parse("package:seashore.road.themes")),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy/"))
        )
        // Each index doubles as the menu item id: 0 uninstalls this package, 1 opens the privacy
        // page.
        for ((itemId, intent) in expected.withIndex()) {
            activity.click(R.id.menu)
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
            // filterEquals compares action, data, type, class and categories, not extras.
            assertTrue(intent.filterEquals(started()))
        }
    }

    @Test
    fun rateStampsShowtAndRateNowOpensStoreAndCounts() {
        launchApp().click(R.id.ibutton_rate)
        assertEquals("Do you like this Theme?", shadowOf(dialog()).title)
        // Opening the rate dialog stamps showt, and Rate now then stamps ratedt and raises ratec
        // from 0 to 1.
        assertTrue(prefs.getLong("showt", 0) > 0)
        clickPositive()
        assertEquals(Uri.parse("market://details?id=seashore.road.themes"), started().data)
        assertTrue(prefs.getLong("ratedt", 0) > 0)
        assertEquals(1, prefs.getInt("ratec", 0))
    }

    @Test
    fun shareSendsStoreLinkThroughChooser() {
        launchApp().click(R.id.ibutton_share)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=seashore.road.themes"))
    }

    @Test
    fun applyStartsLauncherOrOffersItsStorePage() {
        val activity = launchApp()
        activity.click(R.id.button_apply)
        val apply = started()
        // The component comes from the API's pack and class fields, and this theme's package rides
        // along as the extra "package".
        assertEquals(ComponentName("com.example.launcher", "com.example.launcher.ApplyThemeActivity"), apply.component)
        assertEquals("seashore.road.themes", apply.getStringExtra("package"))
        assertTrue(prefs.getLong("appt", 0) > 0)
        // With checkActivities(true), starting an activity that doesn't resolve throws, which
        // drives the not-installed path. Its positive button opens the launcher's store page.
        shadowOf(app).checkActivities(true)
        activity.click(R.id.button_apply)
        shadowOf(app).checkActivities(false)
        clickPositive()
        assertEquals(Uri.parse("market://details?id=com.example.launcher"), started().data)
    }

    @Test
    fun sisterThemeOpensItsStorePage() {
        // Child 1 is the first sister theme, whose pack opens as a market details link.
        launchApp().list().getChildAt(1).performClick()
        assertEquals(Uri.parse("market://details?id=com.example.theme.ocean"), started().data)
    }

    @Test
    fun ratePromptAfterLoadOnlyWhenApplyIsNewerAndDelaysHavePassed() {
        val now = System.currentTimeMillis()
        val minute = 60000L
        val hour = 60 * minute
        // Seeds the four prefs, launches, and reports whether a new AlertDialog became the latest
        // one.
        fun prompted(appt: Long, showt: Long, ratedt: Long, ratec: Int): Boolean {
            prefs.edit().putLong("appt", appt).putLong("showt", showt).putLong("ratedt", ratedt).putInt("ratec", ratec).commit()
            val before = ShadowAlertDialog.getLatestAlertDialog()
            launchApp()
            return ShadowAlertDialog.getLatestAlertDialog() !== before
        }
        // Applied 1 h ago, after the last prompt 2 h ago, last rated 10 h ago, count 3: prompts.
        assertTrue(prompted(now - hour, now - 2 * hour, now - 10 * hour, 3))
        // The prompt is newer than the apply, so no prompt.
        assertFalse(prompted(now - 2 * hour, now - hour, now - 10 * hour, 3))
        // Rated only 10 minutes ago, so no prompt.
        assertFalse(prompted(now - hour, now - 2 * hour, now - 10 * minute, 0))
        // A count of 4 instead of 3 blocks it.
        assertFalse(prompted(now - hour, now - 2 * hour, now - 10 * hour, 4))
        // Applying a minute ago is too recent, even though appt is after showt and ratec is 0.
        assertFalse(prompted(now - minute, now - 2 * minute, now - 10 * hour, 0))
    }

    @Test
    fun internetCountsOnlyWifiCellularAndVpn() {
        val themeUi = launchApp().themeUi
        for (transport in listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN)) {
            network(transport)
            assertTrue(themeUi.hasInternetConnection())
        }
        // A transport outside Wi-Fi, cellular and VPN is rejected, and so are null capabilities.
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertFalse(themeUi.hasInternetConnection())
        network(null)
        assertFalse(themeUi.hasInternetConnection())
    }
}
