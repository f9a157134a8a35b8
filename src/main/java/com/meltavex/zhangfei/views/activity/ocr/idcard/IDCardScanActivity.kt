/*
 * Takes an ID card photo with the system camera app, which writes it into a fixed file in the
 * cache directory. On success the activity returns the file's bytes together with the requested
 * side. onCreate starts the capture only on a fresh start, and onActivityResult always finishes,
 * so any other outcome leaves the result cancelled.
 */
package com.meltavex.zhangfei.views.activity.ocr.idcard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * 身份证扫描：the card is photographed with the platform's camera; for RESULT_OK the photo's bytes
 * go back as "idcardImg" with the "side" asked for (0 front, 1 back).
 */
class IDCardScanActivity : Activity() {
    /**
     * Lazy, because cacheDir needs the activity's context, which is not ready when the object is
     * constructed; every scan reuses the same name.
     */
    private val photo by lazy { File(cacheDir, "idcard.jpg") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the camera request is still pending, and launching again would open a
        // second camera.
        if (savedInstanceState == null) {
            // Deletes any earlier photo, so exists() in onActivityResult can only see a file
            // written by this capture.
            photo.delete()
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, because this activity starts only one request.
        if (resultCode == RESULT_OK && photo.exists()) {
            setResult(RESULT_OK, Intent().putExtra("side", intent.getIntExtra("side", 0)).putExtra("idcardImg", photo.readBytes()))
        }
        finish()
    }
}
