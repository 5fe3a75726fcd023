/*
 * Sets up Fresco with a disk cache in a directory taken from StorageUtil. The cache is capped at 1
 * GiB normally, and at 512 MiB or 128 MiB when disk space is low or very low. initialize builds
 * this config through buildImagePipelineConfig and must run before any DraweeView loads.
 */
package com.huaban.android.muse.extensions

import android.content.Context
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.huaban.android.muse.utils.StorageUtil

class ImageLoader(context: Context) {

    val mContext: Context = context

    fun initialize(): Unit {
        Fresco.initialize(mContext, buildImagePipelineConfig())
    }

    fun buildImagePipelineConfig(): ImagePipelineConfig {
        val diskCacheConfig = DiskCacheConfig.newBuilder(mContext)
            .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
            .setMaxCacheSize(MAX_DISK_CACHE_SIZE.toLong())
            .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE.toLong())
            .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE.toLong())
            .build()
        // The same disk config serves both the main and small-image caches, so they share one
        // directory and one set of size limits.
        return ImagePipelineConfig.newBuilder(mContext)
            .setMainDiskCacheConfig(diskCacheConfig)
            .setSmallImageDiskCacheConfig(diskCacheConfig)
            .build()
    }

    companion object {
        /**
         * Read once, when the companion object is first initialized.
         */
        private val IMAGE_PIPELINE_CACHE_DIR: String = StorageUtil.getFrescoCacheDir()
        private var MAX_DISK_CACHE_SIZE: Int = 1024 * 1024 * 1024 // 1G
        private var MAX_DISK_CACHE_LOW_SIZE: Int = 1024 * 1024 * 512 // 512M
        private var MAX_DISK_CACHE_VERY_LOW_SIZE: Int = 1024 * 1024 * 128 // 128M
    }
}
