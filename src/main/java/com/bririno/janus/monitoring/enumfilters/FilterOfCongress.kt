/*
 * Defines three fixed filter kinds: product profile, status and additional information.
 */
package com.bririno.janus.monitoring.enumfilters

enum class FilterOfCongress {
    PRODUCT_PROFILE,
    STATUS,
    ADDITIONAL_INFORMATION
}
