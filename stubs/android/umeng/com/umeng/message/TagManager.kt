// Stand-in for the Umeng push SDK's tag manager: push is not rebuilt, so the device holds no tags and a reset has nothing to clear.
package com.umeng.message

object TagManager {
    /** Removes every tag of this device. */
    @JvmStatic
    fun reset() {}
}
