package com.eldelin.cubalive.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText

import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.Emisora

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlin.math.max

/** Channel used on media control */
const val MEDIA_CONTROL_CHANNEL_ID = "MEDIA_CONTROL_CHANNEL_ID"

@Synchronized fun mediaControlChannel(context: Context): String {
    return createChannel(context, context.getString(R.string.media_control_channel),
            MEDIA_CONTROL_CHANNEL_ID,
            NotificationManager.IMPORTANCE_DEFAULT, false, false)
}

@Synchronized fun createChannel(context: Context, name: String, channelId: String,
                                importance: Int, sound: Boolean,
                                light: Boolean): String {

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val channel = NotificationChannel(channelId, name, importance)
    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
    channel.enableLights(light)
    channel.lightColor = Color.BLUE
    // When sound is false, the channel is silenced rather than keeping the platform default sound.
    if (sound)
        channel.setSound(soundUri, audioAttributes)
    else
        channel.setSound(null, null)

    // If a channel with this id already exists, its user-visible settings such as sound and lights
    // are not reset by this call.
    notificationManager.createNotificationChannel(channel)

    // The id is returned so callers can pass it straight to a notification builder.
    return channelId
}

/**
 * Function for the initial copy of the database file from the
 * assets to the device.
 */
@Throws(IOException::class)
fun copyDatabase(context: Context) {

    val filePath = getDatabasePath(context)

    // Any existing database is removed so the asset copy always replaces it. The result is false
    // when no file existed yet.
    val deleted = File(filePath).delete()
    Log.d("Database", "Removed: $deleted")

    val myInput = context.assets.open("CubaLive.db")

    // Directory that will hold the database
    val outputDirectory = filePath.substring(0, filePath.lastIndexOf("/"))
    // Needed on first run, when the databases directory may not exist yet.
    File(outputDirectory).mkdirs()

    val myOutput = FileOutputStream(filePath)
    copyFile(myInput, myOutput)
    myOutput.flush()
    myOutput.close()
    myInput.close()
}

/**
 * Return the path where the database is going to be stored
 * @param context Context to use
 *
 * @return The path of the database
 */
fun getDatabasePath(context: Context): String {

    // The databases directory is a sibling of filesDir. Example: ".../pkg/files" becomes
    // ".../pkg/databases/CubaLive.db".
    val filePath = "${context.filesDir.path.substring(
            0,
            context.filesDir.path.lastIndexOf("/"))}/databases/"

    return filePath + "CubaLive.db"
}

@Throws(IOException::class)
private fun copyFile(i: InputStream, o: OutputStream) {
    val buffer = ByteArray(1024)
    var read = i.read(buffer)
    // read returns -1 only at end of stream. Only the bytes actually read are written, because the
    // last chunk is usually shorter than 1024.
    while (read != -1) {
        o.write(buffer, 0, read)
        read = i.read(buffer)
    }
}

/**
 * Load a drawable from assets
 * @receiver Context to use
 * @param fileName Name of the resource to load
 *
 * @return The Drawable for the given resource, or the default
 * station image if the resource can't be read
 */
fun Context.getDrawableFromAssets(fileName: String): Drawable {

    return try {
        assets.open(fileName).use { Drawable.createFromStream(it, null) }
    } catch (e: IOException) {
        // The themed overload needs Lollipop. Older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            resources.getDrawable(R.drawable.radiocubana, theme)
        else
            @Suppress("DEPRECATION")
            resources.getDrawable(R.drawable.radiocubana)
    }
}

/**
 * Load a bitmap from assets
 * @receiver Context to use
 * @param fileName Name of the resource to load
 *
 * @return The Bitmap for the given resource, or the default
 * station image if the resource can't be read
 */
fun Context.getBitmapFromAssets(fileName: String): Bitmap {
    return try {
        assets.open(fileName).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        BitmapFactory.decodeResource(resources, R.drawable.radiocubana)
    }
}

/**
 * Display a dialog for the user to make a selection and
 * send the appropriate feedback based on the selected option.
 * @receiver Context on which to display the dialog
 * @param title Title of the dialog
 * @param values Array with the options
 * @param onClick DialogInterface with the code to react to the selection
 */
fun Context.selectDialog(title: String, values: Array<String>,
                         onClick: DialogInterface.OnClickListener) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setItems(values, onClick)
    builder.setNegativeButton(R.string.cancel, null)
    builder.show()
}

/**
 * Display a dialog for the user to make a selection and
 * send the appropriate feedback based on the selected option.
 * @param titleId String resource of the dialog title
 */
fun Context.selectDialog(titleId: Int, values: Array<String>,
                         onClick: DialogInterface.OnClickListener) {

    val builder = AlertDialog.Builder(this)
    builder.setTitle(titleId)
    builder.setItems(values, onClick)
    builder.setNegativeButton(R.string.cancel, null)
    builder.show()
}

/**
 * Compare two station arrays by the ids of their elements
 *
 * @return True if both arrays hold stations with the same ids in the same order
 */
