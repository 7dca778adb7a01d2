/*
 * Persists the current playlist name and the SQL selection clause in a private SharedPreferences
 * file whose name and keys come from string resources. The fields are only filled by loadSettings,
 * so until it runs playlist is null and selection keeps its default. saveSettings writes its
 * arguments straight to storage and does not update these fields.
 */
package com.tortetia.portfolioprogect.musicbox

import android.content.Context
import android.content.SharedPreferences

/**
 * Класс для сохранения и загрузки настроек в файле SharedPreferences.
 * аргумент: context - контекст активности, из которой происходит вызов
 */
class SettingsManager(var context:Context) {

    /**
     * Имя текущего плейлиста
     */
    private var currentPlaylist: String? = null

    /**
     * Имя текущего плейлиста, загруженное из настроек
     */
    val playlist: String?
        get() = currentPlaylist

    /**
     * SQL-запрос, осуществляющий выборку из базы данных
     */
        var selection = "is_music != 0"
         private set

    /**
     * Загрузка текущих настроек из SharedPreferences
     */
    fun loadSettings() {
        val settings: SharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_name),
                Context.MODE_PRIVATE)
        // When nothing has been saved yet, this falls back to the same clause as the field's
        // initial value, so every row flagged as music is selected.
        selection = settings.getString(context.getString(R.string.preference_selection), "is_music != 0")
        // This is null when no playlist was saved, and MainActivity treats that as a request to
        // show the whole library.
        currentPlaylist = settings.getString(context.getString(R.string.preference_playlist), null)
    }

    /**
     * Сохранение заданных настроек в SharedPreferences
     * @param currentPlaylist - имя текущего плейлиста
     * @param selection - SQL-запрос, осуществляющий выборку из базы данных
     */
    fun saveSettings(currentPlaylist: String?, selection: String?) {
        val settings: SharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_name),
                Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putString(context.getString(R.string.preference_playlist), currentPlaylist)
        editor.putString(context.getString(R.string.preference_selection), selection)
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply()
    }
}
