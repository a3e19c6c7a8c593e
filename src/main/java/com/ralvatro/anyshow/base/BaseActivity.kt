/*
 * Base screen that inflates getLayoutId(), binds views with ButterKnife, subscribes to the default
 * EventBus, then calls initView and initData in that order, and unsubscribes in onDestroy. The
 * title-bar helpers fill the title and icons and make the left icon close the screen.
 */
package com.ralvatro.anyshow.base

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife

import kotlinx.android.synthetic.main.activity_nfcscreen.*

import org.greenrobot.eventbus.EventBus

/** Registers before initView, so a sticky DevBean has arrived there. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ButterKnife.bind(this)
        registerEventBus()
        initView()
        initData()
    }

    fun registerEventBus() {
        // The check keeps a second call from registering twice, which EventBus refuses with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun setTitleBar(title: Int, left: Int, right: Int) {
        tvTitle.setText(title)
        leftIcon.setImageResource(left)
        rightIcon.setImageResource(right)
        // A right icon id of 0 hides the icon entirely instead of leaving an empty slot.
        rightIcon.visibility = if (right == 0) View.GONE else View.VISIBLE
    }

    fun initTitleBar() = leftIcon.setOnClickListener { finish() }

    fun initToolbar(title: Int, left: Int, right: Int) {
        setTitleBar(title, left, right)
        initTitleBar()
    }
}
