/*
 * Shared constants giving lengths for the 80 and 58 variants, plus the service package and
 * interface paths.
 */
package com.jalvovan.sunmi.settings

const val SUNMI_CHAR_LENGTH_80 = 1120
const val SUNMI_CHAR_LENGTH_58 = 770
const val SUNMI_PACKAGE_PATH = "woyou.aidlservice.jiuiv5"
const val SUNMI_SERVICE_PATH = "woyou.aidlservice.jiuiv5.IWoyouService"
