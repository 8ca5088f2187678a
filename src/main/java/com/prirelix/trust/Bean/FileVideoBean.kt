/*
 * Video file record; toString prints all four fields, and time defaults to 0.
 */
package com.prirelix.trust.Bean

data class FileVideoBean(
    var path:String,
    var length:String,
    var duration:String,
    var time:Long = 0,
) {
    override fun toString(): String {
        return "FileVideoBean(path='$path', length='$length', duration='$duration', time=$time)"
    }
}
