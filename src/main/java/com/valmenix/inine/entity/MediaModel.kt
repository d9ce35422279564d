package com.valmenix.inine.entity

/** A picked file, by its path on disk. */
data class MediaModel(val path: String)
