/*
 * Stores and reads Serializable bundle entries under their class's simple name, so the writer and
 * the reader need no shared key string.
 */
@file:JvmName("ShiftPresenterKt")

package com.bririno.cashier.presenter.shift

import android.os.Bundle

import java.io.Serializable

fun Bundle.putSerializableByClass(value: Serializable?) {
    value?.apply {
        putSerializable(
            this::class.java.simpleName,
            value
        )
    }
}

/**
 * The lookup uses T's simple name, so a value stored as a subclass of T is not found under this
 * key.
 */
private inline fun <reified T : Serializable> Bundle.getSerializableByClass() =
    getSerializable(T::class.java.simpleName) as T?
