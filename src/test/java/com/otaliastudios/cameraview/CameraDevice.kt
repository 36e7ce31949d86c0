package com.otaliastudios.cameraview

import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size

/** The device's part, which Robolectric has not: hands a taken JPEG to the view as its engine would. */
fun CameraView.deliverPicture(jpeg: ByteArray, width: Int, height: Int) {
    val stub = PictureResult.Stub()
    stub.data = jpeg
    stub.format = PictureFormat.JPEG
    stub.size = Size(width, height)
    mCameraCallbacks.dispatchOnPictureTaken(stub)
}
