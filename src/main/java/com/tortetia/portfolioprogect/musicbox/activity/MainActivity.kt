/*
 * Hosts the main screen, where a bottom navigation bar swaps between four list fragments and opens
 * the player screen. Song, album, artist and playlist lists are requested from DB_Operation and
 * come back as local broadcasts. dbReceiver stores those lists and turns them into freshly built
 * fragments, but it only listens between onStart and onStop. The chosen playlist name and SQL
 * selection are restored from SettingsManager in onCreate and saved on every onPause. Artist,
 * album and back-button actions all go through update, which clears the playlist and rereads
 * everything.
 */
package com.tortetia.portfolioprogect.musicbox.activity

import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.SettingsManager
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import com.tortetia.portfolioprogect.musicbox.database.DB_Operation
import com.tortetia.portfolioprogect.musicbox.fragment.AlbumFragment
import com.tortetia.portfolioprogect.musicbox.fragment.ArtistFragment
import com.tortetia.portfolioprogect.musicbox.fragment.MainFragment
import com.tortetia.portfolioprogect.musicbox.fragment.PlaylistFragment

class MainActivity : AppCompatActivity(), ArtistFragment.OnChooseArtistListener, AlbumFragment.OnChooseAlbumListener, PlaylistFragment.OnChoosePlaylistListener {


    //поля главной Активити
    private var currentPlaylist: String? = null //текущий плейлист
    private var data: ArrayList<MusicDataObject> = ArrayList() //информация об аудиозаписях
    private var artist: ArrayList<MusicDataObject> = ArrayList()  //информация об исполнителях
    private var album: ArrayList<MusicDataObject> = ArrayList() //информация об альбомах
    private var playlists: ArrayList<MusicDataObject> = ArrayList() //информация о плейлистах

    //поля фрагментов
    private var mainFragment: Fragment = MainFragment()
    private var artistFragment: Fragment = ArtistFragment()
    private var albumFragment: Fragment = AlbumFragment()
    private var playlistFragment: Fragment = PlaylistFragment()
    /**
     * This is the SQL condition passed to DB_Operation.readAll; the default selects every row
     * flagged as music, and the artist and album callbacks replace it.
     */
    private var selection = "is_music != 0"

    /**
     * Обработчик нажатий на элементы интерфейса
     */
    private val mListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        var result = false

