/*
 * Lists the commands a player can be sent: play, pause and track switching; progress and liveness
 * checks; toggles for power saving, shuffle and looping; plus ACTION_EMPTY.
 */
package com.tortetia.portfolioprogect.musicbox.actions

/**
 * Действие для проигрывателя
 */
enum class SERVICE_ACTION {
    ACTION_PLAY, //проигрывание
    ACTION_PAUSE, //пауза
    ACTION_NEXT, //следующий трек
    ACTION_PREV, //предыдущий трек
    ACTION_UPDATE_PROGRESS, //проверить статус проигрывания
    ACTION_LOW, //изменить режим экономии энергии
    ACTION_MIX, //изменить режим случайного воспроизведения
    ACTION_LOOP, //изменить режим зацикленного воспроизведения
    ACTION_ALIVE, //проверить состояние
    ACTION_EMPTY
}
