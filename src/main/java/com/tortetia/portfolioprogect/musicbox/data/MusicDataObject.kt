/*
 * Carries one track's name, count, album, artist, duration and uri, sortable by name and passable
 * between Android components as a Parcelable; the Parcel constructor, reached through CREATOR,
 * reads fields in the order writeToParcel writes them.
 */
package com.tortetia.portfolioprogect.musicbox.data

import android.os.Parcel
import android.os.Parcelable

data class MusicDataObject(
    val name: String = "",
    var count: Int = 0,
    val album: String = "",
    val artist: String = "",
    val duration: String = "",
    val uri: String = "",
) : Parcelable, Comparable<MusicDataObject> {

    /**
     * Field order must match writeToParcel exactly; a null string read here fails at the !!
     * assertion.
     */
    protected constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(name)
        dest?.writeInt(count)
        dest?.writeString(album)
        dest?.writeString(artist)
        dest?.writeString(duration)
        dest?.writeString(uri)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusicDataObject> =
            object : Parcelable.Creator<MusicDataObject> {
                override fun createFromParcel(parcel: Parcel): MusicDataObject {
                    return MusicDataObject(parcel)
                }

                override fun newArray(size: Int): Array<MusicDataObject?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Compares by name alone, so two same-named tracks rank equal even when equals sees them as
     * different.
     */
    override fun compareTo(other: MusicDataObject): Int {
        return name.compareTo(other.name)
    }
}
