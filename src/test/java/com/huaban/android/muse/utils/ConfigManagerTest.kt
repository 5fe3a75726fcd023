/*
 * Checks that `getCategoryIdByName` resolves only top-level category names, while
 * `getSubCategoryIdByName` resolves both levels.
 */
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
        assertEquals("illustration", ConfigManager.getCategoryIdByName("插画"))
        assertNull(ConfigManager.getCategoryIdByName("绘本"))
        assertEquals("sub_picture_book", ConfigManager.getSubCategoryIdByName("绘本"))
        // `插画` is a top-level name, yet the sub-category lookup still answers with its category
        // id.
        assertEquals("illustration", ConfigManager.getSubCategoryIdByName("插画"))
    }
}
