/*
 * Collects a sort choice, a time range and an optional urgent flag from this screen and returns
 * them to the caller as result extras. onCreate builds the view, shows the service-only options
 * when the launching intent asks for them, fills the time spinner and wires the listeners.
 * Pressing the filter button reads the checked sort radio button and the selected spinner text,
 * sets RESULT_OK and closes through finishModal.
 */
package com.huaban.android.muse.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioButton
import com.huaban.android.muse.R
import kotlinx.android.synthetic.main.activity_filter.*
import org.jetbrains.anko.onCheckedChange
import org.jetbrains.anko.onClick

class FilterActivity :BaseActivity() {

    val timeOptions = ArrayList<String>(6)
    /**
     * Stays null until the checkbox is toggled, so returnResult can leave RESULT_URGENT out and
     * callers can tell "untouched" from false.
     */
    var mUrgent:Boolean? = null

    /**
     * Lazy, so the launching intent is read on first use in initTimeFilter and never before
     * onCreate.
     */
    val isShowServiceOnlyOptions by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_SERVICE_ONLY_OPTIONS, false)
    }

    companion object {
        val RESULT_SORT = "result_sort"
        val RESULT_TIME = "result_time"
        val RESULT_URGENT = "result_urgent"

        val EXTRA_SHOW_SERVICE_ONLY_OPTIONS = "extra_show_time_filter"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filter)

        initTimeFilter()
        initSpinner()
        initListener()
        initDefaultTitle(getString(R.string.service_menu_filter))

    }

    /**
     * Every close, including back, goes through finishModal, the same exit returnResult uses.
     */
    override fun finish() {
        super.finishModal()
    }

    private fun initTimeFilter() {
        if (isShowServiceOnlyOptions) {
            serviceOnlyOptionsContainer.visibility = View.VISIBLE
        }
    }

    private fun initSpinner() {

        timeOptions.add(getString(R.string.filter_sort_one_day))
        timeOptions.add(getString(R.string.filter_sort_one_week))
        timeOptions.add(getString(R.string.filter_sort_one_month))
        timeOptions.add(getString(R.string.filter_sort_two_months))
        timeOptions.add(getString(R.string.filter_sort_three_months))
        timeOptions.add(getString(R.string.filter_sort_three_months_more))

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        completeInSpinner.adapter = adapter
        // Options are added day, week, month, two months, three months, more, so index 2
        // preselects the one-month entry.
        completeInSpinner.setSelection(2, true)

    }

    private fun initListener(){

        filterBtn.onClick {
            val sort = getSort()
            val time = getProjectTime()
            returnResult(sort, time, mUrgent)
        }

        urgentCheckbox.onCheckedChange { compoundButton, urgent ->
            mUrgent = urgent
        }
    }

    private fun returnResult(sort: String, time: String, urgent: Boolean?) {
        var intent = Intent()
        intent.putExtra(RESULT_SORT, sort)
        intent.putExtra(RESULT_TIME, time)
        if (urgent != null) {
            intent.putExtra(RESULT_URGENT, urgent)
        }
        setResult(Activity.RESULT_OK, intent)
        finishModal()
    }


    private fun getProjectTime(): String {
        // The spinner and the adapter share timeOptions, so the selected position indexes straight
        // into that list.
        val position = completeInSpinner.selectedItemPosition
        return timeOptions[position]
    }

    /**
     * The label text of the checked button is returned, not its id, so callers receive the
     * displayed string.
     */
    private fun getSort(): String {
        val checkId = sortGroup.checkedRadioButtonId
        val onClickedSort = findViewById(checkId) as RadioButton

        return onClickedSort.text.toString()
    }
}
