/*
 * Shows a list of playlists and lets the user open one, add tracks to it, remove some of its
 * tracks, delete it, or create a new one. A tap or a long-press menu choice stores a pending
 * action and asks DB_Operation to read one playlist by name. dbReceiver then handles the local
 * broadcast for action_one_playlist and, based on the stored action, opens an adding or deleting
 * dialog or passes the playlist to the host activity. The dialog callbacks add or replace entries
 * in playlists and rebuild the list. The host activity must implement OnChoosePlaylistListener,
 * and the arguments from newInstance supply the starting playlists and track data.
 */
package com.tortetia.portfolioprogect.musicbox.fragment

import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.Toast

import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.actions.DIALOG_ACTION
import com.tortetia.portfolioprogect.musicbox.adapter.CustomAdapter
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import com.tortetia.portfolioprogect.musicbox.database.DB_Operation
import com.tortetia.portfolioprogect.musicbox.dialog.AddingDialog
import com.tortetia.portfolioprogect.musicbox.dialog.DeletingDialog

class PlaylistFragment : Fragment(), AddingDialog.NewPlaylistAddListener, AddingDialog.UpdatePlusDialogListener,
        DeletingDialog.UpdateMinusDialogListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private var mListener: OnChoosePlaylistListener? = null
    private var playlists: ArrayList<MusicDataObject> = ArrayList()
    private var data: List<MusicDataObject> = ArrayList()
    private var content: View? = null
    private var adapter: CustomAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the host activity does not implement
        // OnChoosePlaylistListener.
        mListener = activity as OnChoosePlaylistListener
        if (arguments != null){
            playlists = arguments!!.getParcelableArrayList(ARG_PLAYLIST)
            data = arguments!!.getParcelableArrayList(ARG_DATA)
        }
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the fragment's whole lifetime, not only while its view exists.
        LocalBroadcastManager.getInstance(activity).registerReceiver(dbReceiver,
                IntentFilter(getString(R.string.action_one_playlist)))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(dbReceiver)
    }


    private val dbReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val playlist = intent?.getParcelableArrayListExtra<MusicDataObject>(getString(R.string.param_playlist))
            val playlistName = intent?.getStringExtra(getString(R.string.param_name))
            // Reads the action field set by the most recent tap or menu choice. ACTION_EMPTY, its
            // starting value, falls through to the Toast branch.
            when(action){
                DIALOG_ACTION.ACTION_ADD -> {
                    // Passes the playlist's current track count, so a playlist of 3 tracks gives
                    // 3. The !! throws if the broadcast has no playlist extra.
                    val dialog = AddingDialog(playlistName, data, playlist!!.size,
                            this@PlaylistFragment, this@PlaylistFragment)
                    dialog.show(activity.fragmentManager, "")
                }
                DIALOG_ACTION.ACTION_DELETE_PART -> {
                    val dialog = DeletingDialog(playlistName!!, playlist!!,
                            playlist.size, this@PlaylistFragment)
                    dialog.show(activity.fragmentManager, "")
                }
                DIALOG_ACTION.ACTION_SHOW ->{
                    mListener?.onChoosePlaylist(playlistName!!, playlist!!)
                }
                else -> {
                    Toast.makeText(activity, getString(R.string.wrong_action), Toast.LENGTH_SHORT).show()
                }

            }
        }
    }


    override fun newPlaylistAdd(playlist: MusicDataObject) {
        playlists.add(playlist)
        updateView()
    }

    override fun updatePlusDialog(old: MusicDataObject, new: MusicDataObject) {
        // old must equal an entry in playlists. Otherwise indexOf returns -1 and the assignment
        // throws IndexOutOfBoundsException.
        playlists[playlists.indexOf(old)] = new
        updateView()
    }

    override fun updateMinusDialog(old: MusicDataObject, new: MusicDataObject) {
        playlists[playlists.indexOf(old)] = new
        updateView()
    }

    /**
     * This state is shared between the click handlers and dbReceiver. It keeps its last value
     * until the next click changes it.
     */
    private var action: DIALOG_ACTION = DIALOG_ACTION.ACTION_EMPTY
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val menu = PopupMenu(activity, view)
        menu.inflate(R.menu.playlist_menu)
        menu.setOnMenuItemClickListener{ item ->
            when(item?.itemId){
                R.id.delete ->{
                    // Deletes the playlist from the database by name, then removes it from memory,
                    // then redraws. position is the row that was long-pressed.
                    DB_Operation(activity).deletePlaylist(playlists[position].name)
                    playlists.remove(playlists[position])
                    updateView()
                }
                R.id.add -> {
                    action = DIALOG_ACTION.ACTION_ADD
                    DB_Operation(activity).readOnePlaylist(playlists[position].name)
                }
                R.id.delete_part ->{
                    action = DIALOG_ACTION.ACTION_DELETE_PART
                    DB_Operation(activity).readOnePlaylist(playlists[position].name)

                }
            }
            // Reports every menu item as handled, including ids not matched above.
            true
        }
        menu.show()
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        action = DIALOG_ACTION.ACTION_SHOW
        DB_Operation(activity).readOnePlaylist(playlists[position].name)
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        content = inflater!!.inflate(R.layout.fragment_playlist, container, false)
        // The first draw must come after content is set, because updateView finds its views
        // through content.
        updateView()
        return content
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnChoosePlaylistListener {
        fun onChoosePlaylist(name: String, data: List<MusicDataObject>)
    }

    /**
     * On every change this builds a new CustomAdapter over playlists and rebinds the add button
     * and both list listeners. The `as ListView` cast throws if content is still null.
     */
    private fun updateView(){
        val list = content?.findViewById<View>(R.id.playlist_data) as ListView
        adapter = CustomAdapter(activity, playlists)
        list.adapter = adapter
        content?.findViewById<View>(R.id.add_button)?.setOnClickListener {
            // A null name and a size of 0 make this the dialog for creating a new playlist, unlike
            // the ACTION_ADD case, which passes an existing name and size.
            val dialog = AddingDialog(null, data, 0,
                    this@PlaylistFragment, this@PlaylistFragment)
            dialog.show(activity.fragmentManager, "")
        }
        list.setOnItemClickListener(this)
        list.onItemLongClickListener = this
    }

    companion object {
        private val ARG_PLAYLIST = "playlist"
        private val ARG_DATA = "data"

        /**
         * Stores both lists in the arguments Bundle under the same keys onCreate reads, so the
         * fragment can rebuild them from its arguments.
         */
        fun newInstance(playlists: ArrayList<MusicDataObject>,
                        data: ArrayList<MusicDataObject>): PlaylistFragment {
            val fragment = PlaylistFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_PLAYLIST, playlists)
            args.putParcelableArrayList(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }


}
