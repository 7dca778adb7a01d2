/*
 * Binds a list of MusicDataObject entries to list rows and draws each row in getView. A row is
 * reused when one is recycled, or inflated from custom_item otherwise; it then gets name, artist,
 * album and a fourth field, plus an image loaded from the entry's uri through ImageFormat. Whether
 * a row counts as a song or a playlist depends only on that entry's duration and uri fields. Item
 * ids are the positions.
 */
package com.tortetia.portfolioprogect.musicbox.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.tortetia.portfolioprogect.musicbox.ImageFormat
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject

open class CustomAdapter(var context: Context?, val data: List<MusicDataObject>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun notifyDataSetChanged() {
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reusing convertView saves inflating a layout for every row; a newly inflated row is not
        // attached to parent.
        var rowView: View = convertView ?: LayoutInflater.from(context).inflate(R.layout.custom_item, null)
        rowView.findViewById<TextView>(R.id.name).text = data[position].name
        rowView.findViewById<TextView>(R.id.artist).text = data[position].artist
        rowView.findViewById<TextView>(R.id.album).text = data[position].album
        // Songs show their duration, other entries show how many items they hold
        if (isSong(position))
            rowView.findViewById<TextView>(R.id.duration).text = data[position].duration
        else
            rowView.findViewById<TextView>(R.id.duration).text = data[position].count.toString()
        if (!isPlaylist(position)) {
            val image: ImageView = rowView.findViewById(R.id.imageView2)
            // context is asserted non-null here, so it must be set before any row that is not a
            // playlist is drawn.
            val imageFormat: ImageFormat = ImageFormat(context!!)
            val uri: Uri = Uri.parse(data[position].uri)
            image.setImageBitmap(imageFormat.format(uri))
        }
        return rowView
    }

    /**
     * A non-empty duration marks a song; any other entry shows its count in the duration field.
     */
    private fun isSong(position: Int): Boolean {
        return data[position].duration != ""
    }

    /**
     * An empty uri marks a playlist, and getView sets no image for it.
     */
    private fun isPlaylist(position: Int): Boolean {
        return data[position].uri == ""
    }

}
