/*
 * Reads a track's duration from its metadata once, when the object is constructed, and renders it
 * as minutes and seconds. The constructor does the media read, so format can be called repeatedly
 * without opening the file again.
 */
package com.tortetia.portfolioprogect.musicbox

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Класс-форматировщик длительности композиции к виду ММ:СС
 * @param context контекст активности
 * @param uri Uri композиции
 */
class DurationFormat(context: Context, uri:Uri) {

    private var duration: String = ""
    /**
     * Загрузка информации из файла композиции
     */
    init {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        // A file that can't be read, or has no duration, keeps the empty duration, shown as 0:00.
        try {
            mediaMetadataRetriever.setDataSource(context, uri)
            duration = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""
        } catch (e: RuntimeException) {
        } finally {
            mediaMetadataRetriever.release()
        }
    }
    /**
     * Преобразование длительности композиции
     * @return длительность композиции в формате ММ:СС
     */
    fun format(): String{
        val timerInMilliseconds : Int = duration.toIntOrNull() ?: 0
        var timerInSeconds = timerInMilliseconds/1000
        val minutes = timerInSeconds/60
        timerInSeconds%= 60
        // Only the seconds get a leading zero, and the minutes are never padded or wrapped into
        // hours. For example, 185000 ms gives 185 s, which is 3 minutes and 5 seconds, so "3:05";
        // 3725000 ms gives "62:05".
        if(timerInSeconds<10) return minutes.toString() + ":0" + timerInSeconds.toString()
        return minutes.toString() + ":" + timerInSeconds.toString()
    }




}
