/*
 * Shared constants for Star printing: search prefix, port settings, preference key and timeout.
 */
package com.jalvovan.star.settings

const val TYPE_BLUETOOTH = "BT:"
const val PORT = "mini"
const val PREF_KEY_PORT_NAME = "pref_key_port_name"
const val STAR_WIDTH = 576
const val STAR_CHAR_LENGTH = 48
const val TIMEOUT = 5000
