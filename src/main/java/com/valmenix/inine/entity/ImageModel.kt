package com.valmenix.inine.entity

/** The sample pictures shipped in assets/sample/, as paths Glide can load. */
object ImageModel {

    private const val SAMPLE_DIR = "file:///android_asset/sample/"

    /** The 8 samples of the home tab. */
    @JvmStatic
    fun getDatas(): List<String> = (1..8).map { "${SAMPLE_DIR}sample_$it.png" }

    /** The 4 samples of the image tab. */
    @JvmStatic
    fun getDatas2(): List<String> = (9..12).map { "${SAMPLE_DIR}sample_$it.png" }
}
