/*
 * Lists a playlist's songs with checkboxes and, on OK, removes the checked ones and stores the
 * playlist's reduced size. OK uses the builder's click listener, so AlertDialog closes itself
 * after onClick runs. The steps run in order: fillChosenData collects the chosen songs,
 * DB_Operation.deleteSongs receives them, and updatePlaylist writes and reports the new count.
 */
package com.tortetia.portfolioprogect.musicbox.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView

import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.adapter.CustomChooseAdapter
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import com.tortetia.portfolioprogect.musicbox.database.DB_Operation

class DeletingDialog(var name: String = "", var data: List<MusicDataObject> = listOf(), var oldSize: Int = 0, var listener: UpdateMinusDialogListener? = null) : DialogFragment(), DialogInterface.OnClickListener {

    /**
     * Created in onCreateDialog; fillChosenData relies on it being set before OK is pressed.
     */
    private var adapter: CustomChooseAdapter? = null
    private var chosenData:MutableList<MusicDataObject> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a rotation the framework rebuilds the dialog through the no-argument constructor,
        // without its songs or listener, so that copy closes at once.
        if (listener == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = LayoutInflater.from(activity).inflate(R.layout.just_list, null)
        val list = content?.findViewById(R.id.main_data) as ListView
        adapter = CustomChooseAdapter(activity, data)
        list.adapter = adapter
        return initDialog(content)
    }

    /**
     * chosenData is filled first because both the deletion and the size calculation use it.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fillChosenData()
        DB_Operation(activity).deleteSongs(name, chosenData)
        updatePlaylist()
    }

    private fun initDialog(content: View): Dialog {
        return AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
    }

    private fun updatePlaylist() {
        // New size = oldSize − chosen count, e.g. 5 songs with 2 checked gives 3; the listener
        // gets (name, 5) and (name, 3).
        DB_Operation(activity).updatePlaylist(name, (oldSize - chosenData.size))
        listener?.updateMinusDialog(MusicDataObject(name, oldSize), MusicDataObject(name, (oldSize - chosenData.size)))
    }

    /**
     * Same selection as when adding: a row whose adapter item is true contributes data at that
     * index, so rows 1 and 3 checked yield data[1] and data[3].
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

    interface UpdateMinusDialogListener {
        fun updateMinusDialog(old: MusicDataObject, updated: MusicDataObject)
    }
}
