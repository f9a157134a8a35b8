/*
 * Shows images in an ImageView: a local file is decoded on the calling thread and scaled down by
 * powers of two, while a URL is fetched on a new thread and handed back through the view's message
 * queue. Any failure leaves the view's current picture in place, and only network errors are
 * logged.
 */
package com.meltavex.zhangfei.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 图片加载：本地文件直接解码，网络图片在后台线程下载后回到主线程显示
 */
object ImageUtils {

    private const val MAX_SIDE = 1024

    fun loadFile(context: Context, file: File, imageView: ImageView) {
        // A missing or undecodable file returns here without touching the view.
        val bitmap = decodeFile(file) ?: return
        imageView.setImageBitmap(bitmap)
    }

    /**
     * The image view keeps its current picture when the download fails.
     */
    fun loadUrl(context: Context, url: String, imageView: ImageView) {
        Thread {
            var bitmap: Bitmap? = null
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                // Both limits are 15 seconds, and a timeout ends up in the catch.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                LogUtil.log("ImageUtils", "loadUrl failed: " + e.message)
            } finally {
                connection?.disconnect()
            }
            if (bitmap != null) {
                // post runs the assignment on the view's UI thread.
                imageView.post { imageView.setImageBitmap(bitmap) }
            }
        }.start()
    }

    /**
     * Decodes with a power-of-two sample size so neither side exceeds MAX_SIDE.
     */
    private fun decodeFile(file: File): Bitmap? {
        if (!file.exists()) return null
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        var sample = 1
        // Example: 3000x2000 doubles sample to 4, giving about 750x500, while a 1024x1024 image
        // keeps sample 1.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }
}
