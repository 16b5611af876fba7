/*
 * Hosts the navigation graph under a toolbar with a side drawer, and shows a banner ad and an
 * interstitial ad. onCreate wires the toolbar and drawer to the NavController, shows or hides the
 * ad container by destination, and attaches click handlers to the drawer menu items. onResume
 * requests ads on every resume; mainActivityAdLoaded and the null and isLoaded checks on
 * mInterstitialAd stop repeat calls from reloading. Back closes an open drawer before it leaves
 * the activity.
 */
package com.sybelor.rehabcoach.uicontrollers.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.helpers.extensions.doOnApplyWindowInsets
import com.sybelor.rehabcoach.uicontrollers.fragments.MainFragmentDirections
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.navigation.NavigationView

class MainActivity : BaseActivity(){

  /**
   * This is assigned in onCreate once the nav host is found, and read by onSupportNavigateUp.
   */
  private lateinit var appBarConfiguration: AppBarConfiguration
  /**
   * The banner listener sets this once an ad loads. While it is true,
   * initializeMainActivityBannerAd makes no further request on later resumes.
   */
  private var mainActivityAdLoaded = false

  /**
   * initializeInterstitialAd creates this on first use and reuses it afterwards. The watch-an-ad
   * menu item shows it only when it is loaded.
   */
  private var mInterstitialAd: InterstitialAd? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    // Make Device Orientation Portrait If Device Is Not Large
    if (!resources.getBoolean(R.bool.large_screen)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    setSupportActionBar(findViewById(R.id.toolbar))

    // Ensure Layout Below Toolbar Accounts For Status Bar
    findViewById<FrameLayout>(R.id.activity_main_layout_top_anchor).doOnApplyWindowInsets { v, windowInsets, padding ->
      val newTopPadding = windowInsets.systemWindowInsetTop + padding.top
      v.setPaddingRelative(v.paddingStart, newTopPadding, v.paddingEnd, v.paddingBottom)
    }

    // Setup Nav Host Controller
    val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment? ?: return
    val navController = navHostFragment.navController

    // Setup App Bar Config With Nav Controller
    appBarConfiguration = AppBarConfiguration.Builder(setOf(R.id.mainFragment))
      .setOpenableLayout(findViewById<DrawerLayout>(R.id.activity_main_drawer_layout))
      .setFallbackOnNavigateUpListener(AppBarConfiguration.OnNavigateUpListener { false }).build()
    setupActionBar(navController, appBarConfiguration)

    // Setup Nav Interactions
    setupNavigationMenu(navController)

    // Only Display Advertisment View UI In Certain Conditions
    setupAdVisibility(navController)

    // Lock Drawer Closed And Handle Menu Item Clicks
    findViewById<DrawerLayout>(R.id.activity_main_drawer_layout).setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED)
    findViewById<NavigationView>(R.id.activity_main_nav_view).menu.findItem(R.id.contactUs).setOnMenuItemClickListener {

      findViewById<DrawerLayout>(R.id.activity_main_drawer_layout).closeDrawers()
      findNavController(R.id.my_nav_host_fragment).navigate(MainFragmentDirections.actionMainToContactUs())
      true
    }
    // This shows the interstitial if one has loaded; otherwise it starts a load with playWhenReady
    // true. That flag only decides whether a failed load shows a toast.
    findViewById<NavigationView>(R.id.activity_main_nav_view).menu.findItem(R.id.watchAnAd).setOnMenuItemClickListener {
      if(mInterstitialAd != null && mInterstitialAd?.isLoaded == true){
        mInterstitialAd?.show()
      }else{
        initializeInterstitialAd(true)
      }
      true
    }
    findViewById<NavigationView>(R.id.activity_main_nav_view).menu.findItem(R.id.credits).setOnMenuItemClickListener {
      findViewById<DrawerLayout>(R.id.activity_main_drawer_layout).closeDrawers()
      findNavController(R.id.my_nav_host_fragment).navigate(MainFragmentDirections.actionMainToCredits())
      true
    }
    // Opens ActivityWebView, passing the privacy policy title and URL as extras.
    findViewById<NavigationView>(R.id.activity_main_nav_view).menu.findItem(R.id.privacy_policy).setOnMenuItemClickListener {
      val intent = Intent(this,ActivityWebView::class.java)
      intent.putExtra(ActivityWebView.TITLE_KEY,getString(R.string.privacy_policy))
      intent.putExtra(ActivityWebView.URL_KEY,getString(R.string.privacy_policy_url))
      startActivity(intent)
      true
    }
  }

  private fun setupNavigationMenu(navController: NavController) {
    val sideNavView = findViewById<NavigationView>(R.id.activity_main_nav_view)
    sideNavView.setupWithNavController(navController)
  }

  private fun setupActionBar(navController: NavController, appBarConfig: AppBarConfiguration) {
    setupActionBarWithNavController(navController, appBarConfig)
  }

  /**
   * The listener runs on every destination change. The listed destinations show the ad container,
   * and any other destination sets it to GONE, which also frees its space.
   */
  private fun setupAdVisibility(navController: NavController){
    navController.addOnDestinationChangedListener { _: NavController, destination: NavDestination, _: Bundle? ->
      val adView = findViewById<FrameLayout>(R.id.activity_main_layout_ad_container)
      when (destination.id) {
        R.id.contactUsFragment -> adView.setVisibility(View.VISIBLE)
        R.id.creditsFragment -> adView.setVisibility(View.VISIBLE)
        R.id.languageFragment -> adView.setVisibility(View.VISIBLE)
        R.id.mathFragment -> adView.setVisibility(View.VISIBLE)
        R.id.memoryFagment -> adView.setVisibility(View.VISIBLE)
        R.id.mainFragment -> adView.setVisibility(View.VISIBLE)
        R.id.perceptionFragment -> adView.setVisibility(View.VISIBLE)
        else -> adView.setVisibility(View.GONE)
      }
    }
  }

  /**
   * Uses the configuration built in onCreate: on mainFragment this opens the drawer, and elsewhere
   * it navigates up.
   */
  override fun onSupportNavigateUp(): Boolean {
    val navController = findNavController(R.id.my_nav_host_fragment)
    return navController.navigateUp(appBarConfiguration)
  }

  /**
   * This runs on every resume, so both ad loaders guard against repeat requests.
   */
  override fun onResume() {
    super.onResume()
    initAds()
  }

  private fun initAds(){
    initializeMainActivityBannerAd()
    initializeInterstitialAd()
  }

  /**
   * A banner is requested only while none has loaded. A failed load leaves the flag false, so the
   * next resume tries again. Failures are logged through CrashHandler and not shown to the user.
   */
  private fun initializeMainActivityBannerAd(){
    if(!mainActivityAdLoaded){
      val adRequest = AdRequest.Builder().build()
      findViewById<AdView>(R.id.activity_main_ad_view).adListener = object: AdListener() {
        override fun onAdLoaded() {
          mainActivityAdLoaded = true
          runOnUiThread {
            findViewById<AdView>(R.id.activity_main_ad_view).visibility = View.VISIBLE
          }
        }
        override fun onAdFailedToLoad(errorCode: Int) {
          // Code To Be Executed When An Ad Request Fails.
          CrashHandler.logException(Exception("MainActivity onAdFailedToLoad with error code: $errorCode"))
        }
      }
      findViewById<AdView>(R.id.activity_main_ad_view).loadAd(adRequest)
    }
  }

  /**
   * Creates the interstitial once, then starts a load unless one is already loaded. When the ad is
   * closed, the listener thanks the user and calls this method again with playWhenReady false to
   * load the next ad.
   */
  private fun initializeInterstitialAd(playWhenReady: Boolean = false){

    // Ensure InterstitialAd Is Initialized
    if(mInterstitialAd == null){
      mInterstitialAd = InterstitialAd(this)
      mInterstitialAd!!.adUnitId = getString(R.string.interstitial_ad_id)
    }

    // Load The InterstitialAd If It Is Not Already Loaded
    if(!mInterstitialAd!!.isLoaded){
      // Each assignment replaces any earlier listener, so the playWhenReady value of the latest
      // call decides whether a failure shows a toast.
      mInterstitialAd!!.adListener = object: AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
          if(playWhenReady){
            Toast.makeText(this@MainActivity, getString(R.string.couldnt_load_ad), Toast.LENGTH_SHORT).show()
          }
          CrashHandler.logException(Exception("InterstitialAd onAdFailedToLoad with error code: $errorCode"))
        }
        override fun onAdClosed() {
          Toast.makeText(this@MainActivity, getString(R.string.thank_you_smiley_face), Toast.LENGTH_SHORT).show()
          initializeInterstitialAd()
        }
      }
      mInterstitialAd!!.loadAd(AdRequest.Builder().build())
    }
  }

  /**
   * The drawer is checked at the start edge. When it is open, back only closes it and the activity
   * stays.
   */
  @Suppress("DEPRECATION")
  override fun onBackPressed() {
    //Close Drawer If Open, But Do Not Pass Action To Root
    if(findViewById<DrawerLayout>(R.id.activity_main_drawer_layout).isDrawerOpen(Gravity.START)) findViewById<DrawerLayout>(R.id.activity_main_drawer_layout).closeDrawers()
    else super.onBackPressed()

  }

}
