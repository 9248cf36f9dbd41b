package com.quavoto.modeselection

/**
 * Event name for the start-session click.
 */
const val START_SESSION_CLICKED = "start_session_clicked"
