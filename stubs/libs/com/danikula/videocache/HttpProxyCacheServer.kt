// Stand-in for AndroidVideoCache (com.danikula:videocache is not served here): a loopback proxy that
// streams each URL from its source while writing it to a cache file; a whole cached file is then
// served as a file:// URL.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import kotlin.concurrent.thread

class HttpProxyCacheServer(context: Context) {
    private val dir = File(context.cacheDir, "video-cache").apply { mkdirs() }
    private val server = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))

    init {
        thread(isDaemon = true, name = "video-cache") {
            while (true) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    fun isCached(url: String): Boolean = cacheFile(url).exists()

    fun getProxyUrl(url: String): String =
        if (isCached(url)) Uri.fromFile(cacheFile(url)).toString()
        else "http://127.0.0.1:${server.localPort}/${URLEncoder.encode(url, "UTF-8")}"

    private fun cacheFile(url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        return File(dir, digest.joinToString("") { "%02x".format(it) })
    }

    private fun serve(socket: Socket) = socket.use {
        val reader = socket.getInputStream().bufferedReader()
        val url = URLDecoder.decode(reader.readLine().split(" ")[1].removePrefix("/"), "UTF-8")
        // The request headers, Range included, are read and dropped, so every request gets the
        // whole file from byte 0 with a 200; AndroidVideoCache answers a Range request with 206
        // and just that part.
        while (!reader.readLine().isNullOrEmpty()) Unit
        val out = socket.getOutputStream()
        val file = cacheFile(url)
        val partial = File(file.path + ".download")
        try {
            URL(url).openStream().use { source ->
                out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".toByteArray())
                partial.outputStream().use { cache ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        cache.write(buffer, 0, read)
                        out.write(buffer, 0, read)
                    }
                }
            }
            partial.renameTo(file)
        } catch (e: IOException) {
            partial.delete()
            out.write("HTTP/1.1 502 Bad Gateway\r\nConnection: close\r\n\r\n".toByteArray())
        }
    }
}
