/*
 * Lists the MusicDataObject items passed in its arguments and, on a tap, hands the hosting
 * activity a selection string built from the tapped item's name. newInstance puts the list in a
 * Bundle under ARG_DATA, and onCreate reads it back and casts the activity to
 * OnChooseAlbumListener. onCreateView then binds the list to a CustomAdapter and wires the click.
 * The host must implement the listener, or the cast in onCreate throws ClassCastException.
 */
package com.tortetia.portfolioprogect.musicbox.fragment

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.adapter.CustomAdapter
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject

class AlbumFragment : Fragment() {

    interface OnChooseAlbumListener {
        fun onChooseAlbum(selection: String)
    }

    private var mListener: OnChooseAlbumListener? = null
    private var data: List<MusicDataObject> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListener = activity as OnChooseAlbumListener
        arguments?.let {
            data = it.getParcelableArrayList<MusicDataObject>(ARG_DATA)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        val content = inflater!!.inflate(R.layout.just_list, container, false)
        val dataList = content.findViewById(R.id.main_data) as ListView
        val adapter = CustomAdapter(activity, data)
        dataList.adapter = adapter
        dataList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position is used directly as an index into data, the same list given to the
                // adapter; an item named Blue yields album == ("Blue").
                mListener?.onChooseAlbum("album == (\"${data[position].name}\")")
            }
        }
        return content
    }

    companion object {
        private val ARG_DATA = "data"

        fun newInstance(data: ArrayList<MusicDataObject>): AlbumFragment {
            val fragment = AlbumFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }

}
