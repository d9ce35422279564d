package com.valmenix.inine.util

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

object MediaUtils {

    /** Copies the file at [path] into Pictures/inine under a new name, publishes it and returns the new path. */
    fun saveToGallery(context: Context, path: String): String {
        val source = File(path)
        val target = newGalleryFile(source.extension.let { if (it.isEmpty()) "" else ".$it" })
        source.copyTo(target, overwrite = true)
        scan(context, target.absolutePath)
        return target.absolutePath
    }

    /** A new, uniquely named file in Pictures/inine with the given suffix (e.g. ".png"). */
    internal fun newGalleryFile(suffix: String): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "inine")
        dir.mkdirs()
        return File.createTempFile("inine_", suffix, dir)
    }

    /** Tells the media scanner about a file so the gallery shows it. */
    internal fun scan(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
