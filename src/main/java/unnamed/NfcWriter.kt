/*
 * Writes planes to an NFC-A screen and reports through the listener. write packs every plane
 * first, then connects and sends the start command, then the planes in 240-byte chunks with
 * progress, then the refresh command. send checks each answer, and pack turns a bitmap into bits
 * or bytes.
 */
package unnamed

import android.graphics.Bitmap
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.NfcA

import com.ralvatro.anyshow.constant.Color
import com.ralvatro.anyshow.nfc_srceen.NFCScreen

import java.io.IOException

/**
 * Commands [ins, p1, data] over NFC-A, answered 90 00: DB starts (p1 colour type, data width), D2 sends a chunk
 * of plane p1, D4 refreshes. A pixel is a bit (1 inked), or for colour a byte (RGB 332).
 */
object NfcWriter {
    fun getInstance() = this

    fun write(tag: Tag, black: Bitmap, red: Bitmap?, colorType: Int, model: String?, listener: NFCScreen.OnRefreshListener) {
        // On success the codes run 1006, 1000, 1001, 1002, 1003, 1004. A tag without NFC-A, or a
        // refused or failed exchange, ends at 1007.
        listener.onStatusChange(1006)
        val planes = listOfNotNull(black, red).map { pack(it, colorType) }
        val nfcA = NfcA.get(tag) ?: return listener.onStatusChange(1007)
        // TagLostException is caught before IOException, its superclass, so a lost tag reports
        // 1005 rather than 1007.
        try {
            nfcA.use {
                it.connect()
                listener.onStatusChange(1000)
                // The width goes as two bytes, high byte first: a width of 400 sends 1 and 144.
                send(it, 0xDB, colorType, black.width shr 8, black.width)
                listener.onStatusChange(1001)
                // At 400×300 in black and red, each plane is 15000 bytes and the total is 30000,
                // so each plane takes 63 chunks, the last one 120 bytes long.
                val total = planes.sumOf { plane -> plane.size }.toDouble()
                var sent = 0
                planes.forEachIndexed { p, plane ->
                    for (chunk in plane.asList().chunked(240)) {
                        send(it, 0xD2, p, *chunk.map { byte -> byte.toInt() }.toIntArray())
                        sent += chunk.size
                        listener.onProgressChange(sent / total, "plane ${p + 1}")
                    }
                }
                listener.onStatusChange(1002)
                send(it, 0xD4, 0)
                listener.onStatusChange(1003)
                listener.onStatusChange(1004)
            }
        } catch (e: TagLostException) {
            listener.onStatusChange(1005)
        } catch (e: IOException) {
            listener.onStatusChange(1007)
        }
    }

    private fun send(nfcA: NfcA, ins: Int, p1: Int, vararg data: Int) {
        val command = intArrayOf(ins, p1) + data
        val answer = nfcA.transceive(ByteArray(command.size) { command[it].toByte() })
        // Anything but exactly 90 00 becomes an IOException and thus status 1007.
        if (!answer.contentEquals(byteArrayOf(0x90.toByte(), 0))) throw IOException("refused")
    }

    private fun pack(bitmap: Bitmap, colorType: Int): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Pure red 0xFFFF0000 packs to 0xE0; alpha is dropped by the masks.
        if (colorType == Color.COLOR) return ByteArray(pixels.size) {
            (pixels[it] shr 16 and 0xE0 or (pixels[it] shr 11 and 0x1C) or (pixels[it] shr 6 and 3)).toByte()
        }
        val bits = ByteArray((pixels.size + 7) / 8)
        for (i in pixels.indices) {
            val c = pixels[i]
            // Pixels with luminance below 128 are inked, the first pixel in the high bit: pixel 9
            // sets 0x40 of byte 1, and pure red (76245) is inked too.
            if ((c shr 16 and 255) * 299 + (c shr 8 and 255) * 587 + (c and 255) * 114 < 128000) {
                bits[i / 8] = (bits[i / 8].toInt() or (0x80 shr i % 8)).toByte()
            }
        }
        return bits
    }
}
