/*
 * One-shot effects the mode selection view model emits for the UI.
 */
package com.quavoto.modeselection

import com.jallaro.data.v2.data.SessionType

sealed class Effects {
    data class StartEditor(
        val docId: String,
        val sessionType: SessionType,
        val sessionCount: Int) : Effects()
}
