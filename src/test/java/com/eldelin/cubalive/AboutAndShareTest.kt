/*
 * Robolectric checks of the About screen and of station sharing. Each test launches the app,
 * registers fake handler activities and intent filters on the shadow package manager to control
 * which apps seem installed, clicks a control, and reads back the intent the activity started or
 * the toast it showed. Handlers are added partway through a test to confirm that the code picks a
 * different target once an app is present. tearDown resets the database and preferences so every
 * test starts as a fresh install.
 */
package com.eldelin.cubalive

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.fragments.AboutFragment
import com.eldelin.cubalive.fragments.EmisoraListFragment
import com.eldelin.cubalive.fragments.PlayerFragment
import com.facebook.FacebookActivity
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutAndShareTest {
    /**
     * The Application Robolectric created for this test; its shadow package manager is where fake
     * handlers are registered.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Without the reset, the static database instance and the preferences would carry over into
     * the next test.
     */
    @After
    fun tearDown() = resetAppData()

    /** Makes an app of the given package handle intents for the given scheme. */
    private fun installHandler(pkg: String, scheme: String, action: String = Intent.ACTION_VIEW) {
        // Each fake handler gets one activity named after its package; removeActivity later relies
        // on the same pkg.Main name.
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // A VIEW filter matches on the data scheme and a SEND filter on the MIME type, so
                // for SEND the scheme parameter carries a MIME type such as text/plain. For any
                // other action, such as CHOOSER, neither is added and the filter matches on action
                // and category alone.
                if (action == Intent.ACTION_VIEW) addDataScheme(scheme)
                if (action == Intent.ACTION_SEND) addDataType(scheme)
            })
        }
    }

    private fun openAbout(): MainActivity {
        val main = launchApp().get()
        // With checking on, startActivity throws ActivityNotFoundException when no activity
        // resolves, as on a device, instead of recording the intent regardless.
        shadowOf(app).checkActivities(true)
        // Chooser intents need a handler now that checking is on; the empty scheme is ignored
        // because a CHOOSER filter adds no data scheme.
        installHandler("android", "", Intent.ACTION_CHOOSER)
        // Goes through the drawer's About item, the same path a user takes.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_about, 0)
        // The fragment transaction commits later on the main looper, so the test waits for the
        // fragment and its view before touching either.
        waitUntil { main.shown is AboutFragment && main.shown!!.view != null }
        return main
    }

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes one recorded activity start off the shadow's list, so each read consumes one intent;
     * null when none is left.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun theReviewAndFeedbackDialogsLeadToTheStoreOrAnEmail() {
        val main = openAbout()
        assertEquals("1.1.7", main.findViewById<TextView>(R.id.version).text.toString())

        // Two stars or fewer: the feedback dialog, whose send button writes an e-mail.
        main.click(R.id.review_layout)
        // Setting the rating fires the bar's change listener, and two stars leads to a new dialog.
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        // Read again after the rating change because the latest dialog is now the feedback one,
        // not the rating one.
        val feedback: Dialog = ShadowDialog.getLatestDialog()
        feedback.findViewById<EditText>(R.id.feedback_text).setText("Falta Radio Ciudad")
        feedback.findViewById<View>(R.id.send_button).performClick()
        // The e-mail is wrapped in a chooser, so the real intent is its EXTRA_INTENT; the !! fails
        // here if no chooser was started.
        val email = main.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("mailto:"), email.data)
        assertEquals(listOf(main.getString(R.string.cubalive_email)), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The subject carries the chosen star count, 2 in this case.
        assertEquals("CubaLive: calificación de 2 estrellas", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Falta Radio Ciudad", email.getStringExtra(Intent.EXTRA_TEXT))

        // The plain feedback entry has no rating step; sending with no text entered still goes
        // through a chooser, with feedback_subject as subject.
        main.click(R.id.feedback)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.send_button).performClick()
        assertEquals(main.getString(R.string.feedback_subject),
            main.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_SUBJECT))

        // More stars: the store page, on the web when no store app is there.
        installHandler("com.android.chrome", "https")
        // With a browser registered for https but no market handler yet, a four-star rating opens
        // the store page as a web URL.
        main.click(R.id.review_layout)
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        assertEquals("https://play.google.com/store/apps/details?id=com.eldelin.cubalive", main.started().dataString)
        // Once a market-scheme handler exists, links to the store use the market URI instead,
        // checked here through another app's entry.
        installHandler("com.android.vending", "market")
        main.click(R.id.datoscuba_layout)
        assertEquals("market://details?id=com.cjamcu.datoscuba", main.started().dataString)
    }

    @Test
    fun socialLinksUseTheAppsThatAreThere() {
        val main = openAbout()
        // The https handler lets every web fallback below start while activity checking is on.
        installHandler("com.android.chrome", "https")

        main.click(R.id.facebook_layout)
        assertEquals(main.getString(R.string.facebook_page_url), main.started().dataString)
        // Both an installed package and an fb-scheme handler are set up before the app-specific
        // link is expected.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.facebook.katana"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.facebook.katana"; enabled = true }
        })
        installHandler("com.facebook.katana", "fb")
        main.click(R.id.facebook_layout)
        // The fb URI wraps the same page URL the web fallback opened.
        assertEquals("fb://facewebmodal/f?href=" + main.getString(R.string.facebook_page_url), main.started().dataString)

        // Without a handler for the twitter scheme, the profile opens on the web; once one is
        // registered, the twitter URI is used.
        main.click(R.id.twitter_layout)
        assertEquals("https://twitter.com/cubalive", main.started().dataString)
        installHandler("com.twitter.android", "twitter")
        main.click(R.id.twitter_layout)
        assertEquals("twitter://user?screen_name=cubalive", main.started().dataString)

        main.click(R.id.telegram_layout)
        assertEquals(main.getString(R.string.telegram_url), main.started().dataString)
        // With the browser removed, the web URL has no handler: nothing is started, so started()
        // returns null and a toast shows telegram_not_found.
        shadowOf(app.packageManager).removeActivity(ComponentName("com.android.chrome", "com.android.chrome.Main"))
        main.click(R.id.telegram_layout)
        assertNull(main.started())
        assertEquals(main.getString(R.string.telegram_not_found), ShadowToast.getTextOfLatestToast())

        // Sharing the app goes through a chooser titled share_using whose inner intent carries
        // share_text filled with the app_google_play string.
        main.click(R.id.share_layout)
        val chooser = main.started()
        assertEquals(main.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(String.format(main.getString(R.string.share_text), main.getString(R.string.app_google_play)),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * The option has to be a descendant of share_button in the shown fragment's view, or
     * findViewById returns null and the click fails.
     */
    private fun share(main: MainActivity, option: Int) {
        val menu = main.shown!!.requireView().findViewById<View>(R.id.share_button)
        menu.findViewById<Button>(option).performClick()
    }

    @Test
    fun aStationIsSharedOnTwitter() {
        val main = launchApp().get()
        // Position 0 of the Nacional list is the station whose name appears in the expected share
        // text.
        main.openNacionalStation(0)
        share(main, R.id.share_twitter)
        val web = main.started()
        // Built from the same format resource and arguments as the code under test, so the test
        // checks the arguments rather than the wording.
        val text = String.format(main.getString(R.string.share_text_twitter), "Radio Rebelde", main.getString(R.string.app_google_play))
        // With no app handling SEND for text/plain, the tweet goes to the web intent URL with the
        // text URL-encoded, and a toast reports the missing app.
        assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=" + java.net.URLEncoder.encode(text, "UTF-8")), web.data)
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast())

        // Here the scheme argument is a MIME type: the filter accepts SEND with text/plain, which
        // makes the app path available.
        installHandler("com.twitter.android", "text/plain", Intent.ACTION_SEND)
        share(main, R.id.share_twitter)
        val app = main.started()
        assertEquals(Intent.ACTION_SEND, app.action)
        // The SEND intent names the app's package, so it goes straight to that app with no
        // chooser.
        assertEquals("com.twitter.android", app.component!!.packageName)
        assertEquals(text, app.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aStationIsSharedOnFacebook() {
        val main = launchApp().get()
        // Removing station 3's web URL lets the second share below, from row 1, check the fallback
        // link radio_cubana.
        DataRepository(app).db.openHelper.writableDatabase.execSQL("UPDATE emisoras SET urlWeb = NULL WHERE id = 3")
        // Reads the parameters the Facebook SDK puts in the extras of the intent it starts; the
        // component check confirms the share went through the SDK's FacebookActivity.
        fun shared(): Bundle {
            val dialog = main.started()
            assertEquals(FacebookActivity::class.java.name, dialog.component!!.className)
            return dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        }

        main.openNacionalStation(0)
        share(main, R.id.share_facebook)
        var params = shared()
        assertEquals("https://www.radiorebelde.cu", params.getString("link"))
        assertEquals(String.format(main.getString(R.string.share_text_facebook), "Radio Rebelde",
            main.getString(R.string.app_google_play)), params.getString("quote"))

        // Back returns to the station list, which still has six rows.
        main.onBackPressed()
        main.waitForList(EmisoraListFragment::class.java, 6).row(1).performClick()
        waitUntil { main.shown is PlayerFragment && main.shown!!.view != null }
        share(main, R.id.share_facebook)
        params = shared()
        assertEquals(main.getString(R.string.radio_cubana), params.getString("link"))
    }
}
