/*
 * Hosts the single fragment container, the navigation drawer and the toolbar menu, and mirrors the
 * radio service's playback state into an activity-scoped PlayerViewModel. The activity asks
 * RadioPlayerService for its status on creation and on every new intent. The reply arrives as an
 * ACTION_STATUS broadcast, which the receiver registered between onResume and onPause turns into a
 * PlayerContainer. The LiveData observer then starts or stops the toolbar's playing animation by
 * rebuilding the menu. An ACTION_GOTO_PLAYER intent makes the next status reply open the player
 * for the reported station. Fragments pick the toolbar menu through setMenu, and share callbacks
 * from the player fragments go out through the Facebook share dialog or the shareTwitter helper.
 */
package com.eldelin.cubalive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.eldelin.cubalive.base.AbstractActivity
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.fragments.AboutFragment
import com.eldelin.cubalive.fragments.FavoritesFragment
import com.eldelin.cubalive.fragments.PlayerFragment
import com.eldelin.cubalive.fragments.PodcastListFragment
import com.eldelin.cubalive.fragments.PodcastPlayerFragment
import com.eldelin.cubalive.fragments.SearchFragment
import com.eldelin.cubalive.fragments.StartFragment
import com.eldelin.cubalive.models.PlayerContainer
import com.eldelin.cubalive.models.PlayerViewModel
import com.eldelin.cubalive.services.RadioPlayerService
import com.eldelin.cubalive.utils.shareTwitter

import dagger.android.AndroidInjection

