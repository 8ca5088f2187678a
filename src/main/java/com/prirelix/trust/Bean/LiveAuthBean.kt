/*
 * Immutable holder for six face-authentication request values, with data-class equality and copy.
 */
package com.prirelix.trust.Bean

data class LiveAuthBean(
    val baseFaceImage: String,
    val baseFaceImageType: String,
    val idcardNumber: String,
    val name: String,
    val onlyFace: Boolean,
    val serverCapabilityType: Int
)
