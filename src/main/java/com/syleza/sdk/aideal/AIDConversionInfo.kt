/*
 * Conversion payload read by AID.sendConversionInfo; null lists become empty arrays.
 */
package com.syleza.sdk.aideal

data class AIDConversionInfo(
    val conversionId: String,
    val conversionName: String?,
    val couponCodes: ArrayList<String>?,
    val totalItems: Int?,
    val totalPrice: Double?,
    val items: ArrayList<ConversionItem>?
)
