/*
 * Hosts a tabbed screen of NFCScreenFragment pages, configured from a DevBean that arrives as a
 * sticky EventBus event. initView sets up NFC foreground dispatch and registers for events, and
 * initData then reads the DevBean to build the tabs and pick the starting one. A cropped image is
 * scaled to the device's pixel size and handed to the fragment of the selected tab, and a
 * discovered tag goes to that same fragment. Foreground dispatch is active only between onResume
 * and onPause.
 */
package com.ralvatro.anyshow.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.fragment.app.Fragment

import butterknife.OnClick

import com.ralvatro.anyshow.R
import com.ralvatro.anyshow.adapter.TabAdapter
import com.ralvatro.anyshow.base.BaseActivity
import com.ralvatro.anyshow.bean.DevBean
import com.ralvatro.anyshow.constant.Color
import com.ralvatro.anyshow.constant.Constant
import com.ralvatro.anyshow.ui.fragment.NFCScreenFragment
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import kotlinx.android.synthetic.main.activity_nfcscreen.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.PermissionHelper
import unnamed.StatusBarUtil

class NFCScreenActivity : BaseActivity() {

    private lateinit var tabAdapter: TabAdapter
    private lateinit var nfcAdapter: NfcAdapter
    private lateinit var filters: Array<IntentFilter>
    private lateinit var pendingIntent: PendingIntent

    /**
     * Copied from devBean in initData and used both for the crop request and as the scale target;
     * they stay 0 until initData runs.
     */
    private var width = 0
    private var height = 0
    private lateinit var devBean: DevBean
    private var currentFragment: NFCScreenFragment? = null
    private var uri: String? = null
    /**
     * Holds one fragment per tab, in tab order, so the selected tab position indexes the matching
     * fragment.
     */
    private lateinit var fragments: ArrayList<Fragment>

    override fun getLayoutId() = R.layout.activity_nfcscreen

    @SuppressLint("ResourceType")
    override fun initData() {
        val bundle = intent.getBundleExtra("open_activity_key")
        uri = bundle?.getString("bundle_uri")
        // devBean is lateinit, so the sticky DevBean must already have been delivered, or this
        // access throws UninitializedPropertyAccessException. The camera icon appears only when
        // there is neither a bundle uri nor devBean.bytes.
        if (uri.isNullOrEmpty() && devBean.bytes == null) {
            rightIcon.setImageResource(R.drawable.take_photo)
            rightIcon.visibility = View.VISIBLE
        }
        val tabs = ArrayList<String>()
        tabs.add(resources.getString(R.string.bw_refresh))
        tabs.add(resources.getString(R.string.bwr_refresh))
        // A COLOR device gets three tabs and three fragments; any other colorType gets two.
        if (devBean.colorType == Color.COLOR) tabs.add(resources.getString(R.string.color))
        fragments = ArrayList()
        (0 until tabs.size).forEach { fragments.add(NFCScreenFragment()) }
        tabAdapter = TabAdapter(
            supportFragmentManager, tabs, object : TabAdapter.FragmentCreator() {
                // Returns the prebuilt fragment for this position after attaching the position and
                // uri as arguments.
                override fun createFragment(position: Int): Fragment {
                    val fragment = fragments[position]
                    val bundle = Bundle()
                    bundle.putInt("bundle_position", position)
                    bundle.putString("bundle_uri", uri)
                    fragment.arguments = bundle
                    fragments.add(fragment)
                    return fragment
                }
            })
        vp.adapter = tabAdapter
        tab.setupWithViewPager(vp)
        width = devBean.sizeWidth
        height = devBean.sizeHeight
        // Modes 0 and 1 open on the first tab, any other mode on the second
        when (devBean.mode) {
            0 -> tab.getTabAt(0)?.select()
            1 -> tab.getTabAt(0)?.select()
            else -> tab.getTabAt(1)?.select()
        }
    }

    override fun initView() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.white))
        initToolbar(R.string.img_mode, R.drawable.back, 0)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        filters = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
        // SINGLE_TOP makes tag intents reach onNewIntent of this instance instead of starting a
        // new one.
        pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, NFCScreenActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
        )
        // If storage permissions are missing, they are requested with code 2001.
        if (!PermissionHelper.hasPermissions(this, *Constant.PERMISSION_SD)) {
            PermissionHelper.requestPermissions(
                this, resources.getString(R.string.permission_sd_warn),
                2001, *Constant.PERMISSION_SD
            )
        }
        registerEventBus()
    }

    /**
     * Because the subscription is sticky, a DevBean posted before registerEventBus is still
     * delivered when registration happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(devBean: DevBean) {
        this.devBean = devBean
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                if (data == null) return
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        val resultUri = result.g()
                        val selectImage =
                            MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                        // This always yields exactly width by height pixels with no filtering,
                        // whatever the crop size. A zero width or height throws here and ends in
                        // the catch below.
                        val bitmap = Bitmap
                            .createScaledBitmap(selectImage, width, height, false)
                        currentFragment = fragments[tab.selectedTabPosition] as NFCScreenFragment
                        currentFragment?.setBitmap(bitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    @OnClick(R.id.rightIcon)
    fun onClickView(v: View) {
        // The cropped result comes back through onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .a(true)
            .b(width, height)
            .a(width, height)
            .a(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent!!.action) {
            // The tag goes to whichever fragment belongs to the tab selected at this moment.
            currentFragment = fragments[tab.selectedTabPosition] as NFCScreenFragment
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            currentFragment?.handleTag(tag!!)
        }
    }

    override fun onPause() {
        super.onPause()
        // This is paired with onResume, so tag intents are captured only while the activity is in
        // the foreground.
        nfcAdapter.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null)
    }
}
