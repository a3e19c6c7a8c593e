/*
 * Robolectric tests that drive the screens end to end: opening each mode from the launcher,
 * editing and writing a template, and writing pictures from the image screen. EPaperScreen objects
 * answer the NFC commands and keep the planes sent, which the tests inspect. Writes run on a
 * worker thread, so hold polls until the title shows the expected status.
 */
package com.ralvatro.anyshow

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralvatro.anyshow.bean.DevBean
import com.ralvatro.anyshow.constant.Color
import com.ralvatro.anyshow.ui.InfoReleaseActivity
import com.ralvatro.anyshow.ui.MainActivity
import com.ralvatro.anyshow.ui.NFCScreenActivity

import epaper.EPaperScreen

import kotlinx.android.synthetic.main.activity_info_release.*
import kotlinx.android.synthetic.main.activity_nfcscreen.tab

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit makes a fresh instance per test, so each test starts from a default 400×300 black,
     * white and red bean.
     */
    private val devBean = DevBean()

    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): ActivityController<T> {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // Without an intent the screen is opened directly, so the test's bean is posted as the
        // sticky one the screen reads.
        if (intent == null) EventBus.getDefault().postSticky(devBean)
        return Robolectric.buildActivity(screen, intent).setup()
    }

    private fun tap(view: View) {
        view.performClick()
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun hold(to: ActivityController<*>, tag: Tag, status: Int) {
        val title = to.get().tvTitle.apply { text = "" }
        to.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        // Up to 2000 rounds of 10 ms, about 20 s, each idling the looper so that titles posted by
        // the writer thread take effect.
        repeat(2000) { if (title.text != to.get().getString(status)) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(to.get().getString(status), title.text)
    }

    private fun Activity.rows() = (0 until template.childCount).map { template.getChildAt(it) as TextView }

    @Test
    fun launcherOpensEachScreenWithThePostedDevBeanAndStoragePromptAndBackIcon() {
        // With no sticky bean the launcher posts its own, and both screens must then hold that
        // bean.
        EventBus.getDefault().removeAllStickyEvents()
        // A non-null intent keeps open from posting the test's bean.
        val launcher = open(MainActivity::class.java, Intent()).get()
        listOf(InfoReleaseActivity::class.java, NFCScreenActivity::class.java).forEachIndexed { i, screen ->
            tap((launcher.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(i))
            val opened = open(screen, shadowOf(launcher).nextStartedActivity).get()
            val devBean = screen.getDeclaredField("devBean").apply { isAccessible = true }.get(opened)
            assertEquals(EventBus.getDefault().getStickyEvent(DevBean::class.java), devBean)
            assertEquals(opened.getString(R.string.permission_sd_warn), shadowOf(dialog()).message)
            tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
            // These are the two storage permissions of PERMISSION_SD.
            assertEquals(2, shadowOf(opened).lastRequestedPermission.requestedPermissions.size)
            tap(opened.leftIcon)
            assertTrue(opened.isFinishing)
        }
    }

    @Test
    fun templateAndRowsFollowThePicksTakeTypedTextAndAreWrittenAndSavedOnlyOnSuccess() {
        devBean.operaModeBytes = unnamed.BitmapPixelUtil.toBytes(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))
        val controller = open(InfoReleaseActivity::class.java)
        val activity = controller.get()
        tap(activity.spinTemplate)
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals(40, (activity.template.background as BitmapDrawable).bitmap.width)
        // Each assignment calls the listener with a null view; ending on index 3 leaves four rows
        // spaced 72.8 apart.
        activity.spinSize.selectedIndex = 5
        activity.spinSize.selectedIndex = 3
        assertEquals(listOf(8.8f, 81.6f, 154.4f, 227.2f), activity.rows().map { it.y })
        // Laying out the list creates its row views.
        activity.rvInfo.layout(0, 0, 400, 2000)
        (activity.rvInfo.getChildAt(0) as TextView).text = "HELLO"
        assertEquals("HELLO", activity.rows()[0].text.toString())
        // The screen answers three commands and loses the tag on the fourth, so the writer's
        // TagLostException shows as refresh failed. A tag without NFC-A technology gives refresh
        // error.
        hold(controller, EPaperScreen(lostAfter = 3).tag(), R.string.status_refresh_failed)
        hold(controller, EPaperScreen().tag(2), R.string.status_refresh_error)
        tap(activity.btnApply)
        assertTrue(dialog().isShowing)
        val screen = EPaperScreen()
        hold(controller, screen.tag(), R.string.status_refresh_success)
        // Black: the first row's text and dots of the orange lines; red: the lines.
        val inked = { plane: Int -> (0 until 300).filter { y -> (0 until 400).any { x -> screen.inked(plane, x, y) } } }
        assertTrue(inked(0).any { it < 70 } && inked(0).none { it in 80..148 })
        assertEquals(listOf(76, 77, 149, 150, 222), inked(1))
        // The bean and the picture are each saved as one file under the bean's id, although two
        // writes failed earlier.
        assertEquals(List(2) { listOf(devBean.id) }, listOf("devBean", "bitmap").map { activity.getExternalFilesDir(it)!!.list()!!.toList() })
        val again = open(InfoReleaseActivity::class.java).get()
        // A screen opened again shows the same mode, size index, rows and template.
        assertEquals(listOf(4, 3, 4, 40), listOf(devBean.mode, again.spinSize.selectedIndex, again.rows().size, (again.template.background as BitmapDrawable).bitmap.width))
        assertEquals(listOf("HELLO", 64f, 8.8f), again.rows()[0].run { listOf(text.toString(), textSize, y) })
        val image = open(NFCScreenActivity::class.java).get()
        // Without colour only two tabs exist.
        assertEquals(listOf(2, 1, View.GONE), listOf(image.tab.tabCount, image.tab.selectedTabPosition, image.rightIcon.visibility))
    }

    @Test
    fun colourAddsATabAndACropIsShownAtTheScreensSizeAndWrittenAsTheTabSays() {
        // With colour the image screen gains a third tab.
        devBean.colorType = Color.COLOR
        val controller = open(NFCScreenActivity::class.java)
        val activity = controller.get()
        val tabs = (0..2).map { activity.tab.getTabAt(it)!!.text }
        assertEquals(listOf("Black/white", "Black/white/red", "Colour", 0, View.VISIBLE), tabs + activity.tab.selectedTabPosition + activity.rightIcon.visibility)
        listOf(Color.BW, Color.BW_RED).forEachIndexed { tab, colorType ->
            activity.tab.getTabAt(tab)!!.select()
            tap(activity.rightIcon)
            // The tap starts an activity for a result, which is answered here with the uri of a
            // packaged drawable.
            val photo = Intent().setData(Uri.parse("android.resource://com.ralvatro.anyshow/" + R.drawable.take_photo))
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, photo)
            val picture = ((activity.supportFragmentManager.fragments[tab].view as ImageView).drawable as BitmapDrawable).bitmap
            assertEquals(listOf(400, 300), listOf(picture.width, picture.height))
            val screen = EPaperScreen()
            hold(controller, screen.tag(), R.string.status_refresh_success)
            // As in NFCScreenFragment.planes, tab 0 sends one plane and tab 1 adds the red one;
            // plane 0 must ink pixel (0, 0).
            assertEquals(listOf(colorType, tab + 1, true), listOf(screen.colorType, screen.planes.size, screen.inked(0, 0, 0)))
        }
    }
}
