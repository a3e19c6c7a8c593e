/*
 * One tab's page of the image screen. It shows the picture decoded from the sticky DevBean's
 * bytes, and on handleTag it turns that picture into the planes its tab needs and writes them with
 * NfcWriter on a worker thread. The writer's callbacks arrive on that thread and are posted to the
 * UI thread to update the activity's title.
 */
package com.ralvatro.anyshow.ui.fragment

import android.graphics.Bitmap
import android.nfc.Tag
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.askjeffreyliu.floydsteinbergdithering.Utils
import com.ralvatro.anyshow.R
import com.ralvatro.anyshow.bean.DevBean
import com.ralvatro.anyshow.constant.Color
import com.ralvatro.anyshow.nfc_srceen.NFCScreen

import kotlinx.android.synthetic.main.activity_nfcscreen.*

import org.greenrobot.eventbus.EventBus

import unnamed.BitmapPixelUtil
import unnamed.NfcWriter
import unnamed.RedChannelExtractor

import kotlin.concurrent.thread

/** Tab 0 writes black, 1 black and red, 2 colour; the write shows in the title. */
class NFCScreenFragment : Fragment(), NFCScreen.OnRefreshListener {
    private val devBean = EventBus.getDefault().getStickyEvent(DevBean::class.java)
    /**
     * Null when the bean has no bytes; until setBitmap supplies one, handleTag does nothing.
     */
    private var bitmap = devBean.bytes?.let { BitmapPixelUtil.getPicFromBytes(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ImageView(context).apply { setImageBitmap(bitmap) }

    /**
     * With no arguments at all the tab falls to colour; a bundle without the key gives 0, which is
     * black and white.
     */
    private fun planes(bitmap: Bitmap) = when (arguments?.getInt("bundle_position")) {
        0 -> Triple(Utils.a(bitmap), null, Color.BW)
        1 -> Triple(Utils.a(bitmap), RedChannelExtractor(bitmap).extract(), Color.BW_RED)
        else -> Triple(bitmap, null, Color.COLOR)
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        (view as ImageView?)?.setImageBitmap(bitmap)
    }

    fun handleTag(tag: Tag) {
        val (black, red, colorType) = planes(bitmap ?: return)
        thread { NfcWriter.getInstance().write(tag, black, red, colorType, devBean.model, this) }
    }

    override fun onProgressChange(progress: Double, message: String) {
        // Example: progress 0.375 with the message "plane 1" shows "plane 1", four spaces, then
        // 37%.
        activity?.runOnUiThread { activity?.tvTitle?.text = message + "    " + (progress * 100).toInt() + "%" }
    }

    override fun onStatusChange(status: Int) {
        // Codes index from 1000: 1004 gives status_refresh_success and 1007 gives
        // status_refresh_error; a code outside 1000..1007 throws.
        val text = intArrayOf(R.string.status_init, R.string.status_data_transmission, R.string.status_start_refresh,
            R.string.status_refreshing, R.string.status_refresh_success, R.string.status_refresh_failed,
            R.string.status_loading, R.string.status_refresh_error)[status - 1000]
        activity?.runOnUiThread { activity?.tvTitle?.setText(text) }
    }
}
