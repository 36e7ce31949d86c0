/*
 * Covers photo translation from the camera and from the gallery. The helpers draw printed lines
 * onto a white bitmap, give the phone camera "0" with a flash, and serve test image files as the
 * phone's MediaStore. In the camera flow, the camera icon asks for permission, CameraActivity
 * receives a JPEG, and its preview is painted over with the translation before the recognized text
 * returns to the main screen. In the gallery flow, GalleryActivity lists albums,
 * GalleryListActivity picks one through the static pos, and a tapped image is painted the same
 * way. The "tesseract.path" property switches recognition off and is cleared after every test.
 */
package com.pelvilor.aitranslate

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.deliverPicture
import com.pelvilor.aitranslate.adapter.GalleryListActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class PhotoTranslateTest {
    /** Black text on white, as a photo of printed lines; lines stand far apart, each a block of its own. */
    private fun picture(vararg lines: String): Bitmap {
        // The first line needs 120 rows and each further line adds 250. One line gives 600x120,
        // and two lines give 600x370 with baselines at 80 and 330.
        val bitmap = Bitmap.createBitmap(600, 120 + 250 * (lines.size - 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 48f }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 30f, 80f + 250 * i, paint) }
        return bitmap
    }

    /**
     * Quality 95 JPEG, the same form deliverPicture hands to the camera view.
     */
    private fun jpeg(bitmap: Bitmap) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

    /** The darkest red level in the rows where line [i] stands. */
    private fun darkest(bitmap: Bitmap, i: Int): Int {
        var min = 255
        for (x in 0 until bitmap.width) for (y in 20 + 250 * i until 100 + 250 * i) min = minOf(min, Color.red(bitmap.getPixel(x, y)))
        return min
    }

    /** Once the preview shows and its loading view is gone, on each line the black text is gone and a grey translation is painted. */
    private fun assertPaintedOver(screen: Activity, lines: Int) {
        val preview = screen.view<ImageView>(R.id.img_prev)
        waitUntil("the painted preview") {
            preview.visibility == View.VISIBLE && screen.view<View>(R.id.loading_container).visibility == View.GONE
        }
        val shown = (preview.drawable as BitmapDrawable).bitmap
        for (i in 0 until lines) {
            val min = darkest(shown, i)
            // A minimum above 40 means no near-black text is left. A minimum below 120 means
            // something mid-grey was drawn, so a correctly painted line falls between the two.
            assertTrue("line $i: black text left ($min)", min > 40)
            assertTrue("line $i: no translation drawn ($min)", min < 120)
        }
    }

    /**
     * The permissions are granted on the application shadow, so checkSelfPermission reports them
     * as granted from then on.
     */
    private fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** Camera "0" with a flash, as a phone has; CameraActivity reads it on create. */
    @Before
    fun phoneCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // CameraActivity decides whether to offer the flash from this flag.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    @After
    fun recognitionBack() {
        // Clearing the property means a test that set it does not turn recognition off for the
        // tests that follow.
        System.clearProperty("tesseract.path")
    }

    @Test
    fun cameraAskedForThenPictureReadTranslatedAndPaintedAndTextBroughtBack() {
        setLanguages("English", "Spanish")
        val main = launchMain()
        main.view<View>(R.id.camera_icon).performClick()
        // Camera access is not granted yet, so the tap requests it instead of opening the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        grant(Manifest.permission.CAMERA)
        // Robolectric does not deliver the answer by itself, so request code 100 with grant result
        // 0 (PERMISSION_GRANTED) is passed in directly, as the system would.
        main.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val open = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(CameraActivity::class.java.name, open.component!!.className)

        // CameraActivity is built from the intent main sent, so it receives whatever that intent
        // carries.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, open).setup().get()
        // The stated 600x120 size matches the one-line picture.
        camera.view<CameraView>(R.id.camera_view).deliverPicture(jpeg(picture("The car is red.")), 600, 120)
        assertPaintedOver(camera, 1)

        // Back finishes the camera with RESULT_OK and an intent carrying the text. Main gets that
        // intent and fills its input, which is compared after trimming.
        camera.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        assertEquals("The car is red.", main.view<EditText>(R.id.edt_input).text.toString().trim())
    }

    @Test
    fun withoutRecognitionThePictureShowsAsTakenAndTheLoadingViewHides() {
        // The path does not exist, so recognition is unavailable.
        System.setProperty("tesseract.path", "/nonexistent/tesseract")
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        camera.view<CameraView>(R.id.camera_view).deliverPicture(jpeg(picture("The car is red.")), 600, 120)
        waitUntil("the preview") { camera.view<View>(R.id.img_prev).visibility == View.VISIBLE }
        assertEquals(View.GONE, camera.view<View>(R.id.loading_container).visibility)
        assertEquals("Text recognition is not available", ShadowToast.getTextOfLatestToast())
        // A value below 40 means the black text is still there, unpainted.
        assertTrue(darkest((camera.view<ImageView>(R.id.img_prev).drawable as BitmapDrawable).bitmap, 0) < 40)

        // The gallery under the same missing recognition shows its preview at once and hides
        // loading. Each screen shows one toast, which makes two in total.
        photos("Camera/a.png")
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        tapFirst(gallery.view(R.id.recycler_view))
        assertEquals(View.VISIBLE, gallery.view<View>(R.id.img_prev).visibility)
        assertEquals(View.GONE, gallery.view<View>(R.id.loading_container).visibility)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun flashTogglesWhereCameraZeroHasOne() {
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val flash = camera.view<ImageView>(R.id.flash)
        flash.performClick()
        assertTrue(flash.isSelected)
        flash.performClick()
        assertFalse(flash.isSelected)
    }

    /** The phone's MediaStore: serves the image files the test made. */
    class Media : ContentProvider() {
        /**
         * The provider instance is created by Robolectric, so the paths are shared through the
         * companion object.
         */
        companion object { var paths = listOf<String>() }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Pictures of two lines saved under the app's files folder and served by the MediaStore; a new process starts on the first album. */
    private fun photos(vararg names: String) {
        val root = RuntimeEnvironment.getApplication().filesDir
        Media.paths = names.map { name ->
            File(root, name).apply { parentFile!!.mkdirs(); FileOutputStream(this).use { picture("The car is red.", "The house is big.").compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        }
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to Media.
        Robolectric.buildContentProvider(Media::class.java).create(MediaStore.AUTHORITY)
        // GalleryActivity.pos is static and outlives a test, so it is set back to the first album
        // before each gallery is built.
        GalleryActivity.pos = 0
    }

    private fun tapFirst(grid: RecyclerView) {
        // Without a measure and layout the RecyclerView creates no holders, and the lookup would
        // return null.
        grid.measure(0, 0); grid.layout(0, 0, 480, 800)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun galleryAskedForThenAlbumPickedImageReadTranslatedAndTextBroughtBack() {
        setLanguages("English", "Spanish")
        // Two folders: Camera holds a and b, Screenshots holds c. The first album therefore shows
        // 2 images and the second shows 1.
        photos("Camera/a.png", "Camera/b.png", "Screenshots/c.png")
        val main = launchMain()
        // The permission is granted before the tap, so the camera opens without a request.
        grant(Manifest.permission.CAMERA)
        main.view<View>(R.id.camera_icon).performClick()
        val open = shadowOf(main).nextStartedActivityForResult.intent

        val camera = Robolectric.buildActivity(CameraActivity::class.java, open).setup().get()
        camera.view<View>(R.id.gallery).performClick()
        // The image permission asked for is READ_MEDIA_IMAGES, which is the permission used from
        // API 33 on. It is answered with MEDIA_REQUEST_CODE 101.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(camera).lastRequestedPermission.requestedPermissions[0])
        grant(Manifest.permission.READ_MEDIA_IMAGES)
        camera.onRequestPermissionsResult(101, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(0))
        val galleryIntent = shadowOf(camera).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, galleryIntent.component!!.className)

        val controller = Robolectric.buildActivity(GalleryActivity::class.java, galleryIntent).setup()
        val gallery = controller.get()
        val grid = gallery.view<RecyclerView>(R.id.recycler_view)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, grid.adapter!!.itemCount)

        gallery.view<View>(R.id.img_done).performClick()
        val albums = Robolectric.buildActivity(GalleryListActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        val rows = albums.view<RecyclerView>(R.id.recycler_view)
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        // Row 1 is Screenshots. The tap sets pos and finishes the album screen.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(albums.isFinishing)
        // Pausing and resuming runs onResume, which switches the gallery to the chosen album.
        controller.pause().resume()
        assertEquals("Screenshots", gallery.view<TextView>(R.id.text_title).text.toString())
        assertEquals(1, grid.adapter!!.itemCount)

        tapFirst(grid)
        assertPaintedOver(gallery, 2)

        gallery.onBackPressed()
        assertTrue(gallery.isFinishing)
        // The result carries no data, yet the input shows both recognized lines joined by a
        // newline. The text therefore reaches the main screen by a route other than this result.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null)
        assertEquals("The car is red.\nThe house is big.", main.view<EditText>(R.id.edt_input).text.toString().trim())
    }

    @Test
    fun sameNamedFoldersStayTwoAlbumsAndAnAlbumWhoseFolderIsGoneShowsEmpty() {
        // Two folders share the name Camera under different parents, and they still count as two
        // albums.
        photos("sd/Camera/a.png", "phone/Camera/b.png")
        val controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val gallery = controller.get()
        gallery.view<View>(R.id.img_done).performClick()
        val albums = Robolectric.buildActivity(GalleryListActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        assertEquals(2, albums.view<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)

        // With the sd folder deleted, the resumed gallery keeps album 0's title but finds no
        // images in it.
        File(RuntimeEnvironment.getApplication().filesDir, "sd").deleteRecursively()
        controller.pause().resume()
        assertEquals("Camera", gallery.view<TextView>(R.id.text_title).text.toString())
        assertEquals(0, gallery.view<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
