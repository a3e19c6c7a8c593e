/*
 * Colour types, sent as p1 of NfcWriter's start command.
 */
package com.ralvatro.anyshow.constant

object Color {
    const val BW = 0
    const val BW_RED = 1
    const val COLOR = 2
}
