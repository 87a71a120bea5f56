/*
 * Stand-in for mobile-ffmpeg 4.3 (com.arthenica:mobile-ffmpeg-*, package com.arthenica.mobileffmpeg),
 * which the package registry does not serve (its native FFmpeg build can't be had here either).
 * Only the members the app calls: FFmpeg.execute / cancel / getMediaInformation and
 * Config.getLastCommandOutput, with the MediaInformation / StreamInformation getters they return.
 * The work is handed to Debian's ffmpeg and ffprobe binaries through ProcessBuilder, so the
 * commands make real files.
 */
package com.arthenica.mobileffmpeg

import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

object FFmpeg {
    private val running = CopyOnWriteArraySet<Process>()

    /**
     * Runs one ffmpeg command (the arguments as one string, split like the library does) and
     * blocks until it ends. 0 is success, 255 a cancelled run, anything else a failure.
     */
    @JvmStatic
    fun execute(command: String): Int = execute(parseArguments(command))

    private fun execute(arguments: Array<String>): Int {
        val log = File.createTempFile("ffmpeg", ".log")
        val process = try {
            ProcessBuilder(listOf(Config.binary("ffmpeg"), "-nostdin") + arguments)
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start()
        } catch (e: Exception) {
            log.delete()
            Config.lastCommandOutput = e.toString()
            return 1
        }
        running.add(process)
        try {
            val rc = process.waitFor()
            Config.lastCommandOutput = log.readText()
            return if (process in cancelled) 255 else rc
        } finally {
            running.remove(process)
            cancelled.remove(process)
            log.delete()
        }
    }

    private val cancelled = CopyOnWriteArraySet<Process>()

    /**
     * Stops the command that is running, which then returns 255. Nothing happens when none runs.
     */
    @JvmStatic
    fun cancel() {
        running.forEach {
            cancelled.add(it)
            it.destroy()
        }
    }

    /**
     * The streams of a media file (ffprobe), or null when it can't be read within timeout ms.
     */
    @JvmStatic
    fun getMediaInformation(path: String, timeout: Long?): MediaInformation? {
        val report = File.createTempFile("ffprobe", ".txt")
        val output: String
        try {
            val process = ProcessBuilder(
                Config.binary("ffprobe"), "-v", "error", "-show_entries",
                "stream=codec_type,avg_frame_rate", path
            ).redirectErrorStream(true).redirectOutput(report).start()
            val finished = if (timeout != null && timeout > 0) {
                process.waitFor(timeout, TimeUnit.MILLISECONDS)
            } else {
                process.waitFor(); true
            }
            if (!finished) process.destroy()
            output = report.readText()
            Config.lastCommandOutput = output
            if (!finished || process.exitValue() != 0) return null
        } catch (e: Exception) {
            Config.lastCommandOutput = e.toString()
            return null
        } finally {
            report.delete()
        }

        val streams = ArrayList<StreamInformation>()
        var fields: MutableMap<String, String>? = null
        output.lineSequence().map { it.trim() }.forEach { line ->
            when {
                line == "[STREAM]" -> fields = HashMap()
                line == "[/STREAM]" -> fields?.let { streams.add(StreamInformation(it)) }.also { fields = null }
                '=' in line -> fields?.put(line.substringBefore('='), line.substringAfter('='))
            }
        }
        return MediaInformation(streams)
    }

    /**
     * Splits a command line on spaces, keeping quoted parts ('…' or "…") whole, as the library's
     * parseArguments does.
     */
    private fun parseArguments(command: String): Array<String> {
        val arguments = ArrayList<String>()
        val current = StringBuilder()
        var quote: Char? = null
        for (c in command) {
            when {
                quote != null && c == quote -> quote = null
                quote == null && (c == '\'' || c == '"') -> quote = c
                quote == null && c == ' ' -> {
                    if (current.isNotEmpty()) arguments.add(current.toString())
                    current.setLength(0)
                }
                else -> current.append(c)
            }
        }
        if (current.isNotEmpty()) arguments.add(current.toString())
        return arguments.toTypedArray()
    }
}

object Config {
    @Volatile
    internal var lastCommandOutput: String? = null

    /**
     * The console output of the last command (ffmpeg's log, or ffprobe's report).
     */
    @JvmStatic
    fun getLastCommandOutput(): String? = lastCommandOutput

    internal fun binary(name: String): String =
        File("/usr/bin", name).takeIf { it.canExecute() }?.path ?: name
}

class MediaInformation(val streams: List<StreamInformation>)

/**
 * One stream of a media file. averageFrameRate is the frames a second as a decimal ("25",
 * "29.97"), as the 4.3 library reports the "fps" of a video stream.
 */
class StreamInformation internal constructor(private val fields: Map<String, String>) {
    val type: String? get() = fields["codec_type"]
    val averageFrameRate: String
        get() {
            val rate = fields["avg_frame_rate"] ?: return "0"
            val num = rate.substringBefore('/').toDoubleOrNull() ?: return "0"
            val den = if ('/' in rate) rate.substringAfter('/').toDoubleOrNull() ?: 1.0 else 1.0
            if (den == 0.0) return "0"
            val fps = num / den
            return if (fps == Math.floor(fps)) fps.toLong().toString() else "%.2f".format(java.util.Locale.US, fps)
        }
}
