/*
 * Streams a file as an upload body in 8192-byte chunks and reports bytes written so far against
 * the file length through the callback.
 */
package com.huaban.android.muse.services.apis

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(val file: File, listener: (readed: Long, total: Long) -> Unit) : RequestBody() {

    val progressCallback: (Long, Long) -> Unit = listener

    /**
     * The type is image/png whatever the file holds.
     */
    override fun contentType(): MediaType? {
        return MediaType.parse("image/png")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink?) {
        val fis = FileInputStream(file)
        val total = file.length()
        val bufferSize = 8192
        val bytes = ByteArray(bufferSize)
        var uploaded = 0L
        try {
            var read = 0
            loop@ while (read != -1) {
                read = fis.read(bytes)
                // The callback runs before the latest chunk is counted, so for a 10000-byte file
                // it reports 0, 8192, then 10000 on the end-of-file pass.
                progressCallback.invoke(uploaded, total)
                // end of file: nothing left to write
                if (read == -1) break@loop
                uploaded += read
                sink?.write(bytes, 0, read)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Rethrowing makes the request fail, while finally still closes the stream.
            throw ex
        } finally {
            fis.close()
        }
    }
}
