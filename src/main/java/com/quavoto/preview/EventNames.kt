/*
 * Holds fixed snake_case event name strings, one per click action, as compile-time constants.
 */
package com.quavoto.preview

internal object EventNames {
    const val SESSION_INFO_CLICKED = "session_info_clicked"
    const val PREVIEW_EDIT_CLICKED = "preview_edit_clicked"
    const val DELETE_CLICKED = "delete_clicked"
    const val COPY_CLICKED = "copy_clicked"
    const val SHARE_CLICKED = "share_clicked"
}
