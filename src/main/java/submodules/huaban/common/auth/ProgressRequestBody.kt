/*
 * Streams a file into an OkHttp request body labelled image/png, reporting upload progress as a
 * whole percentage through an optional callback. writeTo copies the file in 8 KB chunks, reports
 * progress before each chunk, and reports a final 100 after the last chunk.
 */
package submodules.huaban.common.auth

import java.io.File
import java.io.FileInputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * 上传文件并回调上传进度的RequestBody
 */
class ProgressRequestBody(val file: File,
                          listener: ((Int) -> Unit)? = null
) : RequestBody() {

    val progressCallback: ((Int) -> Unit)? = listener

    override fun contentType(): MediaType? {
        return MediaType.parse("image/png")
    }
    override fun writeTo(sink: BufferedSink?) {
        var bytesRead = 0
        val length = file.length()
        val buffer = ByteArray(8192)

        val stream = FileInputStream(file)
        var total = 0L

        try {
            while (bytesRead != -1) {
                bytesRead = stream.read(buffer)
                if (bytesRead == -1) break

                // Progress is reported before total grows, so the first call is 0. A 16384-byte
                // file reports 0, then 50, then 100 after the loop.
                progressCallback?.invoke((100 * total / length).toInt())

                total += bytesRead
                sink?.write(buffer, 0, bytesRead)
            }

            progressCallback?.invoke(100)
        } catch (e: Exception) {
            // Read and write errors fail the request, with no final 100.
            e.printStackTrace()
            throw e
        } finally {
            // Closes the file stream whether the copy succeeded or threw.
            stream.close()
        }

    }
}
