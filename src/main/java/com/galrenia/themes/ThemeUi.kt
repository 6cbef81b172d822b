/*
 * Runs the single main screen of a theme app. It starts the ad SDK, inflates the layout, fills a
 * two-column grid from ModelAdapter, and wires up the menu, share, rate and apply buttons. start
 * must run first, because the lazily found views only exist after setContentView; it ends by
 * asking ApiHelper to load data, which should end in loadEndSuccess or loadEndWithError. A
 * full-screen ViewPager2 preview lies over the grid, and closing it copies its page into
 * ModelAdapter's selected index. Timestamps and a rate counter in the app_local_settings
 * preferences decide when the rate prompt appears again.
 */
package com.galrenia.themes

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

import kotlin.random.Random

internal class ThemeUi(val activity: Activity) {

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView in start has run.
     */
    private val recyclerView: RecyclerView by lazy { activity.findViewById(R.id.main_list) }
    private val txtMeta: TextView by lazy { activity.findViewById(R.id.txt_meta) }
    private val menu: TextView by lazy { activity.findViewById(R.id.menu) }
    private val ibRate: ImageButton by lazy { activity.findViewById(R.id.ibutton_rate) }
    private val ibShare: ImageButton by lazy { activity.findViewById(R.id.ibutton_share) }
    private val btnApply: Button by lazy { activity.findViewById(R.id.button_apply) }
    private val pager2: ViewPager2 by lazy { activity.findViewById(R.id.pager2) }
    /**
     * The adapter is given this instance, so it can call the public and internal methods here.
     */
    private val adapter: ModelAdapter by lazy { ModelAdapter(this) }

    /**
     * Set once in start, before data loads, and read in loadEndSuccess; showing the prompt clears
     * it.
     */
    private var showRateAlertDialog = false;

