/*
 * Names the font families the app can choose between, as enum constants.
 */
package com.quavoto.utils

enum class Font {
  ROBOTO,PACIFICO,GLORIA,GARAMOND,GENTIUM,GOUDYBOOK,MERRIWEATHER
}
