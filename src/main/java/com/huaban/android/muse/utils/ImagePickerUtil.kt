/*
 * Lets a fragment pick an image from the gallery and upload it while showing a progress dialog.
 * `startPickImage` checks the storage permission on Android M and later, and asks for it through
 * the fragment if needed. The host must then forward the permission result to
 * `onRequestPermissionsResult`. Once access is allowed, `startPickActivity` opens the picker under
 * `REQUEST_CODE`, and the returned Uri is handed to `pickedCallback`. That method resolves a file
 * path through MediaStore and uploads the file, and the success callback gets the uploaded Media
 * and the file name only if the fragment is still added.
 */
package com.huaban.android.muse.utils

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.ProgressRequestBody
import com.huaban.android.muse.services.apis.UploadAPI
import org.jetbrains.anko.toast
import java.io.File

class ImagePickerUtil(fragment: Fragment) {
    companion object {
        /**
         * The host compares these codes in its activity-result and permission-result callbacks to
         * decide which results to route to this helper.
         */
        val REQUEST_CODE = 0x1234
        val PERMISSION_REQUEST_CODE = 0x1300
    }

    val mFragment: Fragment = fragment

    fun startPickImage() {
        // Runtime permissions exist only from Android M, so on older versions the picker opens
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGrantedPermission()) {
            askPermission()
        } else {
            startPickActivity()
        }
    }

    private fun isGrantedPermission()
            = ContextCompat.checkSelfPermission(mFragment.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private fun askPermission() {
        val permissions = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mFragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    }

    /**
     * Only the first entry is read because `askPermission` requests exactly one permission.
     */
    fun onRequestPermissionsResult(grantResults: IntArray) {
        // An empty result means the permission request was cancelled
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPickActivity()
        } else {
            Toast.makeText(mFragment.context, mFragment.context.getString(R.string.permission_storage), Toast.LENGTH_SHORT).show()
        }
    }

    private fun startPickActivity() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        mFragment.startActivityForResult(intent, REQUEST_CODE)
    }

    fun pickedCallback(uri: Uri, successCallback: (Media, String) -> Unit) {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = mFragment.context.contentResolver.query(uri, proj, null, null, null)
        // A missing row or a missing DATA column leaves the path null.
        val hasRow = cursor.moveToFirst()
        val column_index = cursor.getColumnIndex(proj[0])
        val pickedPath = if (hasRow && column_index >= 0) cursor.getString(column_index) else null
        cursor.close()
        // A null path falls back to an empty File, which does not exist, so nothing is uploaded
        // and the user sees no message.
        val pickedFile = File(pickedPath ?: "")
        if (pickedFile.exists()) {
            uploadFile(pickedFile, successCallback)
        }
    }

    private fun uploadFile(file: File, successCallback: (Media, String) -> Unit) {
        // The dialog cannot be cancelled by the user. It closes when the upload progress reaches
        // max or the upload ends.
        val dialog = MaterialDialog.Builder(mFragment.context)
                .title(mFragment.context.getString(R.string.common_uploading))
                .progress(false, 100)
                .cancelable(false).show()
        val call = ApiClient.RetrofitProvider.create(UploadAPI::class.java).uploadWithFile(ProgressRequestBody(file) { progress, max ->
            if (progress < max) {
                // The progress is scaled to the dialog's range of 100; for example, 512 of 2048
                // gives 512 * 100 / 2048 = 25.
                dialog.setProgress((progress * 100 / max).toInt())
            } else {
                dialog.dismiss()
            }
        })
        call.enqueueWithBlock { throwable, response, _ ->
            if (mFragment.isAdded) {
                dialog.dismiss()
                if (throwable == null && response != null) {
                    successCallback(response.body(), file.name)
                } else {
                    mFragment.context.toast(R.string.common_upload_failed)
                }
            }
        }
    }
}
