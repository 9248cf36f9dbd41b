/*
 * Holds the selected thumbnail ids that deleteSessions passes to deleteByIdList.
 */
package com.quavoto.listing.model

data class ListingState(
    val selectedThumbnail: List<String>
)
