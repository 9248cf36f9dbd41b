package com.quavoto.editor

/**
 * Private to this file, so it cannot clash with other TAG constants.
 */
private const val TAG = "EditorFragmentV2"
