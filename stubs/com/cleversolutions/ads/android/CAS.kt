// Stand-in for the mediation SDK's global options.
package com.cleversolutions.ads.android

object CAS {
    class TargetingOptions(var location: Any? = null, var age: Int = 0, var gender: Int = 0)
    class Settings(var taggedAudience: Int = 0, var debugMode: Boolean = false, var mutedAdSounds: Boolean = false)
    val targetingOptions = TargetingOptions()
    val settings = Settings()
}
