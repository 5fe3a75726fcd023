/*
 * Builds the settings screen as a list of three menu entries plus a logout button. initList fills
 * menuList, which the adapter shares, and a tapped row is dispatched on its target: the
 * clean-cache sentinel runs cleanCache, and any other non-null target is opened through UrlRouter.
 * cleanCache clears the image pipeline caches and then replaces the third entry with a freshly
 * measured size, so it depends on the order in which initList adds entries.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.MenuListAdapter
import com.huaban.android.muse.models.Menu
import com.huaban.android.muse.utils.UrlRouter
import com.huaban.android.muse.utils.ActivityHashMap

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick

import submodules.huaban.common.auth.AccountManager

class SettingsActivity : BaseActivity() {

    private val aboutUrl = "http://app.example/api/v1/wiki/about"
    /**
     * Sentinel target for the clean-cache row, matched in the click handler instead of being
     * routed.
     */
    private val cleanCacheTarget = "clean_cache"

    /**
     * Handed to MenuListAdapter, and cleanCache later replaces index 2 in it, so entry order from
     * initList must stay as is.
     */
    private var menuList = arrayListOf<Menu>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initDefaultTitle(getString(R.string.me_settings))
        initList()
    }

    private fun initList() {
        menuList.add(Menu(getString(R.string.settings_notification), null, true, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_NOTIFICATION_SETTING, true, null, true))
        menuList.add(Menu(getString(R.string.settings_about), null, true, aboutUrl, true, null, true))
        // cache size shown in megabytes
        menuList.add(Menu(getString(R.string.settings_clean), "${ImagePipelineFactory.getInstance().mainFileCache.size / 1000 / 1000}M", false, cleanCacheTarget, false, null, true))
        settingsList.adapter = MenuListAdapter(this, menuList)
        // position indexes menuList directly, which assumes the adapter shows exactly one row per
        // entry in the same order.
        settingsList.onItemClick { adapterView, view, position, id ->
            val target = menuList[position].target
            target?.let {
                // The clean-cache sentinel is checked first, so it is never passed to UrlRouter;
                // entries with a null target do nothing.
                if (target == cleanCacheTarget) {
                    cleanCache()
                } else {
                    UrlRouter(target).open(this)
                }
            }
        }
        // Logging out is not immediate, because the dialog asks for confirmation first.
        logoutBtn.onClick {
            showLogoutDialog()
        }
    }

    /**
     * Only the positive button logs out and closes this screen; the negative button just dismisses
     * the dialog.
     */
    private fun showLogoutDialog() {
        MaterialDialog.Builder(this)
                .title("提醒")
                .content("确定要退出吗?")
                .positiveText("确定")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        AccountManager.getInstance().logout()
                        finish()
                    }
                })
                .negativeText("取消")
                .show()
    }

    /**
     * The progress dialog is shown and dismissed within this one call, around clearCaches.
     */
    private fun cleanCache() {
        val dialog = MaterialDialog.Builder(this)
                .title("请稍后")
                .progress(true, 0)
                .content("正在清除缓存")
                .cancelable(false)
                .show()
        ImagePipelineFactory.getInstance().imagePipeline.clearCaches()
        dialog.dismiss()
        Toast.makeText(this, R.string.settings_clean_success, Toast.LENGTH_SHORT).show()
        // Index 2 is the clean-cache row, the third one added in initList; the size is measured
        // again after clearing, e.g. 2,500,000 bytes gives 2500000 / 1000 / 1000 = 2 through
        // integer division, shown as "2M".
        menuList[2] = Menu(getString(R.string.settings_clean), "${ImagePipelineFactory.getInstance().mainFileCache.size / 1000 / 1000}M", false, cleanCacheTarget, false, null, true)
        (settingsList.adapter as MenuListAdapter).notifyDataSetChanged()
    }
}
