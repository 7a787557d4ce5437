/*
 * Covers picking, uploading and removing a profile photo. Each test logs in a fresh member and
 * keeps its id to read the user record from the server. choose() taps the floating button and
 * picks a dialog row; by what each row leads to, 0 is the camera, 1 the gallery and 2 removal.
 * shoot() writes a test image where the activity will read it, and native graphics mode gives real
 * pixels, so the uploaded JPEG can be decoded and its colors checked.
 */
package com.quatadex.shjchoirjo

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.provider.MediaStore
import android.support.media.ExifInterface
import android.support.v7.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import com.quatadex.shjchoirjo.activity.ProfileActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilePhotoTest : ServerTest() {

    private lateinit var member: String

    @Before
    fun member() {
        purge("_User")
        member = createUser("member", JSONObject().put("isMember", true))
        logIn("member")
    }

    private fun choose(profile: ProfileActivity, item: Int) {
        profile.findViewById<View>(R.id.fab).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
    }

    /** A landscape camera shot, red above and blue below, that its EXIF says to turn 90 degrees. */
    private fun shoot(path: String) {
        val shot = Bitmap.createBitmap(4800, 2400, Bitmap.Config.ARGB_8888)
        // Blue fills the whole bitmap, then red is drawn only inside the clip, which covers rows 0
        // to 1200 of 2400: the top half.
        Canvas(shot).apply { drawColor(Color.BLUE); clipRect(0, 0, 4800, 1200); drawColor(Color.RED) }
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { shot.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
    }

    @Test
    fun aGalleryPhotoIsScaledTurnedUprightUploadedAndCanBeRemoved() {
        // Storage is granted up front, so the gallery row goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = start(ProfileActivity::class.java)
        choose(profile, 1)
        val gallery = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // the gallery's pick: an image that the device's media store holds
        val picked = profile.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg") })!!
        // The media store row gives the file's path in its DATA column; the shot is written there,
        // so the picked URI leads to real image bytes.
        profile.contentResolver.query(picked, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
                .use { it.moveToFirst(); shoot(it.getString(0)) }
        // The gallery's answer is delivered as RESULT_OK with the picked URI as its data.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))

        waitUntil { fetch("_User", member).has("photo") }
        val url = fetch("_User", member).getJSONObject("photo").getString("url")
        // The upright image is 2400 by 4800 and is scaled down by 4.8 to 500 by 1000. JPEG shifts
        // colors, so each sampled pixel is classed by whether red or blue dominates.
        val uploaded = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(listOf(500, 1000), listOf(uploaded.width, uploaded.height))
        // upright: the shot's top (red) is now on the right
        assertEquals(listOf(Color.BLUE, Color.RED), listOf(uploaded.getPixel(50, 500), uploaded.getPixel(450, 500))
                .map { if (Color.red(it) > Color.blue(it)) Color.RED else Color.BLUE })

        choose(profile, 2)
        // Row 2 removes the photo field from the server's user record.
        waitUntil { !fetch("_User", member).has("photo") }
        assertFalse(fetch("_User", member).has("photo"))
    }

    @Test
    fun aCameraShotIsUploadedEvenWhenTheProfileWasRecreatedMeanwhile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        // The host's media store can't scan files, which Android does to a camera's file address
        // for apps that target below R; from R on, the address is handed on as it is.
        controller.get().applicationInfo.targetSdkVersion = Build.VERSION_CODES.R
        // Row 0 starts the camera with an EXTRA_OUTPUT file address, and the shot is written to
        // that file's path as a camera app would do.
        choose(controller.get(), 0)
        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shoot(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // the system recreates the profile while the camera app is in front
        val profile = controller.recreate().get()
        // The camera returns no data intent, so the recreated activity must still know which
        // output file it asked for, and it must upload that file.
        shadowOf(profile).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        waitUntil { fetch("_User", member).has("photo") }
    }

    @Test
    fun aTapAfterRefusingTheStoragePermissionOnceAsksForItAgain() {
        val profile = start(ProfileActivity::class.java)
        // A pending rationale means the user refused once, so tapping row 0 must request
        // WRITE_EXTERNAL_STORAGE again.
        shadowOf(profile.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        choose(profile, 0)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                shadowOf(profile).lastRequestedPermission.requestedPermissions.toList())
    }
}