class MainActivity : AbstractActivity(), NavigationView.OnNavigationItemSelectedListener,
    PlayerFragment.OnShareListener, PodcastPlayerFragment.OnShareListener {


    /**
     * Menu resource chosen by the current fragment through setMenu; -1 means no options menu, and
     * onCreateOptionsMenu then returns false.
     */
    private var menuResource: Int = -1
    /**
     * True when the activity was reached with ACTION_GOTO_PLAYER. The next status broadcast
     * consumes it to open the player, and that broadcast clears it whether or not it carried a
     * station.
     */
    private var isPlayerAction = false
    private lateinit var playerModel: PlayerViewModel
    /**
     * Set by a back press on the visible start screen and reset by a 3-second timer; while it is
     * still true, the next back press calls finish.
     */
    private var close = false
    /**
     * Last menu passed to onCreateOptionsMenu. The player observer's stop branch only invalidates
     * once a menu has been built at least once.
     */
    private var menu: Menu? = null
    /**
     * When true, the next menu inflation starts the playing icon's frame animation; when false,
     * inflation does not start it.
     */
    private var animateToolbar: Boolean = false

    override fun inject() {
        AndroidInjection.inject(this)
    }

    /**
     * Non-null only between onResume and onPause, so onPause unregisters at most once per
     * registration.
     */
    private var serviceReceiver: PlayerMessageReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        // Covers launches carrying ACTION_GOTO_PLAYER; onNewIntent evaluates the same action when
        // the activity already exists.
        isPlayerAction = intent?.action == ACTION_GOTO_PLAYER

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // A null tint list keeps the drawer icons in their own colors instead of the default tint.
        navigationView.itemIconTintList = null

        // The first drawer item starts checked, and onBackPressed restores this check when leaving
        // a drawer screen.
        navigationView.menu.getItem(0).isChecked = true

        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)


        // Scoped to this activity, so anything that asks this activity for PlayerViewModel gets
        // the same playback state the receiver writes.
        playerModel = ViewModelProviders.of(this).get(PlayerViewModel::class.java)

        // Only on a fresh start. After recreation the fragment manager restores the previous
        // stack, and adding StartFragment again would place a second copy on top.
        if (savedInstanceState == null) {
            loadRootFragment(
                R.id.container,
                StartFragment.newInstance()
            )
        }

        // Requests the current status from the service. The reply is picked up by
        // PlayerMessageReceiver, which is registered in onResume.
        getStatusService()

        playerModel.player.observe(this, object : Observer<PlayerContainer> {
            override fun onChanged(it: PlayerContainer?) {
                // Animates only while the player menu is shown and the station is playing without
                // buffering. For example, isPlaying true with isBuffering true falls through to
                // the stop branch, provided a menu already exists.
                if (R.menu.player_menu == menuResource && it?.isPlaying == true && it.isBuffering != true) {
                    animateToolbar = true
                    invalidateOptionsMenu()
                } else if (menu != null && menuResource == R.menu.player_menu) {
                    animateToolbar = false
                    invalidateOptionsMenu()
                }
            }
        })

        // Both serve the Facebook share flow: the dialog shows the content, and the callback
        // manager receives its results in onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
    }

    /**
     * Turns each ACTION_STATUS broadcast into a PlayerContainer on the shared LiveData. Missing
     * extras default to no station, not playing and not buffering.
     */
    inner class PlayerMessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val emisora = intent?.getSerializableExtra(RadioPlayerService.ARG_EMISORA) as Emisora?
            val isPlaying = intent?.getBooleanExtra(RadioPlayerService.ARG_IS_PLAYING, false) ?: false
            val isBuffering = intent?.getBooleanExtra(RadioPlayerService.ARG_IS_BUFFERING, false) ?: false
            // Setting value directly works here because a receiver registered without a handler
            // runs onReceive on the main thread.
            playerModel.player.value = PlayerContainer(emisora, isPlaying, isBuffering)
            // Opens the player only for a pending ACTION_GOTO_PLAYER, and only when the service
            // reported a station.
            if (isPlayerAction) {
                emisora?.apply { showPlayerAction(this) }
            }
            // Cleared unconditionally, so later status updates do not reopen the player.
            isPlayerAction = false

            Log.d("Receive", "${emisora?.name ?: "Sin Emisora"} Reproduciendo: $isPlaying Cargando: $isBuffering")
        }
    }

    /**
     * Sends ACTION_STATUS to RadioPlayerService through startService; PlayerMessageReceiver
     * listens for a broadcast with that same action.
     */
    private fun getStatusService() {
        val intent = Intent(this, RadioPlayerService::class.java)
        intent.action = RadioPlayerService.ACTION_STATUS
        startService(intent)
    }

    /**
     * Re-evaluates the goto-player flag for the delivered intent and asks for status again, so the
     * receiver can act on it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        isPlayerAction = intent?.action == ACTION_GOTO_PLAYER

        getStatusService()
    }

    override fun onResume() {
        super.onResume()

        val filter = IntentFilter(RadioPlayerService.ACTION_STATUS)
        serviceReceiver = PlayerMessageReceiver()
        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        // Unregisters before super.onPause and drops the reference, so a second pause cannot
        // unregister the same receiver twice.
        serviceReceiver?.apply { unregisterReceiver(this) }
        serviceReceiver = null
        super.onPause()
    }

    /**
     * Pops back to the entry named after StartFragment and keeps that entry (flags 0). The chosen
     * drawer screen is then pushed directly above the start screen instead of on top of a previous
     * drawer screen. Both the pop and the later commit are queued, and they run in that order.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        supportFragmentManager.popBackStack(
            StartFragment::class.qualifiedName, 0
        )
        // Items not listed below only return to the start screen through the pop above, then close
        // the drawer.
        when (item.itemId) {
            R.id.nav_about -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .replace(R.id.container, AboutFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
            }


            // Tagged so the edit and confirm menu actions can find this FavoritesFragment later.
            R.id.nav_favorites -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .replace(R.id.container, FavoritesFragment.newInstance(), FRAGMENT_FAVORITE_TAG)
                    .addToBackStack(null)
                    .commit()
            }

            R.id.nav_podcasts -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .replace(R.id.container, PodcastListFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
            }

            R.id.nav_search -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .replace(R.id.container, SearchFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
            }
        }

        // The drawer closes for every item, matched or not, and returning true shows the item as
        // selected.
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    private lateinit var callbackManager: CallbackManager

    /**
     * Forwards results so the Facebook share dialog can report its outcome. callbackManager is set
     * in onCreate, before any result can arrive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private lateinit var shareDialog: ShareDialog

    /**
     * Fills the Facebook share template with the podcast name and the store link string. Nothing
     * is shown when ShareDialog.canShow reports that link content can't be displayed.
     */
    override fun onFacebookShare(podcast: Podcast, url: String) {
        var shareText = getString(R.string.share_text_facebook)
        shareText = String.format(shareText, podcast.name, getString(R.string.app_google_play))
        val shareUrl = if (url.isEmpty()) getString(R.string.radio_cubana) else getString(R.string.app_google_play)

        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setQuote(shareText)
                .setContentUrl(Uri.parse(shareUrl))
                .setPeopleIds(arrayListOf("@ExampleApp"))
                .build()
            shareDialog.show(content)
        }
    }

    /**
     * Same template formatting as the Facebook variant, but using the podcast Twitter template,
     * handed to the shareTwitter extension.
     */
    override fun onTwitterShare(podcast: Podcast) {
        var shareText = getString(R.string.share_podcast_twitter)
        shareText = String.format(shareText, podcast.name, getString(R.string.app_google_play))
        shareTwitter(shareText)
    }

    /**
     * Uses the station Twitter template filled with the station name and the store link string.
     */
    override fun onTwitterShare(emisora: Emisora) {
        var shareText = getString(R.string.share_text_twitter)
        shareText = String.format(shareText, emisora.name, getString(R.string.app_google_play))
        shareTwitter(shareText)
    }

    override fun onFacebookShare(emisora: Emisora) {
        var shareText = getString(R.string.share_text_facebook)
        shareText = String.format(shareText, emisora.name, getString(R.string.app_google_play))

        // Falls back to the radio_cubana string when the station has no web address; the !! is
        // reached only after isNullOrEmpty returned false.
        val shareUrl = if (emisora.web.isNullOrEmpty()) getString(R.string.radio_cubana) else emisora.web!!

        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setQuote(shareText)
                .setContentUrl(Uri.parse(shareUrl))
                .setPeopleIds(arrayListOf("@ExampleApp"))
                .build()
            shareDialog.show(content)
        }
    }

    /**
     * An open drawer is closed first. Otherwise the back-stack depth decides. With one entry, the
     * start screen handles double-back-to-exit or is returned to. With two, the first drawer item
     * is checked again before the normal pop. Deeper stacks pop normally.
     */
    override fun onBackPressed() {
        if (close)
            finish()
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            when (supportFragmentManager.backStackEntryCount) {
                1 -> {
                    val startFragment = supportFragmentManager.findFragmentByTag(StartFragment::class.qualifiedName)
                    if (startFragment != null) {
                        if (startFragment.isVisible) {
                            // A second back press within 3 seconds closes the activity
                            if (!close)
                                Toast.makeText(this, R.string.one_more_time, Toast.LENGTH_SHORT).show()
                            close = true
                            // The Handler uses the main looper here and clears the flag after 3000
                            // ms, so a later press shows the toast again.
                            Handler().postDelayed({ close = false }, 3000)
                        } else {
                            // The start entry exists but another fragment covers it, so return to
                            // it without finishing.
                            supportFragmentManager.popBackStack(
                                StartFragment::class.qualifiedName, 0
                            )
                        }
                    } else {
                        // No fragment is tagged as StartFragment, so the stack is popped back to
                        // the entry of that name.
                        supportFragmentManager.popBackStack(
                            StartFragment::class.qualifiedName, 0
                        )
                    }
                }
                2 -> {
                    val navView: NavigationView = findViewById(R.id.nav_view)
                    navView.menu.getItem(0).isChecked = true
                    super.onBackPressed()
                }
                else -> super.onBackPressed()
            }
        }
    }

    /**
     * Removes any existing player entry, and everything above it, before pushing a new
     * PlayerFragment for the station, so repeated opens do not stack players.
     */
    private fun showPlayerAction(emisora: Emisora) {
        val playerFragment = supportFragmentManager.findFragmentByTag(PlayerFragment.FRAGMENT_PLAYER) as PlayerFragment?

        playerFragment?.let {
            // The inclusive flag removes the old player's own entry too, not just the entries
            // above it.
            supportFragmentManager.popBackStackImmediate(PlayerFragment.FRAGMENT_PLAYER, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(R.id.container, PlayerFragment.newInstance(emisora), PlayerFragment.FRAGMENT_PLAYER)
            .addToBackStack(PlayerFragment.FRAGMENT_PLAYER)
            .commit()
    }

    /**
     * Inflates only when a fragment has chosen a menu. Returning false shows no options menu, for
     * example after setMenu(null) stored -1.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (menuResource != -1) {
            menuInflater.inflate(menuResource, menu)
            this.menu = menu
            if (animateToolbar) {
                startToolbarAnimation(this.menu)
            }
            return true
        }
        return false
    }

    /**
     * Edit and confirm belong to the favorites menu and are routed to the fragment tagged
     * FRAGMENT_FAVORITE_TAG.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_confirm -> {
                (supportFragmentManager.findFragmentByTag(FRAGMENT_FAVORITE_TAG) as FavoritesFragment).onFinishEditPressed()
                true
            }
            R.id.action_edit -> {
                (supportFragmentManager.findFragmentByTag(FRAGMENT_FAVORITE_TAG) as FavoritesFragment).onEditPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A null resource means no menu (-1). invalidateOptionsMenu makes onCreateOptionsMenu run
     * again with the new resource and animation flag.
     */
    fun setMenu(menuResource: Int?, animate: Boolean) {
        animateToolbar = animate
        this.menuResource = menuResource ?: -1
        invalidateOptionsMenu()
    }

    /**
     * Overload that never starts the playing animation.
     */
    fun setMenu(menuResource: Int?) {
        setMenu(menuResource, false)
    }

    /**
     * Starts the playing icon's frame animation from a toolbar post, so it runs after
     * onCreateOptionsMenu has returned.
     */
    private fun startToolbarAnimation(menu: Menu?) {
        val menuItem = menu?.findItem(R.id.action_playing)
        findViewById<Toolbar>(R.id.toolbar).postDelayed({
            (menuItem?.icon as AnimationDrawable).start()
        }, 1)
    }

    private fun stopToolbarAnimation() {
        invalidateOptionsMenu()
    }

    override fun layout(): Int {
        return R.layout.activity_main
    }
}
