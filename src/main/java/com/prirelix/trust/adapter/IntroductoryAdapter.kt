/*
 * Supplies a ViewPager with one page per drawable resource id in image, each page an inflated
 * layout whose ImageView shows that id; the inflated view itself is returned as the page key, so
 * destroyItem removes it directly and isViewFromObject matches it by identity.
 */
package com.prirelix.trust.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.prirelix.trust.R

class IntroductoryAdapter(val image: List<Int>) : PagerAdapter() {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view = LayoutInflater.from(container.context).inflate(R.layout.viewpager_spvite, container, false)
        val findViewById = view.findViewById<ImageView>(R.id.iv_image)
        findViewById.setImageResource(image[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return image.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}