        // Returning true marks the tapped item as selected. The player item leaves result false,
        // so the bar keeps its previous selection while SongActivity opens.
        when (item.itemId) {

            R.id.navigation_main -> {
                // Fragments are shown as they stand, so each tab displays whatever lists its
                // fragment was last built with.
                setFragment(mainFragment)
                result = true
            }
            R.id.navigation_album -> {
                setFragment(albumFragment)
                result = true
            }
            R.id.navigation_artist -> {
                setFragment(artistFragment)
                result = true
            }
            R.id.navigation_playlist -> {
                setFragment(playlistFragment)
                result = true
            }
            R.id.navigation_current -> {
                val intent = Intent(this, SongActivity::class.java)
                startActivity(intent)
            }
        }
        result
    }

    /**
     * Получение интентов от объектов
     */
    private var dbReceiver = object : BroadcastReceiver() {
        // Each broadcast replaces the stored lists wholesale, and the !! on every extra throws if
        // that list is absent from the intent.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            //при получении информации о данных
            if (action == getString(R.string.action_read_all)) {
                data = intent?.getParcelableArrayListExtra<MusicDataObject>(getString(R.string.param_song))!!
                album = intent?.getParcelableArrayListExtra<MusicDataObject>(getString(R.string.param_album))!!
                artist = intent?.getParcelableArrayListExtra<MusicDataObject>(getString(R.string.param_artist))!!
                // The fragments are rebuilt before switching because the existing fragment objects
                // were made from the previous lists. The main tab is shown after each of these
                // broadcasts, so one call to update switches to it twice.
                updateFragments() //перерисовка фрагментов
                setFragment(mainFragment)
            }
            //при получении информации о плейлистах
            else if (action == getString(R.string.action_all_playlist)) {
                playlists = intent?.getParcelableArrayListExtra<MusicDataObject>(
                        getString(R.string.param_playlists))!!
                updateFragments() //перерисовка фрагментов
                setFragment(mainFragment)
            }
            //при получении информации об аудиозаписях плейлиста
            else if (action == getString(R.string.action_one_playlist)) {

                //если текущий плейлист задан
                if (currentPlaylist != null) {
                    mainFragment = MainFragment.newInstance(intent?.getParcelableArrayListExtra<MusicDataObject>(getString(R.string.param_playlist))!!)
                    setFragment(mainFragment)
                }
            }
        }
    }


    /**
     * Создание Активити, вызов методов для загрузки настроек, задание начальных значений
     * @param savedInstanceState - данные о предыдущем состоянии Активити
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The listener is attached before the item is selected so that selecting navigation_main
        // fires it. This shows the initial main fragment, which is still empty, before any data
        // has been requested.
        val navigationView = findViewById<BottomNavigationView>(R.id.navigation)

        //для контроля нажатий на кнопки
        navigationView.setOnNavigationItemSelectedListener(mListener)

        //выбор основного фрагмента
        navigationView.selectedItemId = R.id.navigation_main

        // загружаем сохраненные настройки
        val settings = SettingsManager(this)
        // Settings are loaded after the first fragment is shown, and a saved playlist name decides
        // which database requests follow.
        settings.loadSettings()
        val name = settings.playlist
        selection = settings.selection


        //если плейлист выбранный – выводится информация об этом плейлисте
        if (name != null) {
            val database = DB_Operation(this)
            currentPlaylist = name
            // Only the playlist's songs are requested, so data, artist, album and playlists stay
            // empty until update runs. The results arrive only through dbReceiver, which onStart
            // registers.
            database.readOnePlaylist(name)
        } else {
            // иначе выводится вся имеющаяся информация
            val database = DB_Operation(this)
            currentPlaylist = null
            // readAll and readAllPlaylists reply with separate broadcasts, and dbReceiver handles
            // each one independently.
            database.readAll(selection)
            database.readAllPlaylists()
        }


    }



    /**
     * Действие на старте Активити
     * Регистрация BroadcastReceiver
     */
    override fun onStart() {
        super.onStart()
        //регистрация BroadcastReceiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(getString(R.string.action_read_all))
        intentFilter.addAction(getString(R.string.action_all_playlist))
        intentFilter.addAction(getString(R.string.action_one_playlist))
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(dbReceiver, intentFilter)
    }

    /**
     * Отмена регистации BroadcastReceiver при остановке Активити
     */
    override fun onStop() {
        super.onStop()
        // Replies sent while the activity is stopped are not received here and are not replayed
        // later.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dbReceiver)
    }

    /**
     * Сохранение настроек при паузе приложения
     */
    override fun onPause() {
        super.onPause()
        val settings = SettingsManager(this)
        // Saving on every pause means the playlist and selection in effect when the user leaves
        // are the ones the next onCreate restores.
        settings.saveSettings(currentPlaylist,selection)
    }

    /**
     * Действие реализуемое при нажатии на кнопку назад - возврат к изначальному списку аудиозаписей
     */
    override fun onBackPressed() {
        // super is not called, so Back never closes this activity; instead it returns to all music
        // and clears the current playlist.
        update("is_music != 0", null)
    }

    /**
     * Изменение выборки из исполнителей
     * @param selection - sql-выборка
     */
    override fun onChooseArtist(selection: String) {
        update(selection, null)
    }

    /**
     * Изменение выборки из альбомов
     * @param selection - sql-выборка
     */
    override fun onChooseAlbum(selection: String) {
        update(selection, null)
    }

    /**
     * При нажатии на плейлист данный метод заменяет основной фрагмент на фрагмент с
     * аудиозаписями данного плейлиста
     * @param name Название выбраного плейлиста
     * @param data Список композиций в данном плейлисте
     */
    override fun onChoosePlaylist(name: String, data: List<MusicDataObject>) {
            // The main fragment is replaced but not shown, so the playlist's songs appear the next
            // time the main tab is selected. selection is left unchanged.
            mainFragment = MainFragment.newInstance(data as ArrayList<MusicDataObject>)
            currentPlaylist = name
    }

    /**
     * Обновить списки фрагментов
     *
     * @param select - sql-выборка
     * @param name - название плейлиста
     */
    private fun update(select: String, name: String?) {
        // Both values are set before the reads so that onPause saves the new state even if no
        // reply has arrived yet.
        selection = select
        currentPlaylist = name
        val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
        // Selecting the main tab fires mListener, which shows the old main fragment at once; the
        // new lists replace it when the read broadcasts come back.
        navigationView.selectedItemId = R.id.navigation_main
        //чтение списков
        val database = DB_Operation(this)
        database.readAll(select)
        database.readAllPlaylists()
    }


    /**
     * Обновление фрагментов - перерисовка
     */
    private fun updateFragments() {
        mainFragment = MainFragment.newInstance(data)
        artistFragment = ArtistFragment.newInstance(artist)
        albumFragment = AlbumFragment.newInstance(album)
        // The playlist fragment receives the full song list along with the playlists.
        playlistFragment = PlaylistFragment.newInstance(playlists, data)

    }

    /**
     * Переключение текущего фрагмента
     * @param newFragment - фрагмент, с которым будет произведена замена
     */
    private fun setFragment(newFragment: Fragment) {
        // This uses the framework fragmentManager, which matches android.app.Fragment. replace
        // drops whatever R.id.content holds, and commit schedules the change rather than applying
        // it immediately.
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction?.replace(R.id.content,newFragment)
        fragmentTransaction?.commit()
    }

}
