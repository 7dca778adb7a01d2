/*
 * Lists the MusicDataObject items from its arguments and, on a tap, starts MusicService and opens
 * SongActivity. newInstance stores the list in a Bundle under ARG_DATA, and onCreate reads it
 * back. Unlike the album and artist lists, this fragment requires no listener from its host
 * activity. A click sends the whole list plus the tapped index to the service rather than a single
 * item.
 */
package com.tortetia.portfolioprogect.musicbox.fragment

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.activity.SongActivity
import com.tortetia.portfolioprogect.musicbox.adapter.CustomAdapter
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import com.tortetia.portfolioprogect.musicbox.service.MusicService

class MainFragment : Fragment() {
    /**
     * Kept as an ArrayList so the same object can be put into the service Intent as one extra.
     */
    private var data: ArrayList<MusicDataObject> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            data = it.getParcelableArrayList<MusicDataObject>(ARG_DATA)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = inflater!!.inflate(R.layout.just_list, container, false)
        val dataList = content.findViewById(R.id.main_data) as ListView
        val adapter = CustomAdapter(activity, data)
        dataList.adapter = adapter
        dataList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val serviceIntent = Intent(activity, MusicService::class.java)
                // The extra keys come from string resources, so the code that reads this Intent
                // must use the same resource strings.
                serviceIntent.putExtra(getString(R.string.data_param), data)
                // The index is zero-based: tapping the third row sends 2, which points into the
                // list sent just above.
                serviceIntent.putExtra(getString(R.string.position_param), position)
                // The service is started before SongActivity opens, and this fragment keeps no
                // binding or result from it.
                activity.startService(serviceIntent)
                val songIntent = Intent(activity, SongActivity::class.java)
                startActivity(songIntent)
            }
        }
        return content
    }

    companion object {
        private val ARG_DATA = "data"

        fun newInstance(data: ArrayList<MusicDataObject>): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }

}
