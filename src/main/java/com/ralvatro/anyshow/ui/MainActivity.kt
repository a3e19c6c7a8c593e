/*
 * Launcher that makes sure a sticky DevBean exists, then shows one button per mode, each starting
 * its activity.
 */
package com.ralvatro.anyshow.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.ralvatro.anyshow.R
import com.ralvatro.anyshow.bean.DevBean

import org.greenrobot.eventbus.EventBus

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posting only when none exists keeps a bean that other screens have already changed when
        // this screen is created again.
        if (EventBus.getDefault().getStickyEvent(DevBean::class.java) == null) EventBus.getDefault().postSticky(DevBean())
        val layout = LinearLayout(this)
        // mapOf keeps insertion order, so the information release button comes first and the image
        // button second.
        for ((title, screen) in mapOf(R.string.information_release_mode to InfoReleaseActivity::class.java, R.string.img_mode to NFCScreenActivity::class.java)) {
            val button = Button(this)
            button.setText(title)
            button.setOnClickListener { startActivity(Intent(this, screen)) }
            layout.addView(button)
        }
        setContentView(layout)
    }
}
