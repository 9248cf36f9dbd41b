/*
 * Context helpers for reading resources and preferences, plus font helpers that map a Font name to
 * an asset file name and load that file as a Typeface.
 */
package com.quavoto.utils.extension

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.BoolRes
import androidx.annotation.IntegerRes
import com.quavoto.utils.Font

fun Context.getBoolean(@BoolRes id: Int) = resources.getBoolean(id)

fun Context.getInteger(@IntegerRes id: Int) = resources.getInteger(id)

fun <T> Context.getValueFromPreference(prefKey: String, defaultValue: T): T =
	getValueFromPreference(this, prefKey, defaultValue)

fun createTypeface(context: Context, fileName: String) : Typeface {
	// createFromAsset fails if the asset cannot be read.
	return Typeface.createFromAsset(context.applicationContext.assets, fileName)
}

/**
 * Font.valueOf needs an exact constant name: "ROBOTO" gives "Roboto-Regular.ttf", but "roboto"
 * throws IllegalArgumentException.
 */
fun getFontFileName(fontName: String)=
	when(Font.valueOf(fontName)) {
		Font.ROBOTO -> "Roboto-Regular.ttf"
		Font.PACIFICO -> "Pacifico-Regular.ttf"
		Font.GLORIA -> "GloriaHallelujah.ttf"
		Font.GARAMOND -> "EBGaramond-Regular.ttf"
		Font.GENTIUM -> "Gentuim.ttf"
		Font.GOUDYBOOK -> "GoudyBookletter1911.ttf"
		Font.MERRIWEATHER -> "Merriweather-Regular.ttf"
	}
