package tracking

import android.util.Log

/** The app's event log: one line per event in the system log. */
object EventTracker {
    fun log(event: String, value: String) {
        Log.i("EventTracker", "$event: $value")
    }
}
