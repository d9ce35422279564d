/*
 * Lets a frame record cross Intents and Bundles. writeToParcel and CREATOR's createFromParcel must
 * handle the fields in the same order, path then time.
 */
package com.valmenix.inine.entity

import android.os.Parcel
import android.os.Parcelable

/** One GIF frame: the image file [path] and the [time] the frame was made. */
data class GifPicModel(val path: String, val time: Long) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GifPicModel> = object : Parcelable.Creator<GifPicModel> {
            // The !! cannot fail for parcels written by writeToParcel, since path is non-null.
            override fun createFromParcel(source: Parcel): GifPicModel =
                GifPicModel(source.readString()!!, source.readLong())

            override fun newArray(size: Int): Array<GifPicModel?> = arrayOfNulls(size)
        }
    }
}
