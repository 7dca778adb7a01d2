/*
 * Lists what a dialog can do with a song: add it to a playlist, show its details or remove it from
 * a playlist, plus ACTION_EMPTY.
 */
package com.tortetia.portfolioprogect.musicbox.actions

/**
 * Действие для диалога
 */

enum class DIALOG_ACTION {
    ACTION_ADD, //добавить композицию в плейлист
    ACTION_SHOW, //показать подробную информацию о композиции
    ACTION_DELETE_PART, //удалить композицию из плейлиста
    ACTION_EMPTY
}
