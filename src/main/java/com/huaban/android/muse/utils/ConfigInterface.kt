/*
 * Declares the app's configuration lookups: category, domain, sort and order-state queries by id,
 * name or code, plus the storage host for a bucket, the workflow title and the latest app version.
 * Eleven of the methods have nullable return types, so callers must handle a missing match.
 */
package com.huaban.android.muse.utils

import com.huaban.android.muse.models.AppVersion
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import org.json.JSONArray
import org.json.JSONException

interface ConfigInterface {
    fun getAllSuperCategoryNames(): List<String>
    fun getAllSuperCategoryNamesWithSubNames(): Map<String, List<String>>
    fun getCategoryNameById(id: String): String?
    fun getSubCategoryIdByName(subCategoryName: String): String?
    fun getCategoryIdByName(category: String): String?
    fun getDomainPublishableCategories(domainId: String): List<String>?
    fun getDomainNameById(domainId: String): String?
    fun getDomainNameList(): List<String>?
    fun getDomainIdByName(name: String): String?
    fun getPhotoDownloadDirName(): String
    fun getSortIdByKeyword(keyword: String): String
    /**
     * This declares JSONException for Java callers; Kotlin callers are not forced to catch it.
     * isSeller picks one of the two roles for the same state code.
     */
    @Throws(JSONException::class)
    fun getActionsByStateCode(code: Int, isSeller: Boolean): JSONArray?
    fun getShortDescByStateCode(code: Int): String?
    fun getImageTipResourceIdByStatus(status: Int): Int
    fun getHostByBucketId(bucket: String): String?
    fun getTitleByWorkflowAndOrder(workflow: Workflow?, order: Order): String
    fun getLatestAppVersion(): AppVersion?
}
