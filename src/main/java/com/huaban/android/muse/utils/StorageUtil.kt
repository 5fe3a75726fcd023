/*
 * Builds paths under the app's external cache directory and creates the Fresco subdirectory on
 * demand.
 */
package com.huaban.android.muse.utils

import com.huaban.android.muse.MuseApplication
import java.io.File

/**
 * @packageName com.huaban.android.muse.utils
 */
class StorageUtil {

    companion object {
        val FRESCO_PATH = "fresco_path"

        /**
         * @返回私有缓存目录路径
         * @return
         */
        fun getAppCacheDir(): String {
            // Returns an empty string when either the app context or the external cache directory
            // is null.
            return MuseApplication.getAppContext()?.externalCacheDir?.absolutePath ?: ""
        }

        /**
         * @返回fresco目录路径
         * @return
         */
        fun getFrescoCacheDir(): String {
            val dirPath = getAppCacheDir() + File.separator + FRESCO_PATH
            val file = File(dirPath)
            // The returned path is the same whether or not `mkdirs` succeeds.
            if (!file.exists()) {
                file.mkdirs()
            }
            return dirPath
        }
    }
}
