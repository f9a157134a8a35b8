/*
 * Shows a swipeable guide of four full-page images, then hands off to the main screen. initData
 * reads the display size and builds the pages, one inflated guide_layout per drawable in imgs,
 * which GuidePagerAdapter serves to the ViewPager. Only a tap on the final page's image calls
 * goToMain.
 */
package com.meltavex.zhangfei.views.activity

import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.adapter.GuidePagerAdapter
import com.meltavex.zhangfei.views.base.BaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView

class GuideActivity : BaseActivity<MvpView, BasePresenter<MvpView>>() {

    var screen_width: Int = 0
    var screen_height: Int = 0

    /**
     * Page order follows this array, and its last entry is the only page that reacts to a tap.
     */
    val imgs = intArrayOf(
        R.drawable.guide1,
        R.drawable.guide2,
        R.drawable.guide3,
        R.drawable.guide4
    )

    /**
     * No presenter is supplied, so the base class runs without one.
     */
    override fun getChildPresent(): BasePresenter<MvpView>? = null

    override fun getLayoutID(): Int = R.layout.activity_guide_layout

    override fun initData() {
        super.initData()

        screen_width = windowManager.defaultDisplay.width
        screen_height = windowManager.defaultDisplay.height

        initViews()
    }

    private fun initViews() {
        val viewList = ArrayList<View>()
        val parent = findViewById<ViewPager>(R.id.guide_viewpager)
        for (i in imgs.indices) {
            val view =
                LayoutInflater.from(this).inflate(R.layout.guide_layout, parent, false)
            val image: ImageView? = view.findViewById(R.id.guide_img)
            image?.setImageResource(imgs[i])
            // Only the last guide page leads on
            if (i == imgs.size - 1 && image != null) {
                image.setOnClickListener {
                    goToMain()
                }
            }

            viewList.add(view)
        }
        findViewById<ViewPager>(R.id.guide_viewpager)?.adapter = GuidePagerAdapter(viewList)
    }

    private fun goToMain() {
        // If receiverData is null, the flag is not set, but navigation still proceeds with that
        // null bundle.
        receiverData?.putBoolean("is_goto_main", true)
        ActivityNavigator.goToMain(this, receiverData)
    }
}
