/*
 * Shows one user's profile. The user is parsed once from a string intent extra. Header views are
 * filled from that user, and a two-page pager with tabs shows the user's services and boards, both
 * keyed by the user's id. Tapping the header opens a detail screen for the same user.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.BoardsFragment
import com.huaban.android.muse.fragments.UserServiceFragment
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.models.api.toUser
import kotlinx.android.synthetic.main.activity_user.*

import org.jetbrains.anko.onClick

class UserActivity : BaseActivity() {
    companion object {
        val EXTRA_USER = "extra_user"
    }

    /**
     * Parsed on first read and then reused, so the header, the tabs and the click handler all
     * share one User instance.
     */
    val mUser: User by lazy { intent.getStringExtra(EXTRA_USER).toUser() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        initDefaultTitle(getString(R.string.user_title))
        // Cleared so the collapsing layout shows no title text of its own.
        collapsing_toolbar_layout.setTitle("")

        initTabLayout()
        showUserData()
        topHeaderContainer?.onClick { UserDetailActivity.startUserDetailActivity(this@UserActivity, mUser) }
    }


    private fun showUserData() {
        userAvatar.loadUrl(mUser.avatar?.avatarNormalUrl())
        userName.text = mUser.username
        usercCategories.text = mUser.majorCategoryTitle()
        // When extra is null, the rating argument passed into the format string is null too.
        userCount.text = getString(R.string.user_count, mUser.orderCount, mUser.extra?.rating)
        userDesc.text = mUser.desc
        // The badge is only ever made visible here and never hidden, so its default visibility
        // comes from the layout.
        if (mUser.extra?.recommend == true) {
            userRecommand.visibility = View.VISIBLE
        }
    }

    /**
     * Position 0 gives services and every other position gives boards. Since getCount returns 2,
     * only positions 0 and 1 occur.
     */
    class UserPagerAdapter(fm: FragmentManager, val mContext: Context, val mUserId: Long) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment? {
            when (position) {
                0 -> return UserServiceFragment.newInstance(mUserId)
                else -> return BoardsFragment.newInstance(mUserId)
            }
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return mContext.getString(R.string.user_tab_service)
                else -> return mContext.getString(R.string.user_tab_work)
            }
        }
    }

    private fun initTabLayout() {
        viewpager.adapter = UserPagerAdapter(supportFragmentManager, this, mUser.userId)
        // Runs after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewpager);
    }

}
