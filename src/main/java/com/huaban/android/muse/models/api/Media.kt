package com.huaban.android.muse.models.api

import com.huaban.android.muse.utils.ConfigManager
import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * An uploaded file: its key within a storage bucket, whose host comes from the config's buckets.
 */
@RealmClass
open class Media(
        var key: String? = null,
        var bucket: String? = null,
        var type: String? = null,
        var width: Int = 0,
        var height: Int = 0
) : RealmObject() {

    fun originalFileUrl(): String = "http://${ConfigManager.getHostByBucketId(bucket ?: "")}/$key"

    fun avatarNormalUrl(): String = originalFileUrl() + "_/sq/100"

    fun avatarBiggerUrl(): String = originalFileUrl() + "_/sq/250"

    fun squareNormalUrl(): String = originalFileUrl() + "_/sq/300"

    fun fixedSuitableUrl(): String = originalFileUrl() + "_/fw/658"

    /**
     * Only images can be previewed.
     */
    fun attachmentSupport(): Boolean = type?.startsWith("image/") ?: false
}
