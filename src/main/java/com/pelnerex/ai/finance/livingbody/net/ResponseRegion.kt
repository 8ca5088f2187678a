/*
 * Mutable holder for one response's status, its police check, face compare and remake scores and
 * flags, and an optional custom serial.
 */
package com.pelnerex.ai.finance.livingbody.net

data class ResponseRegion(var status: ResponseStatus) {

    var policeCheckScore: Double = 0.0
    var isPoliceCheckSuccess = false
    var faceCompareConfidence: Double = 0.0
    var isFaceCompareSuccess = false
    var remakeScore: Double = 0.0
    var isRemake = false

    var customSerial: String? = null
}