fun equals(a: Array<Emisora>, b: Array<Emisora>): Boolean {
    // Arrays holding the same ids in a different order are not equal.
    if (a.size != b.size)
        return false

    for (i in a.indices) {
        if (a[i].id != b[i].id)
            return false
    }

    return true
}

/**
 * Convert density independent pixel units to standard pixel units
 * @param dp Density independent pixel value
 *
 * @return An integer with the pixel value
 */
fun dpToPx(dp: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    // toInt truncates. Example: 10 dp at density 2.625 gives 26.25, which becomes 26 px.
    return (dp * displayMetrics.density).toInt()
}

/**
 * Convert standard pixel units to density independent pixel units
 * @param px Standard pixel value
 *
 * @return An integer with the pixel value
 */
fun pxToDp(px: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    return (px / displayMetrics.density).toInt()
}

/**
 * Hide the keyboard if present on the screen
 */
fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Find the currently focused view, so we can grab the correct window token from it.
    var view = activity.currentFocus
    // If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        // A throwaway view is used only to have something to take a window token from.
        view = EditText(activity)
        view.requestFocus()
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Calculate the width of a dialog based on the screen size
 * @receiver Context to use
 * @return The required width for a dialog based in screen size
 */
fun Context.getDialogSize(): Int {
    // Dialog size
    val metrics = resources.displayMetrics
    // This is the screen width in dp. Example: 1080 px at 420 dpi gives about 411 dp,
    // so the multiplier is .85 and the dialog is 918 px wide.
    val widthDp = metrics.widthPixels / metrics.densityDpi.toDouble() * 160.0

    // Calculate the size of the dialog depending on the screen size
    val multiplier = if (widthDp >= 800)
        .45
    else if (widthDp >= 600)
        .65
    else if (widthDp >= 400)
        .85
    else .95

    return (metrics.widthPixels * multiplier).toInt()
}

/**
 * Send an email intent to the calling activity
 * @receiver Context to use
 * @param email Email to which the message is send
 * @param subject Subject of the message
 * @param body Message
 */
fun Context.promptToEmail(email: String, subject: String, body: String) {

    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
    }

    startActivity(Intent.createChooser(intent, getString(R.string.review)))
}

/**
 * If found, open Google Play in the specified app,
 * else open a web browser with the appropriate address
 *
 * @param appPackage Package name of the app to open
 */
fun Context.openPlayStore(appPackage: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)))
    } catch (anfe: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)))
    }

}

/**
 * If found, open Google Play in the specified app,
 * else open a web browser with the appropriate address
 *
 * @receiver Context to use
 */
fun Context.openPlayStore() = openPlayStore(packageName)

/**
 * Method used to verify if specific app exist in the current device
 *
 * @receiver Context to use
 * @param appPackage Package name of the app to search
 *
 * @return True if the app exists on the device
 */
fun Context.existApp(appPackage: String): Boolean {
    try {
        // An installed but disabled app also counts as absent. An unknown package throws and ends
        // in false.
        return packageManager.getApplicationInfo(appPackage, 0).enabled
    } catch (e: Exception) {
    }

    return false
}

/**
 * Open the specified url in the default browser
 *
 * @param url Url to open in the browser
 */
fun Context.openUrl(url: String) {
    val uri = Uri.parse(url)

    val intent = Intent(Intent.ACTION_VIEW, uri)

    startActivity(intent)
}

/**
 * Used for getting an image from the assets directory.
 * The image loaded is resized based on the percentage of the
 * device screen size that is supposed to take.
 * @receiver Context to use
 * @param name Name of the file to be loaded
 * @param percentWidth Percentage of the screen width used by the image
 * @param percentHeight Percentage of the screen height used by the image
 *
 * @return The decoded image, or the default station image if the file is not found
 * @see Bitmap
 *
 */
fun Context.loadScreenPercentBitmap(name: String,
                                    percentWidth: Int,
                                    percentHeight: Int): Bitmap? {

    // Multiplying before dividing keeps integer precision. Example: 1080 * 50 / 100 gives 540.
    val maxWidth = resources.displayMetrics.widthPixels * percentWidth / 100
    val maxHeight = resources.displayMetrics.heightPixels * percentHeight / 100

    return loadBitmap(name, maxWidth, maxHeight)
}

/**
 * Used for getting an image from the assets directory.
 * The image loaded is resized to fit the screen width.
 * @receiver Context to use
 * @param name Name of the file to be loaded
 *
 * @return The decoded image, or the default station image if the file is not found
 * @see Bitmap
 */
fun Context.loadScreenWidthBitmap(name: String): Bitmap? {

    val maxWidth: Int = resources.displayMetrics.widthPixels

    return loadBitmap(name, maxWidth, -1)
}

/**
 * Used for getting an image from the assets directory.
 * The image loaded is downsampled to fit the given bounds.
 * @receiver Context to use
 * @param name Name of the file to be loaded
 * @param maxWidth Max image allowed width, -1 for no limit
 * @param maxHeight Max image allowed height, -1 for no limit
 *
 * @return The decoded image, or the default station image if the file is not found
 * @see Bitmap
 */
