// Stand-in for the NFC e-paper screen (a device): its tag() answers unnamed.NfcWriter, and it keeps the planes
// sent. It is taken away after lostAfter commands.
package epaper

import android.nfc.INfcTag
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.os.Bundle

import java.lang.reflect.Proxy

class EPaperScreen(private var lostAfter: Int = Int.MAX_VALUE) {
    val planes = ArrayList<ByteArray>()
    var colorType = -1
    private var width = 0

    /** A tag of this screen, or with another technology (NfcA is 1) some other tag. */
    fun tag(technology: Int = 1): Tag {
        val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, method, args ->
            when (method.returnType) {
                TransceiveResult::class.java -> answer(args[1] as ByteArray)
                java.lang.Boolean.TYPE -> true
                Integer.TYPE -> 0
                else -> null
            }
        } as INfcTag
        // Robolectric's connect() doesn't reach the tag: it comes connected.
        return Tag(byteArrayOf(1), intArrayOf(technology), arrayOf(Bundle()), 1, 0, service).apply { setConnectedTechnology(technology) }
    }

    private fun answer(command: ByteArray): TransceiveResult {
        if (lostAfter-- <= 0) return TransceiveResult(TransceiveResult.RESULT_TAGLOST, null)
        val p1 = command[1].toInt()
        val data = command.copyOfRange(2, command.size)
        if (command[0] == 0xDB.toByte()) {
            colorType = p1
            width = (data[0].toInt() and 255 shl 8) + (data[1].toInt() and 255)
            planes.clear()
        } else if (command[0] == 0xD2.toByte()) {
            if (planes.size == p1) planes.add(byteArrayOf())
            planes[p1] += data
        }
        return TransceiveResult(TransceiveResult.RESULT_SUCCESS, byteArrayOf(0x90.toByte(), 0))
    }

    /** Whether plane 0 (black) or 1 (red) inks pixel (x, y). */
    fun inked(plane: Int, x: Int, y: Int) = planes[plane][(y * width + x) / 8].toInt() shr 7 - (y * width + x) % 8 and 1 == 1
}
