/*
 * Shows a two-page image introduction on first launch, then opens MainActivity. After a delay,
 * setupPager reads a stored preference. If it is empty, it stores "1" and sets up the pager plus a
 * button that appears on the second page. Otherwise it goes straight to MainActivity and finishes.
 */
package com.prirelix.trust.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.prirelix.trust.R
import com.prirelix.trust.adapter.IntroductoryAdapter
import com.prirelix.trust.utlis.ShareUtil
import kotlinx.android.synthetic.main.activity_introductory.*

class IntroductoryActivity : Activity() {
    var introductoryState = "" //判断是否第一次进入应用
    val pageImageIds = mutableListOf(R.drawable.p1, R.drawable.p2)//添加背景图
    private val introHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introductory)
        // The posted callback only delays setupPager by
        // 1500 ms on the main thread.
        introHandler.postDelayed({
            setupPager()
        }, 1500)
    }

    override fun onDestroy() {
        // Drops the pending delayed callback so setupPager cannot run after the activity is
        // destroyed.
        introHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun setupPager() {
        introductoryState = "${ShareUtil.getString("isIntroductory", this)}"//判断是否第一次进入应用
        if (introductoryState.isNullOrEmpty()) {
            // The flag is written before the pager is shown, so the introduction is skipped on the
            // next launch even if the user leaves early.
            ShareUtil.putString("isIntroductory", "1", this)

            val adapter = IntroductoryAdapter(pageImageIds)//设置适配器
            vPage.adapter = adapter
            vPage.setBackgroundColor(Color.parseColor("#FFFFFF"));

            vPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float,
                                            positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    when (position) {
                        // Index 1 is the last of the two images, so the button shows only there
                        // and hides again when swiping back.
                        1 -> btn_next.visibility = View.VISIBLE
                        else -> btn_next.visibility = View.INVISIBLE
                    }
                }

            })

            btn_next.setOnClickListener {
                intentActivity()
            }
        } else { //不是第一次进入应用
            intentActivity()
        }
    }

    fun intentActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack.
        finish()
    }
}
