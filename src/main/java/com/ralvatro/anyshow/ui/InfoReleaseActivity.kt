/*
 * Lets the user lay out rows of text over a background template sized to the device, then writes
 * that layout to an NFC tag. The DevBean comes in through a sticky EventBus event, and initView
 * dereferences it, so that event must arrive before the view is built. When a tag is discovered,
 * onNewIntent takes a snapshot of the template and splits it into two bitmaps. NfcWriter then
 * writes them on a worker thread and calls back onProgressChange and onStatusChange. On the
 * success status the layout and its bitmaps are saved through FileUtil and two events are posted.
 */
package com.ralvatro.anyshow.ui

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import com.askjeffreyliu.floydsteinbergdithering.Utils
import com.ralvatro.anyshow.R
import com.ralvatro.anyshow.adapter.TemplateInfoAdapter
import com.ralvatro.anyshow.base.BaseActivity
import com.ralvatro.anyshow.bean.BgBean
import com.ralvatro.anyshow.bean.DevBean
import com.ralvatro.anyshow.bean.EventBean
import com.ralvatro.anyshow.bean.InfoBean
import com.ralvatro.anyshow.constant.Color
import com.ralvatro.anyshow.constant.Constant
import com.ralvatro.anyshow.nfc_srceen.NFCScreen
import com.ralvatro.anyshow.utils.FileUtil
import com.ralvatro.anyshow.view.InformationView
import com.ralvatro.anyshow.view.RefreshStatusWindow
import com.ralvatro.anyshow.view.SpinTemplateView
import com.ralvatro.anyshow.view.TemplateView

import kotlinx.android.synthetic.main.activity_info_release.*

import org.angmarch.views.OnSpinnerItemSelectedListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.BitmapPixelUtil
import unnamed.DisplayUtil
import unnamed.NfcWriter
import unnamed.PermissionHelper
import unnamed.RedChannelExtractor
import unnamed.SpaceItemDecoration
import unnamed.SpacingCalculator
import unnamed.StatusBarUtil
import unnamed.TemplateHelp
import unnamed.TimeUtil
import unnamed.ViewSnapshot

import kotlin.concurrent.thread
import kotlin.math.floor

class InfoReleaseActivity : BaseActivity(), NFCScreen.OnRefreshListener {
    private var devBean: DevBean? = null
    /**
     * The current background image; it is replaced by the template spinner and saved as
     * operaModeBytes on success.
     */
    private lateinit var bitmap: Bitmap
    /**
     * The last snapshot sent to a tag; it stays null until a tag has been discovered, and it is
     * saved as bytes on success.
     */
    private var initBitmap: Bitmap? = null
    private lateinit var infos: ArrayList<InfoBean>
    private lateinit var adapter: TemplateInfoAdapter
    private lateinit var refreshStatusWindow: RefreshStatusWindow
    private lateinit var fileUtil: FileUtil
    override fun getLayoutId(): Int = R.layout.activity_info_release

    override fun initData() {
    }