fun Context.loadBitmap(name: String,
                       maxWidth: Int,
                       maxHeight: Int): Bitmap? {

    // First decode with inJustDecodeBounds=true to check dimensions
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }

    // Only a missing asset falls back to the default image. Other IOExceptions propagate to the
    // caller.
    val boundsStream = try {
        assets.open(name)
    } catch (ex: FileNotFoundException) {
        // Fall back to the default station image
        return BitmapFactory.decodeResource(resources, R.drawable.radiocubana)
    }

    // Decodes image as a unit of Bitmap for extracting its
    // non allocate size values
    boundsStream.use { BitmapFactory.decodeStream(it, null, options) }

    // A limit of -1 contributes a ratio of 0, so only the other side can drive the downsampling.
    val heightRatio = if (maxHeight == -1)
        0f
    else
        options.outHeight / maxHeight.toFloat()

    val widthRatio = if (maxWidth != -1)
        options.outWidth / maxWidth.toFloat()
    else
        0f

    // If either ratio is greater than 1, one of the sides of
    // the image is greater than the allowed bounds
    options.apply {

        inJustDecodeBounds = false

        // The ratio is rounded to the nearest whole number, so the result can still exceed the
        // bounds. Example: a 1200x1600 asset with maxWidth 500 and no height limit gives 2.4,
        // which rounds to 2 and decodes to 600x800. The decoder also rounds inSampleSize down to a
        // power of two.
        inSampleSize = round(max(heightRatio, widthRatio))

        // With both limits at -1 both ratios are 0, and an image smaller than the bounds rounds to
        // 0. A sample size below 1 is treated as 1 here, meaning full size.
        if (inSampleSize < 1)
            inSampleSize = 1
    }

    // The first stream was consumed by the bounds-only decode, so the asset is opened again for
    // the real decode.
    val imageStream = assets.open(name)

    // Decode bitmap with inSampleSize set
    return imageStream.use { BitmapFactory.decodeStream(it, null, options) }
}

/**
 * 	Round off to a whole number
 *  @param num A float to return in its rounded version
 *
 * 	@return Rounded number
 */
fun round(num: Float): Int {
    // toInt truncates toward zero, so this rounds half up only for non-negative input. 2.5 gives 3
    // and 2.49 gives 2, but -1.7 gives -1. The sample ratios passed in are never negative.
    val whole = num.toInt()
    var rounded = whole

    if (num - whole >= 0.5f)
        rounded++

    return rounded
}

/**
 * Parses HTML markup to a Spanned
 *
 * SDK >= 24 uses Html.FROM_HTML_MODE_LEGACY, else uses Html.fromHtml(html)
 *
 * @return Spanned text
 */
fun String.fromHtml(): Spanned? {

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    else
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
}

/**
 * Create a file on external files directory for
 * the received url
 */
fun Context.getDownloadFile(url: String): File {

    val uri = Uri.parse(url)

    val directory = getExternalFilesDir(Environment.DIRECTORY_PODCASTS)

    // "bad_file" is used when the URL has no path segment.
    return File(directory, uri.lastPathSegment ?: "bad_file")
}

/**
 * Method that allows save a resource located in URL format
 * in the app's external podcasts directory of the device:
 *
 * @receiver Context
 * @param url String
 * @param title String
 * @param description String
 * @param redownload Boolean
 * @return Long, in case of the download manager has been correctly created,
 * return a long greater that -1, -1 is that the download fail and -2 is that
 * the file already exist on the downloads and redownload not active.
 *
 */
fun Context.download(
    url: String,
    title: String,
    description: String,
    redownload: Boolean = false
): Long {

    val downloadFile = getDownloadFile(url)

    // The existence check uses the same last path segment that the download manager later uses as
    // the destination name.
    if (downloadFile.exists() && redownload) {
        // Remove the existing file and continue with the download process
        downloadFile.delete()
    } else if (downloadFile.exists() && !redownload) {
        // File already downloaded and redownload flag is off
        return -2
    }

    try {
        val uri = Uri.parse(url)
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // This is null when the URL has no known extension, and the request then carries no MIME
        // type.
        val mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(url)
        )

        val request = DownloadManager.Request(uri)

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        // Downloads are blocked while roaming, even on mobile data.
        request.setAllowedOverRoaming(false)
        request.setTitle(title)
        request.setDescription(description)
        request.setMimeType(mimeString)

        // Download into the app's external files directory
        request.setDestinationInExternalFilesDir(
            this,
            Environment.DIRECTORY_PODCASTS,
            uri.lastPathSegment
        )

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // The returned id is at least 0. The -1 and -2 results are this function's own codes, not
        // download manager ids.
        return downloadManager.enqueue(request)

    } catch (ex: Exception) {
        ex.printStackTrace()
        return -1
    }

}
