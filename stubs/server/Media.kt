// Part of the replacement server (see ReplacementServer.kt): what it reads from media files.
package stubs.server

import java.awt.image.BufferedImage
import kotlin.math.max

/** Size and length of an mp4, read from its boxes (ftyp, moov/mvhd, the video trak's tkhd). */
class Mp4Info(val width: Int, val height: Int, val seconds: Float)

object Mp4 {
    private class Box(val type: String, val body: Int, val end: Int)

    /** Null when the bytes are no mp4 (no leading ftyp, no moov or mvhd). No video track gives size 0. */
    fun read(b: ByteArray): Mp4Info? {
        val top = boxes(b, 0, b.size)
        if (top.firstOrNull()?.type != "ftyp") return null
        val moov = top.find { it.type == "moov" } ?: return null
        val inMoov = boxes(b, moov.body, moov.end)
        val mvhd = inMoov.find { it.type == "mvhd" } ?: return null
        val v1 = b[mvhd.body].toInt() == 1
        val scale = int(b, mvhd.body + if (v1) 20 else 12)
        val duration = if (v1) (int(b, mvhd.body + 24).toLong() shl 32) or uint(b, mvhd.body + 28) else uint(b, mvhd.body + 16)
        val seconds = if (scale > 0) duration.toFloat() / scale else 0f
        val video = inMoov.filter { it.type == "trak" }.firstOrNull { trak ->
            boxes(b, trak.body, trak.end).filter { it.type == "mdia" }
                .flatMap { boxes(b, it.body, it.end) }
                .any { it.type == "hdlr" && String(b, it.body + 8, 4, Charsets.ISO_8859_1) == "vide" }
        } ?: return Mp4Info(0, 0, seconds)
        val tkhd = boxes(b, video.body, video.end).find { it.type == "tkhd" } ?: return null
        // width and height are the tkhd's last 8 bytes, 16.16 fixed point
        return Mp4Info(int(b, tkhd.end - 8) ushr 16, int(b, tkhd.end - 4) ushr 16, seconds)
    }

    private fun boxes(b: ByteArray, start: Int, end: Int): List<Box> {
        val list = mutableListOf<Box>()
        var p = start
        while (p + 8 <= end) {
            var size = uint(b, p)
            var header = 8
            if (size == 1L && p + 16 <= end) {
                size = (int(b, p + 8).toLong() shl 32) or uint(b, p + 12)
                header = 16
            } else if (size == 0L) {
                size = (end - p).toLong()
            }
            if (size < header || p + size > end) break
            list += Box(String(b, p + 4, 4, Charsets.ISO_8859_1), p + header, (p + size).toInt())
            p += size.toInt()
        }
        return list
    }

    private fun int(b: ByteArray, p: Int): Int =
        ((b[p].toInt() and 0xff) shl 24) or ((b[p + 1].toInt() and 0xff) shl 16) or
            ((b[p + 2].toInt() and 0xff) shl 8) or (b[p + 3].toInt() and 0xff)

    private fun uint(b: ByteArray, p: Int): Long = int(b, p).toLong() and 0xffffffffL
}

/**
 * The face detector's stand-in: a face is a blob of skin-toned pixels (the RGB skin rule of Kovac
 * et al.) on a grid of about 64 cells a side, covering at least 2% of the image and at least a
 * quarter of the biggest blob. Each face is its box [left, top, right, bottom] in image pixels.
 */
object Faces {
    fun find(img: BufferedImage): List<IntArray> {
        val cell = max(1, max(img.width, img.height) / 64)
        val cols = img.width / cell
        val rows = img.height / cell
        val skin = BooleanArray(cols * rows) { skinCell(img, (it % cols) * cell, (it / cols) * cell, cell) }
        val seen = BooleanArray(skin.size)
        val blobs = mutableListOf<List<Int>>()
        for (start in skin.indices) {
            if (!skin[start] || seen[start]) continue
            val blob = mutableListOf(start)
            seen[start] = true
            var i = 0
            while (i < blob.size) {
                val c = blob[i++]
                val x = c % cols
                for (n in intArrayOf(if (x > 0) c - 1 else -1, if (x < cols - 1) c + 1 else -1, c - cols, c + cols)) {
                    if (n in skin.indices && skin[n] && !seen[n]) {
                        seen[n] = true
                        blob += n
                    }
                }
            }
            blobs += blob
        }
        val biggest = blobs.maxOfOrNull { it.size } ?: 0
        return blobs.filter { it.size >= max(2, skin.size / 50) && it.size * 4 >= biggest }.map { blob ->
            intArrayOf(
                blob.minOf { it % cols } * cell, blob.minOf { it / cols } * cell,
                (blob.maxOf { it % cols } + 1) * cell, (blob.maxOf { it / cols } + 1) * cell
            )
        }
    }

    private fun skinCell(img: BufferedImage, x0: Int, y0: Int, size: Int): Boolean {
        var r = 0L
        var g = 0L
        var b = 0L
        for (y in y0 until y0 + size) for (x in x0 until x0 + size) {
            val rgb = img.getRGB(x, y)
            r += (rgb shr 16) and 0xff
            g += (rgb shr 8) and 0xff
            b += rgb and 0xff
        }
        val n = size * size
        return isSkin((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }

    private fun isSkin(r: Int, g: Int, b: Int) =
        r > 95 && g > 40 && b > 20 && r - minOf(g, b) > 15 && r - g > 15 && r > b
}
