// Stand-in for the mediation SDK's main-thread runner.
package com.cleversolutions.basement

import android.os.*

object CASHandler {
    fun main(delayMillis: Long = 0L, action: () -> Unit) { Handler(Looper.getMainLooper()).postDelayed(action, delayMillis) }
}
