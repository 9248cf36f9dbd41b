package com.quavoto.editor

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class ZestEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs){

    var selectionListener: ((Int, Int) -> Unit)? = null

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // The callback is skipped until a layout exists, so listeners never see selections made
        // before the text is laid out.
        if(selectionListener != null && layout != null){
            selectionListener?.invoke(selStart, selEnd)
        }
    }

    fun deleteLastWord(){
        //We temporarily remove the selectionListener so that it is not unnecessarily called
        val needToRestore = selectionListener
        selectionListener = null
        val content = editableText

        val words = content.split(Regex("\\s"))
        val lastWord = words.last()

        // the last word together with the space or line break in front of it
        val startIndex = content.length - (lastWord.length + 1)
        val endIndex = content.length
        // For "ab cd", 5 - (2 + 1) = 2, which deletes " cd". For "abc", the value -1 is clamped to
        // 0, which clears all the text.
        val start = if(startIndex < 0) 0 else startIndex
        content.delete(start, endIndex)


        // put back the selectionListener
        selectionListener = needToRestore
    }

}
