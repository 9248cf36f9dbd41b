/*
 * A closed set of editor effects in which only UpdateBreakTimer carries data, so a when over
 * Effects can be exhaustive without an else branch.
 */
package com.quavoto.editor

sealed class Effects{

    object ShowBreakTimer: Effects()

    object HideBreakTimer: Effects()

    data class UpdateBreakTimer(val progress: Int): Effects()

    object ShowIdleTimer: Effects()

    object HideIdleTimer: Effects()

    object StartAnnoyingSound: Effects()

    object DeleteLastWord: Effects()

    object DeleteEntireContent: Effects()

    object SessionCompleted: Effects()

    object ShowQuitSessionDialog: Effects()

    object CloseEditor: Effects()

}
