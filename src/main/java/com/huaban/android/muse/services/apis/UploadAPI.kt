/*
 * Declares a multipart upload of one file part whose progress ProgressRequestBody reports.
 */
package com.huaban.android.muse.services.apis

import com.huaban.android.muse.models.api.Media
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadAPI {

    @Multipart
    @POST("upload")
    fun uploadWithFile(@Part("file\"; filename=\"file") requestBody: ProgressRequestBody): Call<Media>

}
