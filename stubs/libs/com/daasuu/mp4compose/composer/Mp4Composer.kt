/*
 * Stand-in for Mp4Composer-android 0.3.x (com.daasuu.mp4compose.composer.Mp4Composer), a JitPack
 * library the package registry does not serve. Only the members the app calls: the constructor,
 * size, listener, start, cancel and the Listener interface. Like the library's default fill mode
 * (PRESERVE_ASPECT_FIT), the video is scaled to fit the output size and padded with black; the
 * work is handed to Debian's ffmpeg binary through ProcessBuilder on the composer's own thread,
 * so the output is a real file.
 */
package com.daasuu.mp4compose.composer

import android.util.Size
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Mp4Composer(private val srcPath: String, private val destPath: String) {

    interface Listener {
        fun onProgress(progress: Double)
        fun onCompleted()
        fun onCanceled()
        fun onFailed(exception: Exception)
    }

    private var outputResolution: Size? = null
    private var listener: Listener? = null
    private var executorService: ExecutorService? = null

    @Volatile
    private var process: Process? = null

    @Volatile
    private var canceled = false

    fun size(width: Int, height: Int): Mp4Composer {
        outputResolution = Size(width, height)
        return this
    }

    fun listener(listener: Listener): Mp4Composer {
        this.listener = listener
        return this
    }

    fun start(): Mp4Composer {
        val executor = executorService ?: Executors.newSingleThreadExecutor().also { executorService = it }
        executor.execute {
            try {
                val args = ArrayList(listOf(ffmpeg(), "-nostdin", "-y", "-i", srcPath))
                outputResolution?.let { (w, h) ->
                    args += listOf(
                        "-vf",
                        "scale=$w:$h:force_original_aspect_ratio=decrease,pad=$w:$h:(ow-iw)/2:(oh-ih)/2,setsar=1"
                    )
                }
                args += listOf("-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "mp4", destPath)
                val started = ProcessBuilder(args).redirectErrorStream(true).start()
                process = started
                if (canceled) started.destroy()
                val log = started.inputStream.bufferedReader().readText()
                val rc = started.waitFor()
                when {
                    canceled -> listener?.onCanceled()
                    rc == 0 -> {
                        listener?.onProgress(1.0)
                        listener?.onCompleted()
                    }
                    else -> listener?.onFailed(RuntimeException("ffmpeg exited with $rc: ${log.takeLast(2000)}"))
                }
            } catch (e: Exception) {
                if (canceled) listener?.onCanceled() else listener?.onFailed(e)
            } finally {
                process = null
            }
        }
        executor.shutdown()
        return this
    }

    /**
     * Stops a composition that is running. Once it has ended this does nothing.
     */
    fun cancel() {
        if (process == null && executorService?.isTerminated != false) return
        canceled = true
        process?.destroy()
    }

    private operator fun Size.component1() = width
    private operator fun Size.component2() = height

    private fun ffmpeg(): String = File("/usr/bin/ffmpeg").takeIf { it.canExecute() }?.path ?: "ffmpeg"
}
