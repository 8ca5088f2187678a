/*
 * Holds a status code, a message and an optional payload of any type, and prints all three in one
 * line.
 */
package com.pelnerex.ai.finance.livingbody.model

class DataResponse {

    var code: Int
    var message: String
    var data: Any?

    constructor(code: Int, message: String, data: Any? = null) {
        this.code = code
        this.message = message
        this.data = data
    }

    override fun toString(): String {
        return "code:" + code + "  message:" + message + "   data:" + data
    }
}
