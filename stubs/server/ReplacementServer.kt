// Stand-in for the app's HTTP API (RefaceApi/Reface, under /api/swap/v1) and for Tenor's v1 API
// (under /v1), on a loopback port, for the tests and the app's start test. Its content is the
// small media and the catalog of stubs/server/data; every URL it answers points back at itself.
// Face detection and rendering are plain stand-ins: faces are skin-toned blobs (Media.kt), and a
// swap's result, ready time_to_wait seconds after the request, is its source video copied.
// start() sets the system properties reface.api.host and reface.tenor.host to its url, and
// reface.remoteconfig.<key> to its videos for the screens that Remote Config names.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

class ReplacementServer private constructor(
    private val http: HttpServer,
    private val executor: ExecutorService,
    private val data: File,
    private val freeSwaps: Int,
    private val renderSeconds: Int,
) {
    private class Reply(val code: Int, val body: Any) : Exception()
    private class CatalogGif(val id: Long, val clip: String, val title: String, val tags: List<String>, val persons: Int, val author: String?)
    private class Category(val id: Long, val title: String, val gifs: List<Long>)
    private class Promo(val id: Long, val clip: String, val title: String, val colors: List<String>, val description: String, val author: String)
    private class TenorItem(val id: String, val clip: String, val title: String, val tags: List<String>)
    private class Catalog(val pageSize: Int, val gifs: List<CatalogGif>, val categories: List<Category>, val promos: List<Promo>, val tenor: List<TenorItem>)
    private class Video(val file: File, val persons: List<String>)
    private class StoredFace(val imageId: String, val box: IntArray)
    private class Swap(val id: String, val video: String, val source: File, val mapping: JsonObject, val watermark: Boolean, val readyAt: Long)

    val url: String = http.address.address.let { if (it is Inet6Address) "[${it.hostAddress}]" else it.hostAddress }
        .let { "http://$it:${http.address.port}" }
    /** The system properties that point the app here, each with its value. */
    private val settings = mapOf("reface.api.host" to url, "reface.tenor.host" to url) +
        SCREEN_VIDEOS.map { (key, clip) -> "reface.remoteconfig.$key" to media(clip, "mp4") }
    private val gson = Gson()
    private val catalog = gson.fromJson(File(data, "catalog.json").readText(), Catalog::class.java)
    private val clips = (catalog.gifs.map { it.clip } + catalog.promos.map { it.clip } + catalog.tenor.map { it.clip })
        .distinct().associateWith { Mp4.read(File(data, "$it.mp4").readBytes()) ?: error("$it.mp4 is no mp4") }
    private val files = Files.createTempDirectory("replacement-server").toFile()
    private val secret = System.nanoTime().toString()
    private val ids = AtomicLong(1)
    private val started = System.currentTimeMillis()
    private val videos = ConcurrentHashMap<String, Video>()
    private val faces = ConcurrentHashMap<String, StoredFace>()
    private val swaps = ConcurrentHashMap<String, Swap>()
    private val swapTimes = HashMap<String, MutableList<Long>>()

    init {
        catalog.gifs.forEach { g -> videos["v${g.id}"] = Video(File(data, "${g.clip}.mp4"), (1..g.persons).map { "v${g.id}-p$it" }) }
        catalog.promos.forEach { p -> videos["promo${p.id}"] = Video(File(data, "${p.clip}.mp4"), listOf("promo${p.id}-p1")) }
        http.createContext("/", ::handle)
        http.executor = executor
        http.start()
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
        files.deleteRecursively()
        settings.forEach { (key, value) -> if (System.getProperty(key) == value) System.clearProperty(key) }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            when {
                path.startsWith("/media/") -> sendFile(ex, File(data, safeName(path.removePrefix("/media/"))))
                path.startsWith("/files/") && ex.requestMethod == "PUT" -> {
                    val name = safeName(path.removePrefix("/files/"))
                    if (query["signature"] != sign(name)) throw Reply(403, "bad signature")
                    File(files, name).writeBytes(ex.requestBody.readBytes())
                    send(ex, 200, "")
                }
                path.startsWith("/files/") -> sendFile(ex, File(files, safeName(path.removePrefix("/files/"))))
                path.startsWith(API) -> send(ex, 200, api(ex, path.removePrefix(API), query))
                path.startsWith("/v1/") -> send(ex, 200, tenor(path.removePrefix("/v1/"), query))
                else -> throw Reply(404, "no such path $path")
            }
        } catch (r: Reply) {
            send(ex, r.code, r.body)
        } catch (e: Exception) {
            send(ex, 500, "server error: $e")
        }
    }

    private fun api(ex: HttpExchange, route: String, q: Map<String, String>): Any {
        val body by lazy { gson.fromJson(ex.requestBody.reader().readText().ifEmpty { "{}" }, JsonObject::class.java) }
        return when {
            route == "getsignedurl" -> (q["extension"] ?: "bin").let { ext ->
                val name = "up${ids.getAndIncrement()}.${safeName(ext)}"
                "$url/files/$name?signature=${sign(name)}"
            }
            route == "addimage" -> addImage(storedFile(body.get("image_url").asString))
            route == "addvideo" -> mapOf("videoInfo" to addVideo(storedFile(body.get("video_url").asString).readBytes()))
            route == "addtenorvideo" -> mapOf("videoInfo" to addVideo(fetch(body.get("url").asString)))
            route == "registerinstance" -> mapOf("instance_id" to register(instance(ex), body.get("jws").asString))
            route == "swapvideo" -> swap(instance(ex), body)
            route == "checkstatus" -> {
                instance(ex)
                swapAnswer(swaps[q["swap_id"]] ?: throw Reply(404, "no such swap"))
            }
            route == "promo" -> promo(instance(ex), body)
            route == "accountstatus" -> synchronized(swapTimes) {
                val used = usedSwaps(instance(ex))
                mapOf("is_bro" to false, "allow_swap" to (used.size < freeSwaps), "swap_limits" to mapOf("recovery_time" to limits(used)))
            }
            route == "faceversions" -> body.getAsJsonArray("face_ids").map { it.asString }.filter { faces.containsKey(it) }.associateWith { FACE_VERSIONS }
            route == "remove-face" -> { faces.remove(body.get("face_id").asString); emptyMap<String, Any>() }
            route == "index" -> catalog.promos.map { mapOf("type" to "promo", "id" to it.id, "content" to promo(it)) } +
                catalog.categories.map { c ->
                    val content = mapOf("id" to c.id, "title" to c.title, "page_count" to pageCount(c), "gifs" to page(c, 1))
                    mapOf("type" to "category", "id" to c.id, "content" to content)
                }
            route.startsWith("index/category/") -> {
                val category = catalog.categories.find { it.id.toString() == route.substringAfterLast('/') } ?: throw Reply(404, "no such category")
                page(category, q["page"]?.toIntOrNull()?.takeIf { it >= 1 } ?: throw Reply(400, "page counts from 1"))
            }
            route == "tags" -> catalog.gifs.flatMap { it.tags }.groupingBy { it }.eachCount().entries
                .sortedWith(compareBy({ -it.value }, { it.key })).map { it.key }
            route == "tagvideos" -> catalog.gifs.filter { g -> g.tags.any { it.equals(q["tag"], true) } }.map(::gif)
            '/' !in route -> catalog.gifs.filter { g -> g.title.contains(route, true) || g.tags.any { it.contains(route, true) } }.map(::gif)
            else -> throw Reply(404, "no such path $route")
        }
    }

    /**
     * The JWS's payload must hold the instance id as its nonce, the app's package and a device that
     * passes both integrity checks; anything else is refused with 403.
     */
    private fun register(instance: String, jws: String): String {
        val payload = runCatching { gson.fromJson(String(Base64.getUrlDecoder().decode(jws.split('.')[1])), JsonObject::class.java) }.getOrNull()
        val nonce = runCatching { String(Base64.getDecoder().decode(payload!!.get("nonce").asString)) }.getOrNull()
        val passes = listOf("basicIntegrity", "ctsProfileMatch").all { payload?.get(it)?.asBoolean == true }
        if (nonce != instance || payload?.get("apkPackageName")?.asString != "video.reface.apz" || !passes) throw Reply(403, "attestation refused")
        return instance
    }

    /** 412 codes: 0 no face, 1 bad quality (shorter side under 64 px), 2 more than one face. */
    private fun addImage(file: File): Any {
        val started = System.nanoTime()
        val bytes = file.readBytes()
        val img = ImageIO.read(ByteArrayInputStream(bytes)) ?: throw Reply(451, "cannot decode the image")
        if (minOf(img.width, img.height) < 64) throw Reply(412, mapOf("error" to mapOf("code" to 1)))
        val found = Faces.find(img)
        if (found.size != 1) throw Reply(412, mapOf("error" to mapOf("code" to if (found.isEmpty()) 0 else 2)))
        val box = found.single()
        val imageId = "img-" + hash(bytes)
        val faceId = "face-" + hash(bytes + box.joinToString().toByteArray())
        faces[faceId] = StoredFace(imageId, box)
        val face = mapOf("bbox" to listOf(listOf(box[0], box[1]), listOf(box[2], box[3])), "id" to faceId, "parrent_id" to imageId, "face_versions" to FACE_VERSIONS)
        val info = mapOf(
            "id" to imageId, "width" to img.width, "height" to img.height, "image_path" to "$url/files/${file.name}",
            "status" to "S0", "status_description" to "one face", "processing_time" to "%.3f".format((System.nanoTime() - started) / 1e9),
            "faces" to mapOf("0" to face)
        )
        return mapOf("imageInfo" to info)
    }

    /** Keeps the video and answers its size and its one person; 451/452/453/454/456 as the API's codes say. */
    private fun addVideo(bytes: ByteArray): Any {
        if (bytes.size > MAX_VIDEO_BYTES) throw Reply(456, "video file is too large")
        val info = Mp4.read(bytes) ?: throw Reply(451, "unable to decode the video")
        when {
            info.width == 0 || info.seconds == 0f -> throw Reply(452, "no video")
            info.seconds < 0.5f -> throw Reply(453, "video is too short")
            info.seconds > 30f -> throw Reply(454, "video is too long")
        }
        val id = "u" + hash(bytes)
        val file = File(files, "$id.mp4").apply { writeBytes(bytes) }
        videos[id] = Video(file, listOf("$id-p1"))
        val persons = listOf(mapOf("person_id" to "$id-p1", "preview_url" to "$url/media/person.jpg"))
        return mapOf("id" to id, "path" to "$url/files/${file.name}", "persons" to persons, "status" to 1, "width" to info.width, "height" to info.height, "author" to null)
    }

    private fun swap(instance: String, body: JsonObject): Any {
        val videoId = body.get("video_id").asString
        val video = videos[videoId] ?: throw Reply(404, "no such video $videoId")
        val mapping = body.getAsJsonObject("facemapping")
        if (mapping.size() == 0) throw Reply(400, "no faces to swap")
        if (mapping.entrySet().flatMap { it.value.asJsonArray }.any { !faces.containsKey(it.asString) }) throw Reply(457, "add a new face")
        charge(instance, body.get("ad_token")?.asString.orEmpty())
        val id = "swap${ids.getAndIncrement()}"
        val swap = Swap(id, videoId, video.file, mapping, body.get("watermark")?.asBoolean ?: true, System.currentTimeMillis() + renderSeconds * 1000L)
        swaps[id] = swap
        if (body.get("async")?.asBoolean != true) Thread.sleep(maxOf(0L, swap.readyAt - System.currentTimeMillis()))
        return swapAnswer(swap)
    }

    /** Processing with the seconds left until readyAt; once past it the result is written and Ready. */
    private fun swapAnswer(swap: Swap): Any {
        val left = swap.readyAt - System.currentTimeMillis()
        if (left > 0) return mapOf("videoInfo" to null, "time_to_wait" to ((left + 999) / 1000).toInt(), "swapped_video_id" to swap.id)
        val result = File(files, "${swap.id}.mp4")
        synchronized(swap) { if (!result.exists()) swap.source.copyTo(result) }
        val info = mapOf(
            "id" to swap.id, "video_path" to "$url/files/${result.name}", "original_video_id" to swap.video, "facemapping" to swap.mapping,
            "has_watermark" to swap.watermark, "processing_time" to renderSeconds.toFloat(), "status" to 1, "status_description" to "done"
        )
        return mapOf("videoInfo" to info, "time_to_wait" to 0, "swapped_video_id" to swap.id)
    }

    /** face_params is the face's box in its image; video_params the promo clip's middle half, where its face sits. */
    private fun promo(instance: String, body: JsonObject): Any {
        val promo = catalog.promos.find { it.id == body.get("promo_id").asLong } ?: throw Reply(404, "no such promo")
        val face = faces[body.get("face_id").asString] ?: throw Reply(457, "add a new face")
        charge(instance, body.get("response_identifier")?.asString.orEmpty())
        val id = ids.getAndIncrement()
        File(data, "${promo.clip}.mp4").copyTo(File(files, "promo$id.mp4"))
        val clip = clips.getValue(promo.clip)
        return mapOf(
            "face_params" to mapOf("x" to face.box[0], "y" to face.box[1], "width" to face.box[2] - face.box[0]),
            "video_params" to mapOf("x" to clip.width / 4, "y" to clip.height / 4, "width" to clip.width / 2),
            "id" to id, "frame_url" to media(promo.clip, "jpg"), "swapped_path" to "$url/files/promo$id.mp4"
        )
    }

    /**
     * Each instance has freeSwaps swaps a day; each comes back a day after it was used. An ad token
     * pays for one. Past the limit the API answers 400 with "460: " and the limits.
     */
    private fun charge(instance: String, adToken: String) {
        if (adToken.isNotEmpty()) return
        synchronized(swapTimes) {
            val used = usedSwaps(instance)
            if (used.size >= freeSwaps) throw Reply(400, "460: " + gson.toJson(limits(used)))
            used += System.currentTimeMillis()
        }
    }

    private fun usedSwaps(instance: String): MutableList<Long> =
        swapTimes.getOrPut(instance) { mutableListOf() }.apply { removeAll { it + RECOVERY_MS <= System.currentTimeMillis() } }

    private fun limits(used: List<Long>): Map<String, Any> {
        fun secondsTo(time: Long?) = if (time == null) 0L else maxOf(0L, (time + RECOVERY_MS - System.currentTimeMillis()) / 1000)
        return mapOf("is_bro" to false, "next_recovery" to secondsTo(used.minOrNull()), "full_recovery" to secondsTo(used.maxOrNull()))
    }

    /**
     * Only q, limit and pos are read from the query: the key that Tenor's v1 API requires,
     * media_filter, locale and contentfilter make no difference here, so every item always carries
     * all eleven formats.
     */
    private fun tenor(route: String, q: Map<String, String>): Any {
        val query = q["q"].orEmpty()
        // Results come from a case-insensitive substring match of q on the catalog's titles and
        // tags, in catalog order, rather than from Tenor's ranked index; a missing q matches every
        // item.
        val matching = catalog.tenor.filter { t -> t.title.contains(query, true) || t.tags.any { it.contains(query, true) } }
        val limit = q["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 20
        // Only trending, search and search_suggestions answer, while Tenor's other v1 endpoints,
        // such as gifs, categories, autocomplete and random, get 404 here.
        return when (route) {
            "trending", "search" -> {
                // pos is read as a plain item offset, and next is that offset plus limit, or "0"
                // when nothing is left; a pos that is not an integer starts again from the first
                // item, unlike Tenor, where pos is an opaque token taken from next. Example: with
                // 45 matches, limit 20 and pos 20, the items are 21 to 40 and next is "40".
                val from = q["pos"]?.toIntOrNull() ?: 0
                val items = (if (route == "trending") catalog.tenor else matching).drop(from)
                mapOf("next" to if (items.size > limit) (from + limit).toString() else "0", "results" to items.take(limit).map(::tenorGif))
            }
            "search_suggestions" -> mapOf("results" to matching.flatMap { listOf(it.title) + it.tags }
                .filter { it.contains(query, true) && !it.equals(query, true) }.distinct().take(limit))
            else -> throw Reply(404, "no such path /v1/$route")
        }
    }

    private fun tenorGif(t: TenorItem): Any {
        val clip = clips.getValue(t.clip)
        fun format(ext: String) = mapOf(
            "preview" to media(t.clip, "jpg"), "url" to media(t.clip, ext), "dims" to listOf(clip.width, clip.height),
            "duration" to clip.seconds, "size" to File(data, "${t.clip}.$ext").length()
        )
        // Each format is picked by the ending of its name, so gif, mediumgif, tinygif and nanogif
        // all give the same .gif file with the same dims, duration and size, and the same holds
        // for mp4 and webm, whereas Tenor's tiny, nano and looped formats are their own
        // renditions.
        val media = TENOR_FORMATS.associateWith { format(listOf("gif", "mp4", "webm").first { e -> it.endsWith(e) }) }
        // created counts back from the server's start: the first catalog item is dated at the
        // start in epoch seconds and each later one an hour earlier, so the third is 7200 s before
        // it. hasaudio and hascaption are always false, and itemurl and url lead to /v1/view/<id>,
        // which this server answers with 404, unlike Tenor's links to the item's page on its site.
        return mapOf(
            "created" to (started / 1000 - 3600 * catalog.tenor.indexOf(t)).toFloat(), "hasaudio" to false, "id" to t.id,
            "media" to listOf(media), "tags" to t.tags, "title" to t.title, "itemurl" to "$url/v1/view/${t.id}",
            "hascaption" to false, "url" to "$url/v1/view/${t.id}"
        )
    }

    private fun gif(g: CatalogGif): Any {
        val clip = clips.getValue(g.clip)
        return mapOf(
            "id" to g.id, "video_id" to "v${g.id}", "path" to media(g.clip, "mp4"), "webp_path" to media(g.clip, "webp"),
            "width" to clip.width, "height" to clip.height,
            "persons" to videos.getValue("v${g.id}").persons.map { mapOf("person_id" to it, "preview_url" to media(g.clip, "jpg")) },
            "author" to g.author?.let { mapOf("username" to it, "profile_pic_url" to "$url/media/person.jpg") }
        )
    }

    private fun promo(p: Promo) = mapOf(
        "id" to p.id, "title" to p.title, "banner_url" to media(p.clip, "jpg"), "colors" to p.colors, "video_id" to "promo${p.id}",
        "description" to p.description, "author" to mapOf("username" to p.author, "profile_pic_url" to "$url/media/person.jpg")
    )

    private fun pageCount(c: Category) = (c.gifs.size + catalog.pageSize - 1) / catalog.pageSize

    private fun page(c: Category, page: Int) =
        c.gifs.drop((page - 1) * catalog.pageSize).take(catalog.pageSize).map { id -> gif(catalog.gifs.first { it.id == id }) }

    private fun media(clip: String, ext: String) = "$url/media/$clip.$ext"

    private fun instance(ex: HttpExchange): String =
        ex.requestHeaders.getFirst("X-Instance-Id")?.takeIf { it.isNotBlank() } ?: throw Reply(401, "no instance id")

    private fun storedFile(fileUrl: String): File =
        File(files, safeName(URI(fileUrl).path.substringAfterLast('/'))).takeIf { it.isFile } ?: throw Reply(404, "nothing uploaded at $fileUrl")

    /** Files this server serves are read directly; any other url is fetched. */
    private fun fetch(fileUrl: String): ByteArray {
        val path = URI(fileUrl).path
        return when {
            fileUrl.startsWith("$url/media/") -> File(data, safeName(path.removePrefix("/media/"))).readBytes()
            fileUrl.startsWith("$url/files/") -> storedFile(fileUrl).readBytes()
            else -> URI(fileUrl).toURL().openConnection().apply { connectTimeout = 10_000; readTimeout = 30_000 }.getInputStream().use { it.readBytes() }
        }
    }

    private fun safeName(name: String) = name.takeIf { it.matches(Regex("[A-Za-z0-9._-]+")) && !it.startsWith(".") } ?: throw Reply(404, "bad name")

    private fun sign(name: String) = hash((secret + name).toByteArray())

    private fun hash(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).take(8).joinToString("") { "%02x".format(it) }

    private fun sendFile(ex: HttpExchange, file: File) {
        if (!file.isFile) throw Reply(404, "no such file ${file.name}")
        val type = mapOf("mp4" to "video/mp4", "webm" to "video/webm", "gif" to "image/gif", "webp" to "image/webp", "jpg" to "image/jpeg")
        ex.responseHeaders.set("Content-Type", type[file.extension] ?: "application/octet-stream")
        ex.sendResponseHeaders(200, file.length())
        ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    /** Strings go as they are (the signed url, error texts); anything else as JSON. */
    private fun send(ex: HttpExchange, code: Int, body: Any) {
        val bytes = (body as? String ?: gson.toJson(body)).toByteArray()
        ex.responseHeaders.set("Content-Type", if (body is String) "text/plain; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val API = "/api/swap/v1/"
        private const val MAX_VIDEO_BYTES = 20 shl 20
        private const val RECOVERY_MS = 24 * 3600 * 1000L
        private val FACE_VERSIONS = listOf("v1", "v2")
        private val SCREEN_VIDEOS = mapOf("buy_screen_video" to "clip-a", "android_add_gif_screen_video" to "clip-b", "android_onboarding_video" to "clip-a")
        private val TENOR_FORMATS = listOf("gif", "mediumgif", "tinygif", "nanogif", "mp4", "loopedmp4", "tinymp4", "nanomp4", "webm", "tinywebm", "nanowebm")

        /**
         * Starts on 127.0.0.1 (any free port) and points the app's API and Tenor hosts and its
         * remote-config screen videos at it. freeSwaps: swaps per instance a day; renderSeconds: a
         * swap's time_to_wait.
         */
        fun start(
            freeSwaps: Int = 10,
            renderSeconds: Int = 2,
            data: File = File("stubs/server/data"),
        ): ReplacementServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val executor = Executors.newCachedThreadPool { Thread(it, "replacement-server").apply { isDaemon = true } }
            return ReplacementServer(http, executor, data.absoluteFile, freeSwaps, renderSeconds).also {
                it.settings.forEach { (key, value) -> System.setProperty(key, value) }
            }
        }
    }
}
