/*
 * Declares UserManager as a singleton object that has no members.
 */
package com.huaban.android.muse.actions

object UserManager {

}
