/*
 * About screen that shows the installed version name and wires each row to an action. These
 * actions are rating, feedback, another app's store page, social pages, Telegram and sharing.
 * Every listener reads context and activity with !!, so they expect the fragment to still be
 * attached when clicked.
 */
package com.eldelin.cubalive.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.eldelin.cubalive.R
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.dialogs.DialogFeedback
import com.eldelin.cubalive.dialogs.DialogReview
import com.eldelin.cubalive.utils.existApp
import com.eldelin.cubalive.utils.openPlayStore

class AboutFragment : AbstractFragment() {
    override fun layout(): Int {
        return R.layout.fragment_about
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var versionText=getView()!!.findViewById<TextView>(R.id.version)
        var manager=context!!.packageManager
        // Flag 0 asks only for basic package info, which is enough for versionName.
        versionText.setText(manager.getPackageInfo(context!!.packageName,0).versionName)

        //Calificar la app
        getView()!!.findViewById<LinearLayout>(R.id.review_layout).setOnClickListener {
            DialogReview(context!!).show()
        }

        //Enviar sugerencias
        getView()!!.findViewById<LinearLayout>(R.id.feedback).setOnClickListener {
            DialogFeedback(context!!).show()
        }

        //Otras aplicaciones
        getView()!!.findViewById<RelativeLayout>(R.id.datoscuba_layout).setOnClickListener{
            // Opens the store page of the given package id rather than this app's.
            context!!.openPlayStore("com.cjamcu.datoscuba")
        }

        //Facebook
        getView()!!.findViewById<RelativeLayout>(R.id.facebook_layout).setOnClickListener {
            val facebookUrl = context!!.getString(R.string.facebook_page_url)
            // The web URL is the default. It is swapped for the fb scheme only when existApp
            // reports the Facebook app is present.
            var  uri=Uri.parse(facebookUrl)
            try {
                if (context!!.existApp("com.facebook.katana")) {
                    uri = Uri.parse("fb://facewebmodal/f?href=$facebookUrl")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val openFacebookIntent = Intent(Intent.ACTION_VIEW,uri)
            startActivity(openFacebookIntent)
        }

        //Twitter
        getView()!!.findViewById<RelativeLayout>(R.id.twitter_layout).setOnClickListener {
            val pageName = context!!.getString(R.string.twitter_page_name)
            try {
                // Try the Twitter app first, fall back to the web page if it can't be opened.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=$pageName")))
            } catch (e: Exception) {
                // ActivityNotFoundException is an Exception, so a missing handler for the twitter
                // scheme lands here.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://twitter.com/$pageName")
                    )
                )
            }
        }

        //Telegram
        getView()!!.findViewById<RelativeLayout>(R.id.telegram_layout).setOnClickListener {
            val telegramUrl = context!!.getString(R.string.telegram_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl))
            // resolveActivity checks for a handler first. If none is found, a toast is shown
            // instead of letting startActivity throw.
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(context!!, R.string.telegram_not_found, Toast.LENGTH_SHORT).show()
            }
        }

        //Compartir
        getView()!!.findViewById<RelativeLayout>(R.id.share_layout).setOnClickListener {
            // The app_google_play string is inserted into share_text through its format
            // placeholder.
            val TEXTO = String.format(context!!.getString(R.string.share_text),context!!.getString(R.string.app_google_play))
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, TEXTO)
            // The chooser lets the user pick the sharing app and is titled with share_using.
            startActivity(Intent.createChooser(intent, resources.getString(R.string.share_using)))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
