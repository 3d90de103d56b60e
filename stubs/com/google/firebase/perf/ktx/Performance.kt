// Stand-in for Firebase Performance (not served): traces that start and stop, sending nothing.
package com.google.firebase.perf.ktx

import android.os.SystemClock
import com.google.firebase.ktx.Firebase

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance

object FirebasePerformance {
    fun newTrace(name: String) = Trace(name)
}

class Trace(val name: String) {
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    /**
     * Writes the time to the debug log instead of reporting it.
     */
    fun stop() {
        android.util.Log.d("Trace", "$name took ${SystemClock.elapsedRealtime() - startedAt} ms")
    }
}
