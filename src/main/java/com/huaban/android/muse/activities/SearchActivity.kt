/*
 * Lets the user type a search keyword or pick a past one, and returns it to the calling activity
 * as a result extra. Typed keywords are saved to a string set in preferences. The history list
 * reads that set when the activity is created. Deleting an entry rewrites the set and reloads the
 * adapter. The search button and the keyboard search action both run doSearch.
 */
package com.huaban.android.muse.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.HistoryAdapter
import com.huaban.android.muse.utils.PreferenceUtil
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.onClick
import java.util.ArrayList

class SearchActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which the chosen keyword is put in the result intent.
         */
        val RESULT_KEYWORD = "result_keyword"
        /**
         * Preference key for the history; as a set it stores each keyword once and keeps no order.
         */
        val SP_KEY_SEARCH_HISTORY = "sp_key_search_history"
    }

    val preferenceUtil: PreferenceUtil by lazy { PreferenceUtil(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initListeners()
        initList()
    }

    /**
     * Routes closing, including the back button, through finishModal.
     */
    override fun finish() {
        finishModal()
    }

    private fun initList() {
        // The first callback removes the tapped entry from history; the second returns it as the
        // search result.
        historyList.adapter = HistoryAdapter(this, getHistories(), { value: String ->
            deleteHistory(value)
        }, { value: String ->
            returnKeyword(value)
        })
    }

    private fun getHistories(): ArrayList<String> {
        val array = preferenceUtil.getStringSet(SP_KEY_SEARCH_HISTORY)
        val list = ArrayList<String>()
        array.forEach {
            list.add(it)
        }
        return list
    }

    private fun saveHistory(input: String) {
        // Works on a copy so the set returned by preferenceUtil is not changed in place.
        val array = HashSet(preferenceUtil.getStringSet(SP_KEY_SEARCH_HISTORY))
        array.add(input)
        preferenceUtil.set(SP_KEY_SEARCH_HISTORY, array)
    }

    private fun deleteHistory(input: String) {
        val array = HashSet(preferenceUtil.getStringSet(SP_KEY_SEARCH_HISTORY))
        array.remove(input)
        preferenceUtil.set(SP_KEY_SEARCH_HISTORY, array)
        val adapter = historyList.adapter as HistoryAdapter
        // Reloads from preferences so the list reflects the set after removal.
        adapter.histories = getHistories()
    }

    private fun initListeners() {
        searchBack.onClick {
            finish()
        }
        searchBtn.onClick {
            doSearch()
        }
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
                true
            } else {
                false
            }
        }
    }

    private fun doSearch() {
        val keyword = searchInput.text.toString()
        // Empty input shows the hint and keeps the screen open; a blank string such as " " is not
        // empty, so it is saved and returned.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, R.string.search_hint, Toast.LENGTH_SHORT).show()
        } else {
            saveHistory(keyword)
            returnKeyword(keyword)
        }
    }

    private fun returnKeyword(keyWord: String) {
        val intent = Intent()
        intent.putExtra(RESULT_KEYWORD, keyWord)
        setResult(RESULT_OK, intent)
        finishModal()
    }
}
