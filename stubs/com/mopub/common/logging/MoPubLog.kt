// Stand-in for MoPub's log levels.
package com.mopub.common.logging

object MoPubLog { enum class LogLevel { DEBUG, NONE } }
