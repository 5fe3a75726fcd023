/*
 * Feeds a list of photo URLs to a pager. Each page is a new PhotoFragment that reads its URL from
 * its arguments and loads it into a drawee view.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.extensions.loadUrl

/**
 * One page a photo URL, in the list's order; a null list gives no pages.
 */
class PhotoPagerAdapter(context: Context, val mUrlList: ArrayList<String>?, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = mUrlList?.size ?: 0

    override fun getItem(position: Int): Fragment = PhotoFragment().apply {
        // Only called for positions below getCount, so a null list, which gives a count of 0,
        // never reaches the !!. The URL goes in the arguments so the fragment can be rebuilt from
        // its saved state.
        arguments = Bundle().apply { putString(PhotoFragment.EXTRA_URL, mUrlList!![position]) }
    }

    /**
     * One photo, fitted whole into the screen.
     */
    class PhotoFragment : Fragment() {
        companion object {
            val EXTRA_URL = "extra_url"
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                SimpleDraweeView(context).apply {
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
                    loadUrl(arguments.getString(EXTRA_URL))
                }
    }
}
