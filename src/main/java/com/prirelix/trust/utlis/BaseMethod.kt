package com.prirelix.trust.utlis

object BaseMethod {

    /** A call or record time in seconds as HH:MM:SS, e.g. 3725 gives 01:02:05. */
    fun getTimeShowStr(seconds: Int): String =
        String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}
