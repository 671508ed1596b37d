// Stand-in for the host mediation SDK's logger (com.almevia.msp.util).
package com.almevia.msp.util

object Logger {
    fun info(message: String) = println(message)
}
