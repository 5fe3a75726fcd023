/*
 * Holds the app's configuration (categories, domains, storage bucket hosts, order status texts and
 * actions, latest app version) in nullable fields, serving lookups through ConfigInterface.
 * initialized() reads the bundled config.json asset and feeds it to a shared parser lambda, then
 * hands AsyncRunner a job that fetches the "config" endpoint and runs the same parser on the
 * reply. Each parse reassigns the fields, so readers see whichever parse finished last. Before any
 * parse, most getters return null or an empty list, but getAllSuperCategoryNamesWithSubNames and
 * getActionsByStateCode throw.
 */
package com.huaban.android.muse.utils

import android.content.Context
import android.util.Log
import com.huaban.android.muse.R
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.AsyncRunner
import com.huaban.android.muse.models.AppVersion
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ConfigManager : ConfigInterface {

    /**
     * Raw "buckets" object from the config, keyed by bucket id with host strings as values.
     */
    private var bucketIdHostMap: JSONObject? = null

    /**
     * Domain names in config order, led by the fixed entry "全部" that has no id.
     */
    private var domainNames: List<String>? = null

    private var domainIdNameMap: Map<String, String>? = null

    /**
     * Top-level category names in config order, led by the fixed entry "全部".
     */
    private var categoryNames: List<String>? = null

    /**
     * One map for both top-level and subcategory ids, so the two kinds share a single key space.
     */
    private var categoryIdNameMap: Map<String, String>? = null

    /**
     * Domain id to the raw strings in that domain's "categories" array.
     */
    private var domainIdCategoriesMap: Map<String, List<String>>? = null

    /**
     * LinkedHashMap keyed by top-level category name, so iteration follows config order.
     */
    private var categorySubcategoryMap: Map<String, List<String>>? = null
    /**
     * The "orders.statuses" array; each entry carries "code", "desc" and "seller"/"buyer" action
     * arrays.
     */
    private var orderStatusCode: JSONArray? = null

    /**
     * Keyed by the code as a string, from "orders.messages".
     */
    private var orderCodeMessageMap: Map<String, String>? = null
    private var orderCodeDescMap: Map<Int, String>? = null
    private var latestAppVersion: AppVersion? = null

    override fun getAllSuperCategoryNames(): List<String> {
        return categoryNames ?: listOf()
    }

    override fun getAllSuperCategoryNamesWithSubNames(): Map<String, List<String>> {
        return categorySubcategoryMap!!
    }

    override fun getCategoryNameById(id: String): String? {
        return categoryIdNameMap?.get(id)
    }

    /**
     * Scans every id and skips those containing "sub"; if several ids share the name, the last one
     * visited wins, e.g. ids "3" and "sub_3" both named "X" give "3".
     */
    override fun getCategoryIdByName(category: String): String? {
        var id: String? = null
        categoryIdNameMap?.keys?.forEach { key: String ->
            val name = categoryIdNameMap?.get(key) as String
            if (name == category && !key.contains("sub")) {
                id = key
            }
        }
        return id
    }

    /**
     * Returns at once on the first id containing "sub" whose name matches; otherwise falls back to
     * the last plain id with that name, or null.
     */
    override fun getSubCategoryIdByName(subCategoryName: String): String? {
        var id: String? = null
        categoryIdNameMap?.keys?.forEach { key: String ->
            val name = categoryIdNameMap!![key] as String
            if (name == subCategoryName) {
                if (key.contains("sub")) {
                    return key
                } else {
                    id = key
                }
            }
        }
        return id
    }

    override fun getDomainNameById(domainId: String): String? {
        return domainIdNameMap?.get(domainId)
    }

    /**
     * Reverse lookup by linear scan; returns the first matching id in map iteration order.
     */
    override fun getDomainIdByName(name: String): String? {
        domainIdNameMap?.keys?.forEach { key: String ->
            val domainName = domainIdNameMap?.get(key)
            if (domainName == name) {
                return key
            }
        }
        return null
    }

    override fun getDomainPublishableCategories(domainId: String): List<String>? {
        return domainIdCategoriesMap?.get(domainId)
    }

    /**
     * JSONObject.getString throws JSONException for an unknown bucket; null comes back only before
     * initialization.
     */
    override fun getHostByBucketId(bucket: String): String? {
        return bucketIdHostMap?.getString(bucket)
    }

    /**
     * Only the three fixed labels are keys; any other keyword makes the !! throw
     * NullPointerException.
     */
    override fun getSortIdByKeyword(keyword: String): String {
        return mapOf(
            "推荐" to "weight",
            "评分" to "rating",
            "最新" to "created_at"
        )[keyword]!!
    }

    override fun getDomainNameList(): List<String> {
        return domainNames ?: listOf()
    }

    /**
     * Unlisted codes fall through to the create icon, e.g. 66 gives the finish icon and 20 gives
     * the create icon.
     */
    override fun getImageTipResourceIdByStatus(status: Int): Int {
        return when (status) {
            25 -> {
                R.drawable.ic_workflow_pay
            }
            15 -> {
                R.drawable.ic_workflow_accept
            }
            5, 6, 7 -> {
                R.drawable.ic_workflow_close
            }
            -5 -> {
                R.drawable.ic_workflow_arbitrate
            }
            -15, -16, -17 -> {
                R.drawable.ic_workflow_refund
            }
            65, 66, 67 -> {
                R.drawable.ic_workflow_finish
            }
            32, 35 -> {
                R.drawable.ic_workflow_being
            }
            45
            -> {

                R.drawable.ic_workflow_done
            }
            55 -> {
                R.drawable.ic_workflow_evaluate
            }
            else -> {
                R.drawable.ic_workflow_create
            }
        }
    }

    override fun getShortDescByStateCode(code: Int): String? {
        return orderCodeDescMap?.get(code)
    }

    override fun getLatestAppVersion(): AppVersion? {
        return latestAppVersion
    }

    override fun getPhotoDownloadDirName(): String {
        return "muse"
    }

    override fun getTitleByWorkflowAndOrder(workflow: Workflow?, order: Order): String {

        // A workflow's message status takes precedence over the order's own status when choosing
        // the template.
        val origin = if (workflow == null) {
            orderCodeMessageMap?.get(order.status.toString())
        } else {
            orderCodeMessageMap?.get(workflow.message.status.toString())
        }

        var realTitle = ""
        // Placeholders between "#" are replaced by names taken from the order or workflow
        origin?.split("#")?.forEach {
            // Example: template "#buyer# paid #order#" splits into "", "buyer", " paid ", "order",
            // "" and becomes the buyer's username, " paid " and the order name.
            when (it) {
                "order" -> realTitle += order.name
                "buyer", "user_id" -> realTitle += order.buyer.username
                "from" -> realTitle += workflow?.from?.username ?: ""
                "seller", "service_provider_id" -> realTitle += order.seller.username
                else -> realTitle += it
            }
        }
        // Empty when no template exists for the status code.
        return realTitle
    }

    @Throws(JSONException::class)
    override fun getActionsByStateCode(code: Int, isSeller: Boolean): JSONArray? {
        // Selects which action array of the matching status entry to return.
        val qStr = if (isSeller) {
            "seller"
        } else {
            "buyer"
        }
        var actions: JSONArray? = null
        // Throws NullPointerException before initialization; scans the whole array, so the last
        // entry with a matching code wins, and null means no entry matched.
        for (i in 0 until orderStatusCode!!.length()) {
            val obj = orderStatusCode!!.getJSONObject(i)
            // getInt throws JSONException if an entry lacks "code".
            if (obj?.getInt("code") == code) {
                actions = obj.getJSONArray(qStr)
            }
        }
        return actions
    }

    /**
     * Must run before the getters that use !!; the asset parse happens on the calling thread.
     */
    fun initialized(context: Context) {
        // Shared by the asset and remote parses; it writes categories, then domains and buckets,
        // then order data, then the app version, so a missing required key throws partway and
        // leaves the earlier groups already replaced.
        val parseConfig = { jsonObject: JSONObject ->
            val categories: LinkedHashMap<String, List<String>> = linkedMapOf()
            val categoryMap = mutableMapOf<String, String>()
            val categoriesJsonArray = jsonObject.getJSONArray("categories")
            val categoryName = mutableListOf<String>("全部")
            for (i in 0 until categoriesJsonArray.length()) {
                val category = categoriesJsonArray.getJSONObject(i)
                val id = category.getString("id")
                val name = category.getString("name")
                categoryName.add(name)
                categoryMap[id] = name
                val subCategories =
                    category.getJSONArray("sub_categories")
                val subCategoriesList =
                    ArrayList<String>()
                for (j in 0 until subCategories.length()) {
                    val subCategory = subCategories.get(j) as JSONObject
                    val subCategoryId = subCategory.getString("id")
                    val subCategoryName = subCategory.getString("name")
                    subCategoriesList.add(subCategoryName)
                    categoryMap[subCategoryId] = subCategoryName
                }
                // Keyed by name, so two categories with the same name keep only the later
                // subcategory list.
                categories[name] = subCategoriesList
            }
            ConfigManager.categoryNames = categoryName
            ConfigManager.categorySubcategoryMap = categories
            ConfigManager.categoryIdNameMap = categoryMap

            val domainsJsonArray = jsonObject.getJSONArray("domains")
            val domainMap = mutableMapOf<String, String>()
            val domainNames = mutableListOf("全部")
            val domainCategoryMap =
                mutableMapOf<String, List<String>>()

            for (i in 0 until domainsJsonArray.length()) {
                val domain =
                    domainsJsonArray.get(i) as JSONObject
                val id = domain.getString("id")
                val name = domain.getString("name")
                val categories = domain.getJSONArray("categories")
                val subCategories =
                    ArrayList<String>()
                for (j in 0 until categories.length()) {
                    // Domain categories must be plain strings; any other element type fails this
                    // cast.
                    val category = categories.get(j) as String
                    subCategories.add(category)
                }
                domainCategoryMap[id] = subCategories
                domainNames.add(name)
                domainMap[id] = name
            }
            ConfigManager.domainNames = domainNames
            ConfigManager.domainIdNameMap = domainMap
            ConfigManager.bucketIdHostMap = jsonObject.getJSONObject("buckets")
            ConfigManager.domainIdCategoriesMap = domainCategoryMap

            val objectStatusArray = jsonObject.optJSONObject("orders")?.getJSONArray("messages")
            val orderCodeMessageMap =
                mutableMapOf<String, String>()
            for (i in 0 until (objectStatusArray?.length() ?: 0)) {
                val json = objectStatusArray?.getJSONObject(i)
                val code = json?.getString("code")
                val message = json?.getString("message")
                if (code != null && message != null) {
                    orderCodeMessageMap[code] = message
                }
            }
            ConfigManager.orderCodeMessageMap = orderCodeMessageMap
            ConfigManager.orderStatusCode = jsonObject.getJSONObject("orders").getJSONArray("statuses")

            val orderCodeDescMap =
                mutableMapOf<Int, String>()
            for (i in 0 until ConfigManager.orderStatusCode!!.length()) {
                val status = ConfigManager.orderStatusCode?.getJSONObject(i)
                val code = status?.getInt("code")
                val desc = status?.getString("desc")
                if (code != null && desc != null) {
                    orderCodeDescMap[code] = desc
                }
            }
            ConfigManager.orderCodeDescMap = orderCodeDescMap

            try {
                val latestAppVersion =
                    jsonObject.optJSONObject("apps")?.optJSONObject("android")?.let {
                        ApiClient.RetrofitProvider.gson()
                            .fromJson(it.toString(), AppVersion::class.java)
                    }
                ConfigManager.latestAppVersion = latestAppVersion
            } catch (exception: Exception) {
                Log.e("ConfigManager", "app version check error")
            }
        }
        try {
            val inputStream = context.assets.open("config.json")
            // The whole asset is read into a buffer sized by available().
            val length = inputStream.available()
            val buffer = ByteArray(length)
            inputStream.read(buffer)
            inputStream.close()
            val result = String(buffer, Charsets.UTF_8)
            val json = JSONObject(result)
            parseConfig(json)
            // Refresh with the config served by the API in the background
            AsyncRunner.execute {
                val client = OkHttpClient()
                val request =
                    Request.Builder().url(ApiClient.RetrofitProvider.getBaseUrl() + "config").get()
                        .build()
                val response = client.newCall(request).execute()
                // Same parser as the asset, so the remote reply replaces every field group it
                // contains.
                parseConfig(JSONObject(response.body()?.string()))
            }
            
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
