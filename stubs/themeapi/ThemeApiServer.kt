// Stand-in for the theme API, whose server can't be had here: on localhost, at the port of the app's
// api_url, a GET of a path ending in an id answers stubs/api/<id>.json, and 404 when there is no such file.
package themeapi

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

object ThemeApiServer {
    fun start(apiUrl: String): HttpServer =
        HttpServer.create(InetSocketAddress("localhost", URL(apiUrl).port), 0).apply {
            createContext("/") { exchange ->
                val file = File("stubs/api", exchange.requestURI.path.substringAfterLast('/') + ".json")
                val found = exchange.requestMethod == "GET" && file.isFile
                val body = if (found) file.readBytes() else "not found".toByteArray()
                exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
}
