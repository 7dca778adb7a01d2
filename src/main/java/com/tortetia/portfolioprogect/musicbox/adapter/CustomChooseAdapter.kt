/*
 * Shows MusicDataObject entries as checkable rows and records which ones the user has picked. The
 * chosen array holds one flag per position and is sized once from data when the adapter is built,
 * so data must keep that size. getItem returns the flag, not the entry. getView binds text and
 * image, restores the checkbox from chosen, and adds a click listener that toggles both the
 * checkbox and the flag.
 */
package com.tortetia.portfolioprogect.musicbox.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.tortetia.portfolioprogect.musicbox.ImageFormat
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject

class CustomChooseAdapter(val context: Context, val data: List<MusicDataObject>) : BaseAdapter() {
    private var chosen: BooleanArray
    init {
        // Every flag starts false, so no row is chosen at first.
        chosen = BooleanArray(data.size)
    }
    // Returns whether the item at this position is checked
    override fun getItem(position: Int): Any {
        return chosen[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val rowView: View = convertView ?: LayoutInflater.from(context).inflate(R.layout.custom_check_item, null)
        rowView.findViewById<TextView>(R.id.name).text = data[position].name
        rowView.findViewById<TextView>(R.id.artist).text = data[position].artist
        rowView.findViewById<TextView>(R.id.album).text = data[position].album
        rowView.findViewById<TextView>(R.id.duration).text = data[position].duration
        val image: ImageView = rowView.findViewById(R.id.imageView2)
        val imageFormat: ImageFormat = ImageFormat(context)
        val uri: Uri = Uri.parse(data[position].uri)
        image.setImageBitmap(imageFormat.format(uri))
        val checkBox: CheckBox = rowView.findViewById(R.id.checkBox)
        // The flag is copied onto the view on every bind, so a recycled row does not keep the
        // check state of the position it showed before.
        checkBox.isChecked = chosen[position]
        // The whole row takes the click. The listener captures this position, and rebinding a
        // recycled row replaces the listener with one for the new position.
        rowView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkBox.isChecked = !checkBox.isChecked
                chosen[position] = checkBox.isChecked
            }
        })
        return rowView
    }
}
