package video.reface.apz.newimage

import android.hardware.Camera

import java.util.Comparator

// front-facing cameras come first
class CameraFacingComparator : Comparator<Int> {
    override fun compare(i1: Int, i2: Int): Int {
        val cI1 = Camera.CameraInfo()
        Camera.getCameraInfo(i1, cI1)
        val cI1int = if (cI1.facing== Camera.CameraInfo.CAMERA_FACING_FRONT) 0 else 1

        val cI2 = Camera.CameraInfo()
        Camera.getCameraInfo(i2, cI2)
        val cI2int = if (cI2.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) 0 else 1

        // Only facing counts; equal cameras keep index order because sortedWith is stable.
        return compareValues(cI1int, cI2int)
    }
}
