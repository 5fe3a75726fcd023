// Stand-in for the photo-view module's viewers: both hand the image URL(s) on to the app's own PhotoActivity (named, as a library can't import it).
package me.itangqi.module.photoview

import android.app.Activity
import android.content.Context
import android.content.Intent

// fileName and dirName (where the module saved a photo) are taken and not used: these viewers offer no saving.

class PagerPhotoViewActivity {
    companion object {
        @JvmStatic
        fun from(context: Context, urls: ArrayList<String>?, position: Int, dirName: String) {
            context.startActivity(Intent().setClassName(context, "com.huaban.android.muse.activities.PhotoActivity")
                    .putStringArrayListExtra("extra_url_list", urls) // PhotoActivity.urlListKey
                    .putExtra("extra_init_position", position)) // PhotoActivity.initPositionKey
        }
    }
}

class SinglePhotoViewActivity {
    companion object {
        @JvmStatic
        fun from(activity: Activity, url: String?, fileName: String, dirName: String) =
                PagerPhotoViewActivity.from(activity, arrayListOf(url.orEmpty()), 0, dirName)
    }
}
