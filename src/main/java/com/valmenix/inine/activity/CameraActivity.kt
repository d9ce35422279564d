package com.valmenix.inine.activity

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.valmenix.inine.App
import com.valmenix.inine.util.BitmapUtils

/**
 * 相机: takes a photo with the system camera (TakePicturePreview), saves it into App's temp dir
 * and opens the photo editor on it. A cancelled photo just closes.
 */
class CameraActivity : AppCompatActivity() {

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            val path = BitmapUtils.saveBitmap(this, bitmap, App.getContext().getTempDir())
            PictureEditActivity.start(this, path)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            takePicture.launch(null)
        }
    }
}
