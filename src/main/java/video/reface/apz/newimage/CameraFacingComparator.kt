/*
 * Ranks a camera id 0 if it faces front and 1 otherwise, querying camera info for both ids on
 * every comparison; equal ranks compare as equal.
 */
package video.reface.apz.newimage

import android.hardware.Camera

import java.util.Comparator

// front-facing cameras come first
class CameraFacingComparator : Comparator<Int> {
    override fun compare(i1: Int, i2: Int): Int {
        val info1 = Camera.CameraInfo()
        Camera.getCameraInfo(i1, info1)
        val rank1 = if (info1.facing== Camera.CameraInfo.CAMERA_FACING_FRONT) 0 else 1

        val info2 = Camera.CameraInfo()
        Camera.getCameraInfo(i2, info2)
        val rank2 = if (info2.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) 0 else 1

        return compareValues(rank1, rank2)
    }
}
