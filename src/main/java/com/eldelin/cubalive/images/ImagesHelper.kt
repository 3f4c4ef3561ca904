/*
 * Downloads images over HTTP into the app's private files directory, and loads saved images scaled
 * to a box one third of the screen wide and one fifth high. downloadImage opens two GET streams
 * and hands them to writeBitmapToFile, which reads the bounds from one, decodes the other with a
 * sample size, converts it to RGB_565 and saves it as PNG. The saved path comes back, or null on
 * any failure. loadScaledBitmap applies the same sizing to files already on disk.
 */
package com.eldelin.cubalive.images

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Synchronized
fun Context.downloadImage(fromUrl: String): String? {
    return downloadImage(fromUrl, getImageFile())
}

@Synchronized
fun Context.downloadImage(fromUrl: String, toFile: File): String? {
    var imageStream: InputStream? = null
    var boundsStream: InputStream? = null
    var imagePath: String? = null
    try {
        val url = URL(fromUrl)
        // Una conexión para leer las dimensiones y otra para decodificar la imagen
        boundsStream = getInputStream(url)
        // Two connections are opened because the bounds decode uses up boundsStream and a network
        // stream cannot be rewound.
        imageStream = getInputStream(url)

        // IOException and OutOfMemoryError are caught below and leave imagePath null, and the
        // streams are closed afterwards in either case.
        imagePath = writeBitmapToFile(imageStream, boundsStream, toFile, resources)

    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
    }

    try {
        if (imageStream != null) {
            imageStream.close()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    try {
        if (boundsStream != null) {
            boundsStream.close()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    // An empty path is treated the same as a failure.
    return if (imagePath != null && imagePath.isNotEmpty()) {
        imagePath
    } else null

}

private fun writeBitmapToFile(stream: InputStream, boundsStream: InputStream, image: File, res: Resources): String? {
    // An existing target is never overwritten, and the caller then gets null.
    if (image.exists()) return null

    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeStream(boundsStream, null, options)

    val width = options.outWidth
    val height = options.outHeight

    val maxWidth = res.displayMetrics.widthPixels / 3
    val maxHeight = res.displayMetrics.heightPixels / 5

    // Integer division: a 1080x1920 screen gives a 360x384 box, and a 2000x1500 image gives sx=5
    // and sy=3, so inSampleSize is 3. The smaller ratio keeps the result at least as large as the
    // box on one side. Images smaller than the box give 0 and are raised to 1.
    val sx = width / maxWidth
    val sy = height / maxHeight

    options.inSampleSize = sx.coerceAtMost(sy).coerceAtLeast(1)
    options.inJustDecodeBounds = false

    val decoded = BitmapFactory.decodeStream(stream, null, options)
    var rgb565: Bitmap? = null
    // decoded is null when the stream is not a readable image.
    if (decoded != null) {
        rgb565 = decoded.copy(Bitmap.Config.RGB_565, false)
    }


    if (rgb565 != null) {
        writeBitmapToFile(rgb565, image)
    }

    // When the data does not decode, no file is written and no path is returned.
    return if (image.exists()) image.absolutePath else null
}

/**
 * Failures while opening or compressing are only logged and return early, so the caller learns of
 * them only through whether the file exists.
 */
private fun writeBitmapToFile(bmp: Bitmap, image: File) {
    val fOut: FileOutputStream
    try {
        fOut = FileOutputStream(image.absolutePath)
        bmp.compress(Bitmap.CompressFormat.PNG, 80, fOut)
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        return
    } catch (e: Exception) {
        e.printStackTrace()
        return
    }

    try {
        fOut.flush()
        fOut.close()
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: NullPointerException) {
        e.printStackTrace()
    }

}

@Throws(IOException::class)
private fun getInputStream(url: URL): InputStream {
    val conn = url.openConnection() as HttpURLConnection
    // Timeouts are in milliseconds: 15 s to connect and 10 s between reads.
    conn.readTimeout = 10000
    conn.connectTimeout = 15000
    conn.requestMethod = "GET"
    conn.doInput = true
    conn.connect()
    return conn.inputStream
}

fun Context.getImageFile(): File {
    // Names come from the current time, so two calls in the same millisecond yield the same file,
    // which writeBitmapToFile then refuses to overwrite.
    val dateFormat = SimpleDateFormat("yyMMdd_HHmmssSS", Locale.getDefault())
    val now = dateFormat.format(Date(System.currentTimeMillis()))
    return getImageFile("$now.png")
}

fun Context.getImageFile(imageName: String): File {
    return File(filesDir, imageName)
}

fun Context.loadScaledBitmap(imagePath: String): Bitmap? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(imagePath, options)

    val width = options.outWidth
    val height = options.outHeight

    val maxWidth = resources.displayMetrics.widthPixels / 3
    val maxHeight = resources.displayMetrics.heightPixels / 5

    val sx = width / maxWidth
    val sy = height / maxHeight

    // A missing or unreadable file leaves outWidth and outHeight at -1, so both ratios become 0
    // and the sample size is 1.
    options.inSampleSize = sx.coerceAtMost(sy).coerceAtLeast(1)
    options.inJustDecodeBounds = false

    return loadScaledBitmap(imagePath, options)
}

private fun loadScaledBitmap(imagePath: String, options: BitmapFactory.Options): Bitmap? {
    var bmp: Bitmap? = null
    options.inJustDecodeBounds = false
    // RGB_565 stores two bytes per pixel instead of four, and dithering softens the reduced colour
    // depth.
    options.inPreferredConfig = Bitmap.Config.RGB_565
    options.inDither = true

    try {
        bmp = BitmapFactory.decodeFile(imagePath, options)
    } catch (e: OutOfMemoryError) {
        // Each OutOfMemoryError doubles the sample size and retries, for example 3, then 6, then
        // 12, trading resolution for memory.
        options.inSampleSize *= 2
        bmp = loadScaledBitmap(imagePath, options)
    }

    return bmp
}
