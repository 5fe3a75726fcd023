/*
 * Checks the order rules that `ConfigManager` reads from its config: the action codes offered for
 * a status and a Boolean flag, and workflow titles built from an order. `codes` flattens an action
 * array into its `code` values. A status with no entry yields null actions or an empty title.
 */
package com.huaban.android.muse.orders

import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.models.api.WorkflowMessage
import com.huaban.android.muse.utils.ConfigManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of config.json's orders section that the order screens rest on. */
@RunWith(RobolectricTestRunner::class)
class OrderConfigTest {
    /**
     * Throws if `actions` is null, so only call it on statuses that have actions.
     */
    private fun codes(actions: JSONArray?) = (0 until actions!!.length()).map { actions.getJSONObject(it).getInt("code") }

    @Test
    fun actionsDependOnTheStatusAndTheRole() {
        assertEquals(listOf(15, 25, 5), codes(ConfigManager.getActionsByStateCode(15, true)))
        // With the flag false, status 15 drops action 25 and keeps 15 and 5, in the same order.
        assertEquals(listOf(15, 5), codes(ConfigManager.getActionsByStateCode(15, false)))
        assertNull(ConfigManager.getActionsByStateCode(99, false))
    }

    @Test
    fun titlesFillThePlaceholdersFromTheOrder() {
        val order = Order(name = "绘本", status = 15, buyer = User(username = "buyer"), seller = User(username = "designer"))
        // With no workflow, the order's own status 15 picks the template, which is filled with the
        // buyer and the order name.
        assertEquals("buyer 下单了 绘本", ConfigManager.getTitleByWorkflowAndOrder(null, order))
        // A workflow's own status wins over the order's.
        assertEquals("designer 确认了 绘本 的价格", ConfigManager.getTitleByWorkflowAndOrder(Workflow(message = WorkflowMessage(status = 25)), order))
        // A status with no template gives an empty title, not null.
        assertEquals("", ConfigManager.getTitleByWorkflowAndOrder(Workflow(message = WorkflowMessage(status = 99)), order))
    }
}
