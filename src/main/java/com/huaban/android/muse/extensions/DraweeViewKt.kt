/*
 * Extensions that point a Fresco DraweeView at a URL, a resource or the placeholder image, all
 * going through loadUrl. loadUrl builds a controller that reuses the old one and can report the
 * final image to a callback. One variant uses that callback to resize the view to the image's
 * aspect ratio.
 */
package com.huaban.android.muse.extensions

import android.graphics.drawable.Animatable
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.DraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.huaban.android.muse.R

fun DraweeView<GenericDraweeHierarchy>.loadUrl(url: String?, callback: ((String?, ImageInfo?, Animatable?) -> Unit)? = null) {
    val controllerBuilder = Fresco.newDraweeControllerBuilder()
        .setOldController(controller)
        .setAutoPlayAnimations(true)
        .setUri(url)

    callback?.let {
        controllerBuilder.setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                notifyCallback(id, imageInfo, animatable)
            }

            private fun notifyCallback(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                it.invoke(id, imageInfo, animatable)
            }
        }).build()

    }

    // The listener is set before this build, so any callback belongs to the controller that is
    // installed.
    controller = controllerBuilder.build()
}

fun DraweeView<GenericDraweeHierarchy>.loadUrlAndChangeRatio(url: String) {
    loadUrl(url) { _: String?, imageInfo: ImageInfo?, _: Animatable? ->
        imageInfo?.let {
            // Width over height, so an 800x400 image gives 2.0. The 1F forces float division.
            aspectRatio = 1F * imageInfo.width / imageInfo.height
        }
    }
}

fun DraweeView<GenericDraweeHierarchy>.loadRes(id: Int) {
    // Fresco addresses Android resources as res:/ followed by the resource id.
    loadUrl("res:/$id")
}

fun DraweeView<GenericDraweeHierarchy>.loadPlaceHolderImage() {
    loadRes(R.drawable.bg_image_place_holder)
}
