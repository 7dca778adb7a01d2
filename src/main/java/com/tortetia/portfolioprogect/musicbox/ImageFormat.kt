/*
 * Reads the cover art embedded in a track's file and decodes it to a bitmap; a file without art,
 * or one that can't be read, gets the app's placeholder icon, so every row and the player screen
 * show an image.
 */
package com.tortetia.portfolioprogect.musicbox

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Класс-форматировщик обложки композиции
 * @param context контекст активности
 */
class ImageFormat(var context: Context) {

    /**
     * Загрузка обложки из файла композиции
     * @param uri Uri композиции
     * @return обложка композиции или значок приложения, если обложки нет
     */
    fun format(uri: Uri): Bitmap {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        // A file that can't be read gets the placeholder too.
        val picture = try {
            mediaMetadataRetriever.setDataSource(context, uri)
            mediaMetadataRetriever.embeddedPicture
        } catch (e: RuntimeException) {
            null
        }
        mediaMetadataRetriever.release()
        if (picture != null) return BitmapFactory.decodeByteArray(picture, 0, picture.size)
        return BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)
    }
}
