/*
 * Fetches the theme's metadata from the api_url resource plus BuildConfig.IDENTIFIER on a new
 * thread and parses the JSON reply. It stores the launcher's pack and class in the shared fields,
 * then posts the download count, rating and sister-theme list, or a failure, back to ThemeUi on
 * the UI thread.
 */
package com.galrenia.themes

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal object ApiHelper {

    // The launcher app that applies this theme, and its activity class, as the theme API names them.
    var META_PACK: String? = null
    var META_CLASS: String? = null

    fun loadApi(themeUi: ThemeUi) {
        val activity = themeUi.activity
        val url = activity.getString(R.string.api_url) + BuildConfig.IDENTIFIER
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                val themes = json.getJSONArray("list")
                val list = MutableList(themes.length()) {
                    themes.getJSONObject(it).let { ModelData(it.getString("name"), it.getString("pack")) }
                }
                val download = json.getInt("download")
                val rating = json.getDouble("rating").toFloat()
                // These are set before the success callback is posted, so code run by
                // loadEndSuccess can read them.
                META_PACK = json.getString("pack")
                META_CLASS = json.getString("class")
                activity.runOnUiThread { themeUi.loadEndSuccess(download, rating, list) }
            } catch (e: Exception) {
                activity.runOnUiThread { themeUi.loadEndWithError() }
            }
        }.start()
    }
}
