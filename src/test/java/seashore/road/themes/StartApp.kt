package seashore.road.themes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrenia.themes.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import themeapi.ThemeApiServer
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: runs ActivityMain under Robolectric against the theme API stand-in, prints what the
 * screen shows and writes it to target/screen.png. Run by `mvn -q test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The server must be listening before launch, because the activity fetches as it starts.
        // It is stopped in finally so the port is free for the next run.
        val server = ThemeApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_url))
        try {
            val activity = launchApp()
            println(activity.findViewById<TextView>(R.id.txt_meta).text)
            println("[" + activity.findViewById<TextView>(R.id.button_apply).text + "]")
            val list = activity.findViewById<RecyclerView>(R.id.main_list)
            for (i in 0 until list.childCount) {
                // Only attached children are listed. The header is an ImageView, so the cast gives
                // null.
                println((list.getChildAt(i) as? TextView)?.text ?: "(screenshot)")
            }
            val screen = activity.window.decorView
            // With NATIVE graphics mode, drawing the decor view yields real pixels for the PNG.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            // The path is relative to the working directory. PNG is lossless and ignores the
            // quality 100.
            FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            server.stop(0)
        }
    }
}

// Starts ActivityMain as the app is started, and waits for its load.
internal fun launchApp(): ActivityMain =
    Robolectric.buildActivity(ActivityMain::class.java).setup().get().also { awaitLoad(it) }

// Runs the main looper until the theme API's answer has been handled: a success fills the list; a
// failure is given a second.
internal fun awaitLoad(activity: ActivityMain) {
    val list = activity.findViewById<RecyclerView>(R.id.main_list)
    // At most 50 rounds of 20 ms idling and a real 20 ms sleep, about 2 s. The fetch runs on a
    // real thread, so sleeping lets it finish, and idling runs its posted callback.
    for (i in 1..50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // More than the header row means the theme list has arrived. A failure never meets this,
        // so it waits out all rounds.
        if (list.adapter!!.itemCount > 1) break
        Thread.sleep(20)
    }
    // Runs what the callback posted, such as an error dialog.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
