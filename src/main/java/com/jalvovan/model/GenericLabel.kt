/*
 * Shared print formatting constants, and a label that carries one piece of text with its font
 * size, alignment and style flags.
 */
package com.jalvovan.model

const val DATA_FORMAT = "HH:mm dd-MM-yyyy"
const val NO_DATA = "---"
const val FONT_SIZE = 24f

data class GenericLabel(var text: String,
                        val fontSize: Float = 32f,
                        val alignment: Int = 0,
                        val isBold: Boolean = false,
                        val isUnderline: Boolean = false,
                        val isItalic: Boolean = false)