    init {
        // The SDK is initialised as soon as this helper is built, before start asks for the splash
        // ad.
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
        // Consent is stored with the current time as its timestamp.
        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true);
    }

    fun start(savedInstanceState: Bundle?) {

        // The splash is requested with the saved state before the layout is set.
        StartAppAd.showSplash(
            activity, savedInstanceState,
            SplashConfig.getDefaultSplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY)
        )
        // From here on the lazy view properties can resolve.
        activity.setContentView(R.layout.layout_main)

        // Two spans per row, so ordinary items sit two across.
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // View type 1 takes the full row
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == 1) 2 else 1
            }
        }

        // Below Lollipop the icons are tinted in code with SRC_ATOP so they draw in color_text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ibRate.setColorFilter(
                activity.resources.getColor(R.color.color_text),
                PorterDuff.Mode.SRC_ATOP
            )
            ibShare.setColorFilter(
                activity.resources.getColor(R.color.color_text),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // Checked before loadApi, so a due prompt waits until loadEndSuccess has filled the list.
        showRateAlertDialog = isRatePromptDue()

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = this.adapter


        pager2.visibility = View.GONE
        // Tapping a page closes the preview, stores the Int the callback passes as the selected
        // index, and redraws item 0; nextInt(5) yields 0 to 4, so the ad call fires about one time
        // in five.
        pager2.adapter = ScreenshotAdapter(R.layout.fullscreenshot) {
            pager2.visibility = View.GONE
            ModelAdapter.setSelectedIndex(it)
            adapter.notifyItemChanged(0)
            if(Random.nextInt(5) == 2){
                StartAppAd.onBackPressed(activity)
            }
        }

        setListeners()
        loadApi()
    }

    private fun setListeners() {
        menu.setOnClickListener {
            PopupMenu(activity, it).also {
                it.menu.also {
                    // Item ids 0 and 1 match the two branches of menuItemSelected.
                    it.add(1, 0, 1, "Uninstall")
                    it.add(1, 1, 1, "Read Privacy policy")
                }
                it.setOnMenuItemClickListener {
                    menuItemSelected(it.itemId)
                    // Returning true marks the click as handled.
                    true
                }
                it.show()
            }
        }

        ibRate.setOnClickListener {
            showUserPromptForRate()
        }

        ibShare.setOnClickListener {
            // If no app can take the chooser, the exception is swallowed and nothing happens.
            try {
                var shareMessage = "Hey!!";
                shareMessage += "\nI've got this unique themes to decorate my phone, you should try it once, it's free on Google Play,"
                shareMessage += " Download Now https://play.google.com/store/apps/details?id=" + activity.packageName;
                activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType(
                    "text/plain"
                ).putExtra(Intent.EXTRA_TEXT, shareMessage), "Share using..."))
            } catch (_ : Exception) {

            }
        }

        btnApply.setOnClickListener {
            applyClicked()
        }
    }

    private fun menuItemSelected(itemId: Int) {
        // Any id other than 0 opens the privacy policy page.
        if (itemId == 0) {
            deleteRequest()
        } else {
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy/"))
                )
            } catch (_: Exception) {
            }
        }
    }

    private fun deleteRequest() {
        try {
            // ACTION_DELETE with a package: URI asks the system to uninstall this app.
            activity.startActivity(
                Intent(Intent.ACTION_DELETE, Uri.parse("package:${activity.packageName}"))
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Tries the market: scheme first; if no app handles it, the https Play page is opened instead,
     * and that second call is not wrapped in a try.
     */
    internal fun openLink(pack: String) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pack"))
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$pack")
                )
            )
        }
    }

    private fun showUserPromptForRate() {
        // showt is written before the dialog is shown, so isRatePromptDue stays false until a
        // later apply moves appt past it.
        this.showRateAlertDialog = false;
        activity.getSharedPreferences(
            "app_local_settings",
            Context.MODE_PRIVATE
        )
            .edit()
            .putLong("showt", System.currentTimeMillis())
            .apply()

        AlertDialog
            .Builder(activity)
            .setTitle("Do you like this Theme?")
            .setMessage("If you think that this theme deserves a higher rating,\nPlease give us the time to rate this theme with your encouraging words,Thanks:)")
            .setPositiveButton("Rate Now") { _, _ ->
                rateFromPopup()
            }
            .setNegativeButton("Later", null)
            .create()
            .show()
    }

    private fun applyClicked() {
        val pack = ApiHelper.META_PACK
        val className = ApiHelper.META_CLASS
        // With no target package, online users only get an error, while offline users are offered
        // a reload through loadApi.
        if (pack.isNullOrBlank()) {
            if (hasInternetConnection()) {
                AlertDialog
                    .Builder(activity)
                    .setTitle("Oops!!It seems an error has occurred")
                    .setMessage("We can't locate an supported launcher installed on your phone\nTry again later")
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            } else {
                AlertDialog
                    .Builder(activity)
                    .setTitle("Oops!!It seems an error has occurred")
                    .setMessage("We're unable to find an supported launcher installed on your phone\nPlease connect to the internet at once and try to reload it once again")
                    .setPositiveButton("Reload") { _, _ ->
                        loadApi()
                    }
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show()
            }
        } else if (!activity.hasPackageLocated(pack) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // The installed check applies only below Android R; on R and later the launch is tried
            // directly, and a failure reaches the catch below.
            AlertDialog
                .Builder(activity)
                .setTitle("We can not find supported Launcher(ad) in phone")
                .setMessage("Oh,You don't seem to have suitable Launcher app installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?")
                .setPositiveButton("Yes") { _, _ ->
                    openLink(pack)
                }
                .setNegativeButton("No", null)
                .create()
                .show()
        } else {
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // className is dereferenced with !!; a null class name throws and lands in the
                        // catch below.
                        this.setClassName(pack,className!!)
                        // Passes this app's own package name to the launched component as the
                        // package extra.
                        this.putExtra("package",activity.packageName);
                    },
                )
                // Written only after startActivity returns without throwing; a newer appt is what
                // makes the rate prompt eligible again.
                activity.getSharedPreferences(
                    "app_local_settings",
                    Context.MODE_PRIVATE
                )
                    .edit()
                    .putLong("appt", System.currentTimeMillis())
                    .apply()
            } catch (ex: Exception) {
                // Any failure to start the launcher, including a null class name, falls back to
                // offering the Play Store page.
                AlertDialog
                    .Builder(activity)
                    .setTitle("We can not find supported Launcher(ad) in phone")
                    .setMessage("Oh,You don't seem to have suitable Launcher app installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?")
                    .setPositiveButton("Yes") { _, _ ->
                        openLink(pack)
                    }
                    .setNegativeButton("No", null)
                    .create()
                    .show()
            }
        }
    }


    // The rate prompt is due only after a newer apply and once the rate and show delays have passed
    private fun isRatePromptDue(): Boolean {

        val sharedPreferences = activity.getSharedPreferences(
            "app_local_settings",
            Context.MODE_PRIVATE
        )

        // Missing keys read as 0, so on a fresh install appt 0 <= showt 0 and the prompt is not
        // due.
        val lastApplyTime = sharedPreferences.getLong("appt", 0L)
        val lastRatedTime = sharedPreferences.getLong("ratedt", 0L)
        val lastShowtime = sharedPreferences.getLong("showt", 0L)
        val rateClicked = sharedPreferences.getInt("ratec", 0)

        if (lastApplyTime <= lastShowtime) {
            return false
        }

        // With ratec at 3 or less the delay is 900000 ms (15 minutes); with ratec 5 it is
        // 5*5*3600000 = 90000000 ms (25 hours).
        val showDelay = if (rateClicked > 3) rateClicked * 5 * 3600000L else 900000L
        if (System.currentTimeMillis() - lastRatedTime <= showDelay) {
            return false
        }

        // At least 300000 ms (5 minutes) must also have passed since the prompt was last shown.
        if (System.currentTimeMillis() - lastShowtime <= 300000L) {
            return false
        }

        return true;

    }

    private fun loadApi() {
        ApiHelper.loadApi(this)
    }

    /**
     * Success callback from the load: it fills the meta line and the button label, hands the list
     * to the adapter, then shows a rate prompt that start found due.
     */
    fun loadEndSuccess(download: Int, rating: Float, list: MutableList<ModelData>) {
        txtMeta.text = activity.resources.getString(
            R.string.txt_meta_value,
            rating.toString(),
            download.toString()
        )
        // orEmpty covers a null META_PACK; the label shows whether the target launcher is
        // installed.
        btnApply.setText(if (activity.hasPackageLocated(ApiHelper.META_PACK.orEmpty())) R.string.button_apply else R.string.button_apply_ad)
        adapter.updateData(list)
        if (showRateAlertDialog) {
            showUserPromptForRate();
        }
    }

    fun loadEndWithError() {
        // No new data arrives on error; the adapter just redraws what it holds.
        adapter.notifyDataSetChanged()
    }


    private fun rateFromPopup() {
        activity.getSharedPreferences(
            "app_local_settings",
            Context.MODE_PRIVATE
        )
            .also {
                // The count is read and written back in the same edit, so each rate tap raises
                // ratec by one and lengthens the next show delay.
                it.edit()
                    .putLong("ratedt", System.currentTimeMillis())
                    .putInt("ratec", (it.getInt("ratec", 0) + 1))
                    .apply()
            }
        openLink(activity.packageName)
    }

    /**
     * Shows the preview if needed and jumps to the given page.
     */
    fun openFullPreview(position: Int) {
        if (pager2.visibility != View.VISIBLE) {
            pager2.visibility = View.VISIBLE
        }
        pager2.currentItem = position
    }


    fun canGoBack(): Boolean {
        // An open preview uses up the back press: it closes, stores its page as the selected
        // index, redraws item 0, may show an ad one time in five, and returns false; true means
        // nothing was open.
        if (pager2.visibility == View.VISIBLE) {
            pager2.visibility = View.GONE
            ModelAdapter.setSelectedIndex(pager2.currentItem)
            adapter.notifyItemChanged(0)
            if(Random.nextInt(5) == 2){
                StartAppAd.onBackPressed(activity)
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Has no body; calling it has no effect.
     */
    fun stop() {

    }
}
