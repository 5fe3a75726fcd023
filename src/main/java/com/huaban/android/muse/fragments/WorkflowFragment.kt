/*
 * Shows one order's workflow timeline and lets the user post text or an image to it. Each resume,
 * and each WorkflowUpdateEvent, fetches the order behind a blocking dialog, builds a fresh adapter
 * with the order as header, then reloads the newest entries. mWorkflowList is kept sorted
 * ascending by workflowId and handed to the adapter after every change; scrolling near the top
 * pages in older entries using the first entry's id as the cursor. A child fragment holding the
 * actions for the workflow that has no recipient fills the operation panel, which popUpImage
 * toggles and an upward scroll hides. The class registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.huaban.android.muse.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.WorkflowAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.loadRes
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.models.api.WorkflowMessage
import com.huaban.android.muse.models.api.isTerminated
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.services.apis.WorkflowAPI
import com.huaban.android.muse.ui.GridSpacingItemDecoration
import com.huaban.android.muse.utils.ImagePickerUtil
import com.huaban.android.muse.utils.event.WorkflowUpdateEvent

import kotlinx.android.synthetic.main.fragment_workflow.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class WorkflowFragment : BaseFragment() {

    /**
     * Read on first use from the arguments that newInstance sets.
     */
    val mOrderId: String by lazy { arguments.getString(EXTRA_ORDER_ID) }

    val mWorkflowAPI: WorkflowAPI = ApiClient.create(WorkflowAPI::class.java)

    /**
     * Oldest entry sits at index 0, because each update re-sorts by workflowId; loadMore relies on
     * this to pick its cursor.
     */
    var mWorkflowList = ArrayList<Workflow>()

    var mAdapter: WorkflowAdapter? = null

    /**
     * The picked attachment and its name stay here until a send succeeds, and a new pick replaces
     * them.
     */
    var mFile: Media? = null

    var mFilename: String? = null

    val mImagePickUitl: ImagePickerUtil by lazy {
        ImagePickerUtil(this)
    }

    /**
     * Nothing in this class clears it once set, so paging stays stopped even after fetchOrder
     * reloads the list.
     */
    var mNoMoreData: Boolean = false

    var mOrder: Order? = null

    var mIsLoading: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_workflow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the keyboard closed when the screen opens, even though the layout has a text
        // field.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the image picker also reloads the order and
        // replaces the whole list.
        fetchOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun fetchOrder() {
        // The dialog can't be cancelled and is dismissed in the callback before the isAdded check,
        // so it closes on success, failure or detach.
        val dialog = MaterialDialog.Builder(context).title("请稍后").cancelable(false).progress(true, 0).show()
        ApiClient.create(OrderAPI::class.java).getOrder(mOrderId).enqueueWithBlock { throwable, response, _ ->
            dialog.dismiss()
            if (isAdded) {
                if (throwable == null && response?.body() != null) {
                    mOrder = response.body()
                    // A new adapter is made on each fetch; it shows no entries until
                    // refreshWorkflowData calls setData.
                    mAdapter = WorkflowAdapter(context, mOrder!!)
                    mWorkflowRV.adapter = mAdapter
                    mAdapter?.headerData = mOrder
                    if (mOrder?.isTerminated() ?: false) {
                        editArea.visibility = View.GONE
                    }
                    // Called only after mOrder is set, because showOperation(workflow)
                    // dereferences mOrder with !!.
                    refreshWorkflowData()
                } else {
                    activity.toast("获取订单信息失败")
                }
            }
        }
    }

    private fun initViews() {
        mWorkflowRV.layoutManager = LinearLayoutManager(context)
        mWorkflowRV.addItemDecoration(GridSpacingItemDecoration(1, activity.dip(8), true))
        mWorkflowRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // For example, a first visible position of 2 is within the top three rows and asks
                // for older entries.
                val layoutManager = mWorkflowRV.layoutManager as LinearLayoutManager
                // mIsLoading is true while a request for older entries is running, so repeated
                // scroll callbacks don't start a second one.
                if (layoutManager.findFirstVisibleItemPosition() < 3) {
                    if (mIsLoading) {
                        return
                    }
                    this@WorkflowFragment.loadMore()
                }
            }
        })
        mWorkflowRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A negative dy means the list is moving toward older entries; -15 hides the
                // panel, while -5 leaves it as it is.
                if (dy < -10) {
                    hideOperation()
                }
            }
        })
        popUpImage.onClick {
            if (flowOperationFragmentContrainer.visibility == View.VISIBLE) {
                hideOperation()
            } else {
                showOperation()
            }
        }
        pickImage.onClick {
            mImagePickUitl.startPickImage()
        }
        sendText.onClick {
            val content = editText.text.toString()
            // A message goes out when it has text, a file or both; with neither, the tap does
            // nothing.
            if (!TextUtils.isEmpty(content) || mFile != null) {
                mWorkflowAPI.sendEventToWorkflow(mOrderId, WorkflowMessage(text = content, file = mFile, filename = mFilename)).enqueueWithBlock { throwable, response, _ ->
                    if (isAdded && throwable == null && response != null) {
                        editText.setText("")
                        this.mFile = null
                        this.mFilename = null
                        pickImage.loadRes(R.drawable.ic_amount_plus)
                        // Sorting after the insert puts the reply at the position of its
                        // workflowId, not necessarily at index 0.
                        mWorkflowList.add(0, response.body())
                        if (mWorkflowList.size > 1) {
                            mWorkflowList.sortWith(compareBy { it.workflowId })
                        }
                        mAdapter?.setData(mWorkflowList)
                        mAdapter?.notifyDataSetChanged()
                        // The 100 ms delay gives the adapter time to lay out the new rows before
                        // scrolling to the end.
                        mWorkflowRV.postDelayed({ mWorkflowRV.smoothScrollToPosition(mAdapter?.itemCount ?: 0) }, 100L)
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
            }
        }
    }

    private fun showOperation() {
        flowOperationFragmentContrainer.visibility = View.VISIBLE
        // The icon points one way while the panel is open (0°) and the other while it is closed
        // (180°).
        ViewCompat.setRotation(popUpImage, 0F)
        mWorkflowRV.postDelayed({ mWorkflowRV.smoothScrollToPosition(mAdapter?.itemCount ?: 0) }, 100L)
    }

    private fun hideOperation() {
        flowOperationFragmentContrainer.visibility = View.GONE
        ViewCompat.setRotation(popUpImage, 180F)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the picker's request code that carry data are handled.
        if (requestCode == ImagePickerUtil.REQUEST_CODE && data != null) {
            mImagePickUitl.pickedCallback(data.data) { media, name ->
                pickImage.loadUrl(media.squareNormalUrl())
                this.mFile = media
                this.mFilename = name
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ImagePickerUtil.PERMISSION_REQUEST_CODE) {
            // Grant results for the picker's permission request go back to ImagePickerUtil.
            mImagePickUitl.onRequestPermissionsResult(grantResults)
        }
    }

    private fun refreshWorkflowData() {
        // Replaces the whole list with the newest page instead of merging, so older pages loaded
        // earlier are dropped.
        mWorkflowAPI.fetchNewerWorkflows(mOrderId).enqueueWithBlock { throwable, response, _ ->
            if (isAdded && throwable == null && response != null) {
                response.body()?.let { list ->
                    mWorkflowList.clear()
                    mWorkflowList.addAll(list)
                    if (mWorkflowList.size > 1) {
                        mWorkflowList.sortWith(compareBy { it.workflowId })
                    }
                    mAdapter?.setData(mWorkflowList)
                    mAdapter?.notifyDataSetChanged()
                    // Jumps to the newest entry, which is last after the ascending sort.
                    this@WorkflowFragment.mWorkflowRV.scrollToPosition(mWorkflowList.size - 1)
                    // The operation panel is built for the workflow that has no recipient, or
                    // without a workflow when there is none
                    this@WorkflowFragment.showOperation(list.filter { it.to == null }.firstOrNull())
                }
            }
        }
    }

    private fun loadMore() {
        // An empty list has no oldest id to page from, so nothing is fetched and the loading flag
        // is reset.
        if (!mNoMoreData && mWorkflowList.size > 0) {
            mIsLoading = true
            progress.visibility = View.VISIBLE
            // After sorting, first() holds the smallest workflowId, so the server is asked for
            // entries older than it.
            mWorkflowAPI.fetchOlderWorkflows(mOrderId, mWorkflowList.first().workflowId).enqueueWithBlock { throwable, response, _ ->
                if (isAdded) {
                    progress.visibility = View.GONE
                    // A failure clears mIsLoading but leaves mNoMoreData, so the next scroll near
                    // the top tries again.
                    if (throwable != null || response?.body() == null) {
                        mIsLoading = false
                        return@enqueueWithBlock
                    }
                    response.body()?.let {
                        // A page shorter than the limit sets mNoMoreData, and the check above then
                        // stops all further loads. Example: a limit of 20 with 12 returned gives
                        // true.
                        this@WorkflowFragment.mNoMoreData = it.size < MuseAPI.defaultPageLimit
                        // The page is prepended and then re-sorted, so the list stays ascending
                        // whatever order the server returns.
                        this@WorkflowFragment.mWorkflowList.addAll(0, it)
                        if (mWorkflowList.size > 1) {
                            mWorkflowList.sortWith(compareBy { it.workflowId })
                        }
                        this@WorkflowFragment.mAdapter?.setData(this@WorkflowFragment.mWorkflowList)
                        this@WorkflowFragment.mAdapter?.notifyDataSetChanged()
                        this@WorkflowFragment.mIsLoading = false
                        progress.visibility = View.GONE
                    }
                }
            }
        } else {
            mIsLoading = false
        }
    }

    private fun showOperation(workflow: Workflow?) {
        if (isAdded) {
            // Each call builds a new child fragment; a null workflow is passed through unchanged.
            val workflowOperationFragment = WorkflowOperationFragment.newInstance(workflow, mOrder!!)
            val ft = childFragmentManager.beginTransaction()
            // Removes the previous panel views before the transaction swaps in the new fragment.
            flowOperationFragmentContrainer.removeAllViews()
            ft.replace(R.id.flowOperationFragmentContrainer, workflowOperationFragment)
            // State loss is allowed because this runs from a network callback that may arrive
            // after the activity has saved its state.
            ft.commitAllowingStateLoss()
            mWorkflowRV.postDelayed({ mWorkflowRV.smoothScrollToPosition(mAdapter?.itemCount ?: 0) }, 100L)
        }
    }

    /**
     * Delivered on the main thread, so fetchOrder can show its dialog and update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkflowUpdate(workflowUpdateEvent: WorkflowUpdateEvent) {
        fetchOrder()
    }

    companion object {
        val EXTRA_ORDER_ID = "extra_order_id"

        /**
         * Places the order id in the arguments that mOrderId reads.
         */
        fun newInstance(orderId: String): WorkflowFragment {
            val fragment = WorkflowFragment()
            val args = Bundle().apply {
                putString(EXTRA_ORDER_ID, orderId)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
