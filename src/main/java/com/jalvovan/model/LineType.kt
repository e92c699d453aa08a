/*
 * Kinds of content a GenericLine can carry.
 */
package com.jalvovan.model

enum class LineType {
    DATAMATRIX, TEXT, IMAGE, QR_CODE
}