    override fun initView() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.white))
        setTitleBar(R.string.information_release_mode, R.drawable.back, 0)
        initTitleBar()
        // A saved background is decoded and shown; otherwise the default drawable only fills
        // bitmap and is not set as the template background.
        if (null != devBean?.operaModeBytes) {
            bitmap = BitmapPixelUtil.getPicFromBytes(devBean!!.operaModeBytes)
            template.setBackgroundDrawable(BitmapDrawable(bitmap))
            spinTemplate.setBitmap(bitmap)
        } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.template1)
        }
        refreshStatusWindow = RefreshStatusWindow(this)
        fileUtil = FileUtil(this)
        // The template is sized in pixels to the device's width and height, so the snapshot and
        // the row positions share one coordinate space.
        template.layoutParams = FrameLayout.LayoutParams(devBean!!.sizeWidth, devBean!!.sizeHeight)
        //获取Nfc的适配器
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        //设置过滤器，一旦匹配到NFC标签就发起Intent
        filters = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
        //用PendingIntent来包装自己的Intent
        pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
        // Asks for the storage permissions with request code 2001, because a successful refresh
        // writes files through FileUtil.
        if (!PermissionHelper.hasPermissions(this, *Constant.PERMISSION_SD)) {
            PermissionHelper.requestPermissions(this,
                    resources.getString(R.string.permission_sd_warn),
                    2001,
                    *Constant.PERMISSION_SD)
        }

        rvInfo.layoutManager = LinearLayoutManager(this)
        val decoration = SpaceItemDecoration(this)
        decoration.setSpace(DisplayUtil.dp2px(this, 50f))
        rvInfo.addItemDecoration(decoration)
        infos = ArrayList()
        adapter = TemplateInfoAdapter(this, infos)
        rvInfo.adapter = adapter

        spinSize.attachDataSource(TemplateHelp.getSizes())
        // Rebuilds the text rows each time a row size is picked. With sizeHeight 250 and size 24,
        // num = floor(250 / 24) = 10 rows, which leaves 250 - 240 = 10 px. SpacingCalculator
        // spreads those pixels over the 11 gaps into margin, and num - 1 = 9 separator lines are
        // drawn.
        spinSize.onSpinnerItemSelectedListener = OnSpinnerItemSelectedListener { spinner, view, i, l ->
            infos.clear()
            adapter.notifyDataChanged()
            // The saved rows of devBean are dropped only when the callback carries a view; with a
            // null view they are kept and reused below.
            if (null != view) {
                devBean!!.infos?.clear()
            }
            val size = TemplateHelp.getSizes()[i].toInt()
            // number of text rows that fit into the template height
            val num = floor(devBean!!.sizeHeight.toDouble() / size).toInt()
            val layoutNum = num + 1
            val scale = 2
            val height = devBean!!.sizeHeight - num * size
            val margin = SpacingCalculator.calculate(height, layoutNum, scale)
            template.drawLines(resources.getColor(R.color.orange_ff6633), num - 1, size, margin.toFloat())
            for (j in 0 until num) {
                var info: InfoBean
                val infoView =
                        if (null != devBean!!.infos && devBean!!.infos.size > j) {
                            info = devBean!!.infos[j]
                            infos.add(info)
                            adapter.createView(devBean!!.sizeWidth, devBean!!.sizeHeight, info.infoStr,
                                    DisplayUtil.sp2px(this@InfoReleaseActivity, 16 * (info.sizeId + 1).toFloat()), info.x, info.y)
                        } else {
                            info = InfoBean()
                            infos.add(info)
                            adapter.createView(devBean!!.sizeWidth, devBean!!.sizeHeight, "",
                                    DisplayUtil.sp2px(this@InfoReleaseActivity, size.toFloat()), 0f, ((j + 1) * margin + j * size).toFloat())
                        }
                template.addView(infoView)
            }
            adapter.setData(infos)
        }

        // Choosing a template swaps both the shown background and bitmap, which is what gets saved
        // later.
        spinTemplate.setOnSpinnerItemSelectedListener(object : SpinTemplateView.OnItemSelectedListener {
            override fun onItemSelected(position: Int, bean: BgBean) {
                bitmap = bean.bg
                template.background = BitmapDrawable(bean.bg)
            }
        })

        // The first selection restores the row size from the sizeId of the first saved row, or
        // falls back to index 0 when no rows are saved.
        if (null != devBean!!.infos && devBean!!.infos.size > 0) {
            spinSize.selectedIndex = devBean!!.infos[0].sizeId
        } else {
            spinSize.selectedIndex = 0
        }
    }

    /**
     * Builds an off-screen, non-touchable copy of the template with the same background, lines and
     * text views, then captures it at the device size. Every child is cast to InformationView, so
     * the template must hold only those.
     */
    private fun copyTemplateView(templateView: TemplateView): Bitmap? {
        val layoutParams = FrameLayout.LayoutParams(devBean!!.sizeWidth, devBean!!.sizeHeight)
        val templateCopy = TemplateView(this, false)
        templateCopy.layoutParams = layoutParams
        templateCopy.background = templateView.background
        templateCopy.lines = templateView.lines
        for (i in 0 until templateView.childCount) {
            val view = templateView.getChildAt(i) as InformationView
            val viewCopy = InformationView(this)
            viewCopy.setTouchable(false)
            viewCopy.setInfoStr(view.text.toString())
            viewCopy.setTextColor(view.textColors)
            viewCopy.setTextSize(DisplayUtil.sp2px(this, view.textSize))
            viewCopy.setPosition(view.x, view.y)
            viewCopy.typeface = view.typeface
            templateCopy.addView(viewCopy)
        }
        return ViewSnapshot.capture(templateCopy, devBean!!.sizeWidth, devBean!!.sizeHeight)
    }

    @SuppressLint("SetTextI18n")
    override fun onProgressChange(progress: Double, message: String) {
        // Callbacks can come from the NFC writer thread, so the title is set on the UI thread; a
        // progress of 0.456 shows as "45%".
        runOnUiThread {
            tvTitle.text = message + "    " + (progress * 100).toInt() + "%"
        }
    }

    override fun onStatusChange(status: Int) {
        // The save step runs on whatever thread reports the status, before the UI update below. It
        // gathers the info of every row view and gives the record a new id taken from the current
        // time in milliseconds.
        if (status == 1004) {
            val infos = ArrayList<InfoBean>()
            for (i in 0 until template.childCount) {
                val textView = template.getChildAt(i) as InformationView
                infos.add(textView.info)
            }
            devBean!!.infos = infos
            val id = System.currentTimeMillis().toString()
            // A record without an id is new, so both its background bitmap and its DevBean are
            // saved. An existing record has its old DevBean file removed and is saved again under
            // the new id.
            if (TextUtils.isEmpty(devBean!!.id)) {
                devBean!!.id = id
                devBean!!.mode = 4
                devBean!!.createTime = TimeUtil.now()
                devBean!!.bytes = BitmapPixelUtil.toBytes(initBitmap)
                devBean!!.operaModeBytes = BitmapPixelUtil.toBytes(bitmap)
                fileUtil.saveBitmap(id, FileUtil.getBitmapDir(), bitmap)
                fileUtil.saveDevBean(id, FileUtil.getDevBeanDir(), devBean!!)
            } else {
                fileUtil.remove(devBean!!.id, FileUtil.getDevBeanDir())
                devBean!!.id = id
                devBean!!.mode = 4
                devBean!!.createTime = TimeUtil.now()
                devBean!!.bytes = BitmapPixelUtil.toBytes(initBitmap)
                devBean!!.operaModeBytes = BitmapPixelUtil.toBytes(bitmap)
                fileUtil.saveDevBean(id, FileUtil.getDevBeanDir(), devBean!!)
            }
            EventBus.getDefault().post(EventBean(10))
            EventBus.getDefault().post(EventBean(11))
        }
        // Statuses 1004, 1005 and 1007 close the refresh window as well as setting the title;
        // codes outside 1000 to 1007 change nothing.
        runOnUiThread {
            when (status) {
                1000 -> tvTitle.setText(R.string.status_init)
                1001 -> tvTitle.setText(R.string.status_data_transmission)
                1002 -> tvTitle.setText(R.string.status_start_refresh)
                1003 -> tvTitle.setText(R.string.status_refreshing)
                1004 -> {
                    tvTitle.setText(R.string.status_refresh_success)
                    refreshStatusWindow.dismiss()
                }
                1005 -> {
                    tvTitle.setText(R.string.status_refresh_failed)
                    refreshStatusWindow.dismiss()
                }
                1006 -> tvTitle.setText(R.string.status_loading)
                1007 -> {
                    tvTitle.setText(R.string.status_refresh_error)
                    refreshStatusWindow.dismiss()
                }
                else -> {
                }
            }
        }
    }

    /**
     * The event is sticky, so a DevBean posted before this activity subscribed is still delivered,
     * on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(devBean: DevBean) {
        this.devBean = devBean
    }

    private lateinit var nfcAdapter: NfcAdapter
    private lateinit var filters: Array<IntentFilter>
    private lateinit var pendingIntent: PendingIntent

    override fun onPause() {
        super.onPause()
        //失去焦点的时候关闭前台调度系统
        nfcAdapter.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        //获得焦点的时候开启前台调度系统
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null)

    }

    override fun onStop() {
        super.onStop()
        // Both popups are closed so they do not outlive the visible activity.
        refreshStatusWindow.dismiss()
        spinTemplate.dismiss()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //获取到Tag标签对象,只要我们靠近NFC标签，它就能获取到这个Tag标签对象
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent!!.action) {
            // The snapshot and both bitmaps are built here on the UI thread, because they read the
            // views. Only the slow tag write is moved to a background thread, which reports back
            // through this activity's listener callbacks.
            refreshStatusWindow.dismiss()
            //开始写入数据
            val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            initBitmap = copyTemplateView(template)
            val blackBitmap = Utils.a(initBitmap)
            val redBitmap = RedChannelExtractor(initBitmap).extract()
            thread {
                NfcWriter.getInstance().write(tag!!, blackBitmap, redBitmap, Color.BW_RED, devBean?.model, this@InfoReleaseActivity)
            }
        }
    }

    @OnClick(R.id.btnApply, R.id.spinTemplate)
    fun onViewClicked(view: View) {
        when (view.id) {
            // Apply only shows the refresh window; the write itself starts when a tag is
            // discovered in onNewIntent.
            R.id.btnApply -> {
                refreshStatusWindow.show()
            }
            R.id.spinTemplate -> {
                spinTemplate.show()
            }
        }
    }

}
