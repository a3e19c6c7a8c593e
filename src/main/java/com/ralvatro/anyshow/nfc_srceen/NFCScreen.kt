/*
 * Callbacks from NfcWriter.write; status codes run from 1000 to 1007.
 */
package com.ralvatro.anyshow.nfc_srceen

object NFCScreen {
    interface OnRefreshListener {
        fun onProgressChange(progress: Double, message: String)
        fun onStatusChange(status: Int)
    }
}
