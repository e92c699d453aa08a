/*
 * Builds receipt lines from label and value pairs, all at one font size. amountAlignSides turns an
 * amount into two lines, or into three with a description line in between. NO_DATA is printed in
 * place of a missing currency.
 */
@file:JvmName("ShiftToPrinterDataKt")

package com.bririno.cashier.presenter.shift

import com.jalvovan.model.GenericLabel
import com.jalvovan.model.GenericLine

const val NO_DATA = "---"
/**
 * "HH" is the 24-hour clock, so 14:05 prints as 14:05.
 */
const val DATA_FORMAT = "HH:mm dd-MM-yyyy"
const val FONT_SIZE = 24f

fun alignSides(label: String, value: String) =
    GenericLine(
        arrayListOf(
            GenericLabel(
                label,
                FONT_SIZE
            ),
            GenericLabel(
                value,
                FONT_SIZE,
                2
            )
        )
    )

/**
 * Value and amount are printed through toString, so any type is accepted. For example, label Cash,
 * value 3, a null currency and amount 12.5 give the lines Cash/3 and ---/12.5.
 */
fun amountAlignSides(label: String, value: Any, currency: String?, amount: Any) =
    arrayListOf(
        alignSides(label, value.toString()),
        alignSides(currency ?: NO_DATA, amount.toString())
    )

/**
 * The description line has an empty value, so only its label is printed.
 */
fun amountAlignSides(
    label: String,
    value: Any,
    description: String,
    currency: String?,
    amount: Any
) =
    arrayListOf(
        alignSides(label, value.toString()),
        alignSides(description, ""),
        alignSides(currency ?: NO_DATA, amount.toString())
    )
