package com.huaban.android.muse.models

import com.huaban.android.muse.utils.ConfigManager

/**
 * What a search result list shows, handed between screens as JSON. serviceCategoryName is the
 * category (services) or domain (designers) picked by name; sort, urgent and completeIn (the
 * label of the completion time) come from the filter.
 */
data class SearchModel(
        val isGlobalSearch: Boolean = false,
        val serviceCategoryName: String? = null,
        val keyword: String? = null,
        val urgent: Boolean? = null,
        val sort: String? = null,
        val order: String? = null,
        val city: String? = null,
        val priceRange: String? = null,
        val completeIn: String? = null
) {
    val category: String? get() = serviceCategoryName ?: keyword

    val showSearchHeader: Boolean? get() = isGlobalSearch

    fun headerTitle(): String = "“${keyword ?: ""}”的搜索结果"

    fun majorParameter(): String? = serviceCategoryName?.let { ConfigManager.getDomainIdByName(it) }

    fun sortParamter(): String? = sort

    /**
     * The hour range SearchModelStatic.hourUnits() holds at the label's index.
     */
    fun completeInParameter(): String? = completeIn?.let { SearchModelStatic.hourUnits().getOrNull(SearchModelStatic.hourUnitsReadable().indexOf(it)) }

    fun categoryParameter(): String? = serviceCategoryName?.let { ConfigManager.getCategoryIdByName(it) }

    /**
     * Ids holding "sub" are subcategories (see ConfigManager).
     */
    fun subCategoryParameter(): String? = serviceCategoryName?.let { ConfigManager.getSubCategoryIdByName(it) }?.takeIf { it.contains("sub") }
}
