package com.valmenix.inine.view

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import com.valmenix.inine.entity.MediaModel
import com.valmenix.inine.entity.PickerMediaParameter
import com.valmenix.inine.entity.PickerMediaResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Picks pictures or videos with the system picker (ACTION_GET_CONTENT). Each picked content: file
 * is copied into the app's cache so the result holds plain file paths; a file: uri is used as it
 * is. At most max items are kept, and fewer than min is no pick. The result carries the
 * parameter's requestCode.
 */
class PickerMediaContract : ActivityResultContract<PickerMediaParameter, PickerMediaResult>() {

    /** The last launched parameter and the app context, read back in parseResult. */
    private var parameter = PickerMediaParameter()
    private var context: Context? = null

    override fun createIntent(context: Context, input: PickerMediaParameter): Intent {
        this.context = context.applicationContext
        parameter = input
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(if (input.isVideo) "video/*" else "image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        if (input.maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PickerMediaResult {
        val requestCode = parameter.code
        val appContext = context
        if (resultCode != Activity.RESULT_OK || intent == null || appContext == null) {
            return PickerMediaResult(false, ArrayList(), requestCode)
        }
        val uris = ArrayList<Uri>()
        val clipData = intent.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i).uri?.let { uris.add(it) }
            }
        } else {
            intent.data?.let { uris.add(it) }
        }
        val picked = ArrayList<MediaModel>()
        for (uri in uris.take(parameter.maxCount)) {
            toPath(appContext, uri, picked.size)?.let { picked.add(MediaModel(it)) }
        }
        if (picked.size < parameter.minCount) {
            Toast.makeText(appContext, "至少选择${parameter.minCount}项", Toast.LENGTH_SHORT).show()
            return PickerMediaResult(false, ArrayList(), requestCode)
        }
        return PickerMediaResult(true, picked, requestCode)
    }

    /** The file path for [uri]: its own path for a file: uri, else a copy in the cache (null if unreadable). */
    private fun toPath(context: Context, uri: Uri, index: Int): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        val dir = File(context.cacheDir, "picked")
        dir.mkdirs()
        val extension = MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(context.contentResolver.getType(uri))
        val name = "${System.currentTimeMillis()}_$index" + if (extension != null) ".$extension" else ""
        val file = File(dir, name)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            file.absolutePath
        } catch (e: IOException) {
            null
        }
    }
}
