package com.ha.server

import android.content.Context
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.HashMap

/**
 * Sends one request to the app's server and gives back the body as text ("" on failure).
 * postMode true posts the query as a form body, false sends it as a GET query; a list value goes
 * as key[]=v for each item. [defaultData] joins every request where the request has no value.
 */
abstract class HttpManager(protected val context: Context) {
    protected abstract val serverUrl: String

    protected open val defaultData: HashMap<String, Any>
        get() = HashMap()

    fun send(query: Map<String, Any?>?, postMode: Boolean): String = send(query, postMode, serverUrl)

    fun send(query: Map<String, Any?>?, postMode: Boolean, url: String): String {
        // This is copied so the caller's map is not changed. A null query sends only the defaults.
        val params = HashMap<String, Any?>(query ?: HashMap())
        for ((key, value) in defaultData) {
            // A key the request sets to null also takes the default, since null and missing look
            // the same here.
            if (params[key] == null) params[key] = value
        }
        val httpQuery = queryOf(params)
        val body = StringBuilder()
        try {
            val target = resolve(url)
            val conn = URL(if (postMode) target else "$target?$httpQuery").openConnection() as HttpURLConnection
            // Each limit is 15 s. The read timeout applies to each wait for data, not to the whole
            // body.
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.requestMethod = if (postMode) "POST" else "GET"
            if (postMode) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(httpQuery.toByteArray(Charsets.UTF_8)) }
            }
            // Any status other than 200 leaves the body empty, the same as a failure.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                // Lines are joined without their breaks, so a multi-line body arrives as one line.
                BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { reader ->
                    reader.lineSequence().forEach { body.append(it) }
                }
            }
            conn.disconnect()
        } catch (e: Exception) {
            Log.e("HttpManager", "send failed: $url", e)
        }
        return body.toString()
    }

    companion object {
        /** System property holding scheme://host[:port] that replaces the app's server hosts. */
        const val SERVER_PROPERTY = "ha.server"

        private val HOSTS = arrayOf("www.appserver.example", "www.app-server.example", "m.appserver.example",
                "ad-server.example", "m.vendor.example")

        /** Puts the [SERVER_PROPERTY] base in place of the scheme and host of the app's own server addresses. */
        @JvmStatic
        fun resolve(url: String): String {
            val base = System.getProperty(SERVER_PROPERTY)
            // Without the property every address is used as given.
            if (base.isNullOrEmpty()) return url
            val start = url.indexOf("://")
            if (start < 0) return url
            val end = url.indexOf('/', start + 3).let { if (it < 0) url.length else it }
            return if (url.substring(start + 3, end) in HOSTS) base.trimEnd('/') + url.substring(end) else url
        }

        private fun queryOf(query: Map<String, Any?>): String = query.entries.flatMap { (key, value) ->
            val k = URLEncoder.encode(key, "UTF-8")
            when (value) {
                // Null values are dropped rather than sent empty. An empty collection also sends
                // nothing.
                null -> emptyList()
                is Collection<*> -> value.map { k + "[]=" + URLEncoder.encode(it.toString(), "UTF-8") }
                else -> listOf(k + "=" + URLEncoder.encode(value.toString(), "UTF-8"))
            }
        }.joinToString("&")
    }
}
