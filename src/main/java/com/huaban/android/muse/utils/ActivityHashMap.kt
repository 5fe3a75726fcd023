/*
 * Maps fixed string keys to Activity classes, so code that holds only a key can look up which
 * Activity to open. The map lives in one shared, mutable HashMap in the companion object and
 * starts empty. initMap must run before any lookup, or every get returns null. Calling initMap
 * again just puts the same ten entries back, so repeated calls leave the map unchanged.
 */
package com.huaban.android.muse.utils

import android.app.Activity
import com.huaban.android.muse.activities.AccountActivity
import com.huaban.android.muse.activities.BoardsActivity
import com.huaban.android.muse.activities.CollectionsActivity
import com.huaban.android.muse.activities.MyWorkActivity
import com.huaban.android.muse.activities.NotificationSettingsActivity
import com.huaban.android.muse.activities.SettingsActivity
import com.huaban.android.muse.activities.WalletActivity
import com.huaban.android.muse.activities.WebViewActivity
import com.huaban.android.muse.activities.WithdrawActivity
import com.huaban.android.muse.activities.WorkflowActivity

class ActivityHashMap {

    companion object {
        val ACTIVITY_SETTINGS = "settings"
        val ACTIVITY_WEB_VIEW = "webView"
        val ACTIVITY_WALLET = "wallet"
        val ACTIVITY_WITHDRAW = "withdraw"
        val ACTIVITY_NOTIFICATION_SETTING = "notification_settings"
        val ACTIVITY_BOARDS = "activity_boards"
        val ACTIVITY_COLLECTIONS = "activity_collections"
        val ACTIVITY_MY_WORK = "activity_my_work"
        val ACTIVITY_WORKFLOW = "activity_workflow"
        val ACTIVITY_ACCOUNT = "activity_account"

        /**
         * Keys are the ACTIVITY_* strings above. A lookup with any other string returns null.
         */
        val ACTIVITY_HASH_MAP: MutableMap<String, Class<out Activity>> = HashMap()

        /**
         * Each of the ten key constants gets exactly one put here. A new constant without a
         * matching put here cannot be looked up.
         */
        fun initMap() {
            ACTIVITY_HASH_MAP.put(ACTIVITY_SETTINGS, SettingsActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_WEB_VIEW, WebViewActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_WALLET, WalletActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_WITHDRAW, WithdrawActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_NOTIFICATION_SETTING, NotificationSettingsActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_BOARDS, BoardsActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_COLLECTIONS, CollectionsActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_MY_WORK, MyWorkActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_WORKFLOW, WorkflowActivity::class.java)
            ACTIVITY_HASH_MAP.put(ACTIVITY_ACCOUNT, AccountActivity::class.java)
        }
    }
}
