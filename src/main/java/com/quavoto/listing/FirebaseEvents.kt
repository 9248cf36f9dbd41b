/*
 * Holds fixed string event keys for listing actions: menu load, home, settings, new document,
 * thumbnail and draft clicks.
 */
package com.quavoto.listing

object FirebaseEvents {

    const val LISTING_MENU_LOADED = "listing_menu_loaded"

    const val HOME_CLICKED = "home_clicked"

    const val SETTINGS_CLICKED = "settings_clicked"

    const val NEW_DOCUMENT_CLICKED = "new_document_clicked"

    const val THUMBNAIL_CLICKED = "thumbnail_clicked"

    const val DRAFT_CLICKED = "draft_clicked"
}
