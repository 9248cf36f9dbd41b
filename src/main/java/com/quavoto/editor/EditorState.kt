/*
 * Groups the editor screen's values into one immutable data class.
 */
package com.quavoto.editor

import com.jallaro.data.v2.data.DocumentData

data class EditorState(
    val loading: Boolean,
    val documentData: DocumentData,
    val progressPercentage: Int,
    val elapsedSessionCount: Int,
    val isBreakInProgress: Boolean,
    val shouldShowProgress: Boolean,
    val fontSize: Int,
    val fontFamily: String
){
    companion object{
        /**
         * Starting values: loading is true, progress and session count are zero, no break is
         * running, progress is shown, font size is 24 and the family is "ROBOTO".
         */
        fun default():EditorState{
            return EditorState(
                true,
                DocumentData.default(),
                0,
                0,
                false,
                true,
                24,
                "ROBOTO"
            )
        }
    }

}
