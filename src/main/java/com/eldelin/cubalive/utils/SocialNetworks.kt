/*
 * Context extensions that share text to Twitter or Facebook, using the installed app when possible
 * and otherwise opening a web share URL. For Twitter, it scans activities that accept plain-text
 * ACTION_SEND and targets the first matching package. For Facebook, it tries a fixed component and
 * falls back when the launch throws.
 */
package com.eldelin.cubalive.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

fun Context.shareTwitter(message: String) {
    val intent = Intent(android.content.Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.type = "text/plain"
    // The list may be empty, which leads to the web branch below.
    val matches = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    var foundTwitterApp = false
    for (info in matches) {
        if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE) || info.activityInfo.packageName.startsWith(TWITTER_LITE_PACKAGE)) {
            // Setting the class sends the intent straight to that app, with no chooser.
            intent.setClassName(
                info.activityInfo.packageName,
                info.activityInfo.name
            )
            foundTwitterApp = true
            break
        }
    }
    if (foundTwitterApp) {
        startActivity(intent)
    } else {
        // No Twitter app installed: fall back to the web intent
        val i = Intent()
        i.putExtra(Intent.EXTRA_TEXT, message)
        i.action = Intent.ACTION_VIEW
        // The message is URL-encoded so that spaces and symbols survive as a query parameter.
        i.data = Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(message))
        startActivity(i)
        Toast.makeText(this, "Twitter app isn't found", Toast.LENGTH_LONG).show()
    }
}

private fun urlEncode(s: String): String {
    return try {
        URLEncoder.encode(s,"UTF-8")
    } catch (e: UnsupportedEncodingException) {
        // If encoding fails, the text parameter is empty rather than the app crashing.
        Log.wtf("Encode", "UTF-8 should always be supported", e)
        ""
    }
}

@SuppressLint("WrongConstant")
fun Context.shareFacebook(text: String) {
    try {
        val intent = Intent()
        intent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler")
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // If that component isn't installed, startActivity throws, and the catch handles it.
        startActivity(intent)
    } catch (e: Exception) {
        // Facebook app unavailable: open the web sharer instead
        val shareUrl = "https://www.facebook.com/sharer/sharer.php?u=$text"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)))
    }
}

private const val TWITTER_PACKAGE = "com.twitter.android"
private const val TWITTER_LITE_PACKAGE = "com.twitter.android.lite"
