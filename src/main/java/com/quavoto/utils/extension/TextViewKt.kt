/*
 * Sets this view's typeface from the named font asset through createTypeface.
 */
package com.quavoto.utils.extension

import android.widget.TextView

fun TextView.applyTypeFaceFromFile(fileName: String){
	this.typeface = createTypeface(this.context, fileName)
}
