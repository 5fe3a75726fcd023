/*
 * Shows photos full-screen in a swipeable pager, with the URL list and starting index taken from
 * the launching Intent. onCreate hides the status bar and builds the Anko layout. It then finds
 * the pager and gives it an adapter over the URLs before jumping to the start page.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.WindowManager
import org.jetbrains.anko.setContentView

class PhotoActivity : BaseActivity() {
    // Intent extra keys
    companion object {
        val urlListKey = "extra_url_list"
        val initPositionKey = "extra_init_position"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        PhotoActivityUi().setContentView(this)
        val pager = findViewById(PhotoActivityUi.pagerId) as ViewPager
        val urlList = intent.getStringArrayListExtra(urlListKey)
        // A missing start-index extra falls back to 0, the first photo.
        val initPosition = intent.getIntExtra(initPositionKey, 0)
        pager.adapter = PhotoPagerAdapter(this, urlList, supportFragmentManager)
        // This is set after the adapter so the index points into the pages that adapter supplies.
        pager.currentItem = initPosition
    }
}
