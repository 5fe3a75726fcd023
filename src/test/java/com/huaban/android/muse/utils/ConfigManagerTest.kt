package com.huaban.android.muse.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ConfigManager as the app's start leaves it: config.json parsed by the application class. */
@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    @Test
    fun categoryLookupsKeepCategoriesAndSubCategoriesApart() {
        assertEquals(listOf("全部", "插画", "品牌设计", "界面设计"), ConfigManager.getAllSuperCategoryNames())
        assertEquals(listOf("绘本", "海报"), ConfigManager.getAllSuperCategoryNamesWithSubNames()["插画"])
        assertEquals("illustration", ConfigManager.getCategoryIdByName("插画"))
        assertNull(ConfigManager.getCategoryIdByName("绘本"))
        assertEquals("sub_picture_book", ConfigManager.getSubCategoryIdByName("绘本"))
        assertEquals("illustration", ConfigManager.getSubCategoryIdByName("插画"))
        assertEquals("品牌设计", ConfigManager.getDomainNameById("brand"))
        assertEquals(listOf("brand", "ui"), ConfigManager.getDomainPublishableCategories("brand"))
    }
}
