/*
 * Lets the user add songs to a playlist, either after first typing a new playlist name or, when a
 * name is passed in, straight into that existing playlist. While no name is set, the dialog shows
 * only the text field. A valid name hides the field, fills the song list and sets isTimetoSave, so
 * the next OK press saves instead of asking for a name. Saving reads the checked rows from the
 * adapter and passes them to DB_Operation. It then records a new playlist or a larger size for the
 * old one (chosen by needNew) and reports to the matching listener.
 */
package com.tortetia.portfolioprogect.musicbox.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.adapter.CustomChooseAdapter
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import com.tortetia.portfolioprogect.musicbox.database.DB_Operation

class AddingDialog(var name: String? = null, var data: List<MusicDataObject> = listOf(), var oldSize: Int = 0, var listener: NewPlaylistAddListener? = null, var updateListener: UpdatePlusDialogListener? = null) : DialogFragment(), TextView.OnEditorActionListener, DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Any non-empty text becomes the name and moves the dialog to the song-list step. Empty text
     * only shows a toast and leaves the user on the name step. It returns true in both cases, so
     * the editor action is consumed.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val editText = v as EditText
        if (editText.text.toString() != "") {
            hideKeyboard()
            name = editText.text.toString()
            hideEditText(editText)
            showSongs()
            isTimetoSave = true
        } else {
            Toast.makeText(activity, getString(R.string.wrong_text), Toast.LENGTH_SHORT).show()
        }
        return true
    }

    override fun onShow(dialog: DialogInterface?) {
        // Setting the button's own click listener after show replaces AlertDialog's automatic
        // dismiss, so the dialog stays open until onClick explicitly dismisses it.
        val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        // Before a name exists, OK acts like the keyboard's done action on the text field;
        // actionId and event are not read there.
        if (isTimetoSave) {
            // chosenData must be filled first, because the playlist write and both size updates
            // use it.
            fillChosenData()
            addSongsToPlaylist()
            if (needNew) {
                saveNewPlaylist()
            } else {
                updateOldPlaylist()
            }
            dialog.dismiss()
        } else {
            val editText = content?.findViewById(R.id.editText2) as EditText
            onEditorAction(editText, 0, null)
        }
    }

    interface NewPlaylistAddListener {
        fun newPlaylistAdd(playlist: MusicDataObject)
    }

    interface UpdatePlusDialogListener {
        fun updatePlusDialog(old: MusicDataObject, updated: MusicDataObject)
    }

    private var content: View? = null
    private var adapter: CustomChooseAdapter? = null
    /**
     * False while the name is being typed; true once showSongs has created the adapter that
     * fillChosenData reads.
     */
    private var isTimetoSave: Boolean = false
    private var chosenData:MutableList<MusicDataObject> = mutableListOf()
    /**
     * Stays true unless a name was passed in at creation, which means the songs go to an existing
     * playlist.
     */
    private var needNew:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a rotation the framework rebuilds the dialog through the no-argument constructor,
        // without its songs or listeners, so that copy closes at once.
        if (listener == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        content = initContent()
        val editText  = content?.findViewById(R.id.editText2) as EditText
        editText.setOnEditorActionListener(this)
        // A preset name skips the naming step entirely.
        if (name != null) {
            needNew = false
            hideEditText(editText)
            showSongs()
            isTimetoSave = true
        }
        return initDialog()
    }

    private fun initContent(): View {
        return LayoutInflater.from(activity).inflate(R.layout.list_and_edittext, null)
    }

    private fun initDialog(): Dialog {
        val dialog = AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
        dialog.setOnShowListener(this)
        return dialog
    }

    /**
     * Each row's adapter item is a Boolean that is true when checked; matching indices are mapped
     * back to data. For example, with 3 songs and rows 0 and 2 checked, destination is [0, 2] and
     * chosenData gets data[0] and data[2]. This requires the adapter from showSongs.
     */
    private fun fillChosenData() {
        val destination = mutableListOf<Int>()
        for (i in 0..data.size-1) {
            val item = adapter?.getItem(i) as Boolean
            if (item) {
                destination.add(i)
            }
        }
        for (i in destination) {
            chosenData.add(data[i])
        }
    }

    private fun addSongsToPlaylist() {
        val dbOperation = DB_Operation(activity)
        dbOperation.writePlaylist(name!!, chosenData)
    }

    private fun saveNewPlaylist() {
        val dbOperation = DB_Operation(activity)
        // A new playlist's size is just the number of chosen songs.
        dbOperation.writeToAll(name!!, chosenData.size)
        listener?.newPlaylistAdd(MusicDataObject(name.toString(), chosenData.size))
    }

    private fun updateOldPlaylist() {
        val dbOperation = DB_Operation(activity)
        // New size = oldSize + chosen count, e.g. 5 + 2 = 7; the listener gets (name, 5) and
        // (name, 7).
        dbOperation.updatePlaylist(name!!, (chosenData.size + oldSize))
        updateListener?.updatePlusDialog(MusicDataObject(name.toString(), oldSize), MusicDataObject(name.toString(), (chosenData.size + oldSize)))
    }

    private fun hideEditText(editText: EditText) {
        // INVISIBLE keeps the field's layout space, unlike GONE.
        editText.visibility = View.INVISIBLE
        hideKeyboard()
    }

    private fun showSongs() {
        val list = content?.findViewById(R.id.add_data) as ListView
        // A fresh adapter built over data; fillChosenData later reads its checked state by the
        // same indices.
        adapter = CustomChooseAdapter(activity, data)
        list.adapter = adapter
    }

    private fun hideKeyboard() {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(content?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
