package com.valmenix.inine.util

import java.io.File

object FileUtils {

    /** Deletes [dir] with everything in it. */
    fun deleteDir(dir: String) {
        File(dir).deleteRecursively()
    }
}
