/*
 * One printed line: a list of labels plus a line type. The secondary constructors wrap a single
 * text in one label, with alignment 1 and FONT_SIZE as defaults.
 */
package com.jalvovan.model

data class GenericLine(val labels: List<GenericLabel>, val lineType: LineType = LineType.TEXT) {
    /**
     * A null base64 string becomes an empty label text.
     */
    constructor(base64: String?, lineType: LineType)
            : this(base64 ?: "", 1, FONT_SIZE, lineType)

    constructor(text: String = "",
                alignment: Int = 1,
                fontSize: Float = 32f,
                lineType: LineType = LineType.TEXT)
            : this(listOf(GenericLabel(text, fontSize, alignment)), lineType)

    constructor() : this("", 1, FONT_SIZE, LineType.TEXT)

    constructor(text: String = "") : this(text, 1, FONT_SIZE, LineType.TEXT)

}
