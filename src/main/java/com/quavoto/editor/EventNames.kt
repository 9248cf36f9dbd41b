/*
 * Holds three compile-time string constants used as event names.
 */
package com.quavoto.editor

object EventNames {
    const val SESSION_COMPLETED = "session_completed"
    const val SESSION_CANCELLED = "session_cancelled"
    const val CONTINUE_WITHOUT_THREAT_CLICKED = "continue_without_threat_clicked"
}
