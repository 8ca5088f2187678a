package network

/** Receives the outcome of an upload: the server's answer, or a message to hand to the page. */
interface WebCallbackListener {
    fun sendResultToWeb(result: String?)
    fun onSuccess(back: String?)
}
