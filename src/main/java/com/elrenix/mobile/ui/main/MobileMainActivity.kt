package com.elrenix.mobile.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.activation.ForceUpdateHelper
import app.session.ActivationPreferences
import app.session.ScreenState
import app.session.WindowSizeClassProvider
import app.ui.BaseActivity
import app.ui.main.MainInsetsListener
import app.ui.main.settingsBadgeCoroutine
import app.ui.settings.LogoutClickListener
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.ui.settings.MobileSettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigationrail.NavigationRailView
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * The main screen after activation: a NavHostFragment with R.xml.mobile_nav_graph, the bottom
 * navigation (or a navigation rail on windows of Medium width and up) with the update badge on
 * Settings, the scroll-driven bottom bar, the optional update prompt and the logout confirm.
 */
class MobileMainActivity : BaseActivity() {

    /** The navigation bar in use: a BottomNavigationView, or a NavigationRailView on wide windows. */
    lateinit var bottomNav: NavigationBarView
        private set

    /** True while a screen has hidden the bottom navigation (no bottom margin for the host then). */
    var bottomNavHidden = false
        private set

    lateinit var activationPreferences: ActivationPreferences
        private set

    private lateinit var navHostContainer: ViewGroup
    private lateinit var bar: BottomNavigationView
    private lateinit var rail: NavigationRailView
    private lateinit var navHost: NavHostFragment
    lateinit var navController: NavController
        private set

    /** How far the bottom bar has slid down with the content's scroll, 0 up to its height. */
    private var navBarOffset = 0

    private var updateHelper: ForceUpdateHelper? = null
    private var awaitingInstallPermission = false

    // Back goes to the update prompt while it is shown.
    private val updateBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            updateHelper?.handleBack() ?: run { isEnabled = false }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_main)
        WindowSizeClassProvider.updateWindowSizeClass(this)
        activationPreferences = (application as ShowBoxApplication).activationPreferences

        navHostContainer = findViewById(R.id.nav_host_container)
        bar = findViewById(R.id.bottom_nav)
        rail = findViewById(R.id.nav_rail)
        bottomNav = bar

        ViewCompat.setOnApplyWindowInsetsListener(bar, MainInsetsListener(false, navHostContainer, this))
        ViewCompat.setOnApplyWindowInsetsListener(rail, MainInsetsListener(true, navHostContainer, this))
        rail.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            if (bottomNav === rail) applyRailMargin(v.visibility == View.VISIBLE)
        }

        navHost = supportFragmentManager.findFragmentById(R.id.nav_host_container) as? NavHostFragment
            ?: NavHostFragment.create(R.xml.mobile_nav_graph).also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_container, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        navController = navHost.navController

        navController.addOnDestinationChangedListener { _, destination, _ ->
            for (navBar in listOf(bar, rail)) navBar.menu.findItem(destination.id)?.isChecked = true
            // Every new screen starts with the bar fully shown.
            if (!bottomNavHidden) setNavHostBottomMargin(-navBarOffset)
        }
        onBackPressedDispatcher.addCallback(this, updateBackCallback)

        for (navBar in listOf(bar, rail)) {
            navBar.setOnItemSelectedListener { item -> navigateToTab(item.itemId); true }
            navBar.setOnItemReselectedListener { item ->
                // Reselecting a tab pops back to that tab's root screen.
                navController.popBackStack(item.itemId, false)
            }
            val settingsItem = navBar.menu.findItem(R.id.nav_settings)
            val badge = navBar.getOrCreateBadge(R.id.nav_settings)
            badge.isVisible = false
            lifecycleScope.launch {
                settingsBadgeCoroutine(
                    badge,
                    settingsItem,
                    settingsItem?.title ?: getString(R.string.label_settings),
                    getString(R.string.update_badge_content_description),
                )
            }
        }
        applyNavBar()
        activationPreferences.getUpdateInfo()?.takeIf { it.forceUpdate }?.let { showUpdate(it, true) }
        AppLogger.i("MobileMainActivity: created (rail=${bottomNav === rail})")
    }

    override fun onResume() {
        super.onResume()
        if (awaitingInstallPermission) {
            awaitingInstallPermission = false
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) {
                updateHelper?.onPermissionGranted()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        WindowSizeClassProvider.updateWindowSizeClass(this)
        applyNavBar()
    }

    /** The rail on windows of Medium width and up, the bottom bar on Compact ones. */
    private fun applyNavBar() {
        val useRail = WindowSizeClassProvider.windowSizeClass.value != ScreenState.COMPACT
        val wanted: NavigationBarView = if (useRail) rail else bar
        val changed = wanted !== bottomNav
        bottomNav = wanted
        rail.visibility = if (useRail) View.VISIBLE else View.GONE
        val lp = navHostContainer.layoutParams as ViewGroup.MarginLayoutParams
        if (useRail) {
            bar.visibility = View.GONE
            lp.bottomMargin = 0
            navHostContainer.layoutParams = lp
            rail.requestLayout()
        } else {
            bar.visibility = if (bottomNavHidden) View.GONE else View.VISIBLE
            if (changed || !bar.isLaidOut) {
                lp.marginStart = 0
                navHostContainer.layoutParams = lp
                navBarOffset = 0
                bar.translationY = 0f
                bar.addOnLayoutChangeListener(NavMarginLayoutListener(navHostContainer, this))
                bar.requestLayout()
            }
        }
    }

    /** Opens a top-level destination as the bottom bar does: one copy, back to home first. */
    private fun navigateToTab(destinationId: Int) {
        if (navController.currentDestination?.id == destinationId) return
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setRestoreState(true)
            .setPopUpTo(navController.graph.startDestinationId, false, true)
            .build()
        navController.navigate(destinationId, null, options)
    }

    // ===== Bottom bar and rail =====

    /** Slides the bottom bar with the content: dy > 0 (scrolling down) hides it, dy < 0 shows it. */
    fun setNavHostBottomMargin(dy: Int) {
        val bar = bottomNav
        if (bottomNavHidden || bar is NavigationRailView || bar.height == 0) return
        val offset = (navBarOffset + dy).coerceIn(0, bar.height)
        if (offset == navBarOffset) return
        navBarOffset = offset
        bar.translationY = offset.toFloat()
        val lp = navHostContainer.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = bar.height - offset
        navHostContainer.layoutParams = lp
    }

    fun onListScrolled(dy: Int) = setNavHostBottomMargin(dy)

    fun onContentScrolled(dy: Int) = setNavHostBottomMargin(dy)

    fun onRecyclerScrolled(dy: Int) = setNavHostBottomMargin(dy)

    fun hideBottomNav() {
        if (bottomNav is NavigationRailView || bottomNavHidden) return
        bottomNavHidden = true
        bottomNav.visibility = View.GONE
        val lp = navHostContainer.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = 0
        navHostContainer.layoutParams = lp
    }

    fun showBottomNav() {
        if (bottomNav is NavigationRailView || !bottomNavHidden) return
        bottomNavHidden = false
        navBarOffset = 0
        bottomNav.translationY = 0f
        bottomNav.visibility = View.VISIBLE
        // The height is known only after the bar's next layout.
        bottomNav.addOnLayoutChangeListener(NavMarginLayoutListener(navHostContainer, this))
        bottomNav.requestLayout()
    }

    fun setNavRailVisible(visible: Boolean) {
        val rail = bottomNav as? NavigationRailView ?: return
        rail.visibility = if (visible) View.VISIBLE else View.GONE
        applyRailMargin(visible)
    }

    private fun applyRailMargin(visible: Boolean) {
        val lp = navHostContainer.layoutParams as ViewGroup.MarginLayoutParams
        val start = if (visible) bottomNav.width else 0
        if (lp.marginStart != start) {
            lp.marginStart = start
            navHostContainer.layoutParams = lp
        }
    }

    /** Lets content draw under a transparent status bar (expanded sheets), or restores the opaque bar. */
    @Suppress("DEPRECATION")
    fun setStatusBarTransparent(transparent: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, !transparent)
        window.statusBarColor = if (transparent) Color.TRANSPARENT else Color.BLACK
    }

    fun performBack() {
        onBackPressedDispatcher.onBackPressed()
    }

    // ===== Logout and updates =====

    /** Asks once more and, on yes, runs the settings screen's logout. */
    fun showLogoutConfirm() {
        val fragment = navHost.childFragmentManager.primaryNavigationFragment as? MobileSettingsFragment
            ?: navHost.childFragmentManager.fragments.firstOrNull { it is MobileSettingsFragment } as? MobileSettingsFragment
        if (fragment == null) {
            AppLogger.w("MobileMainActivity: logout asked without the settings screen")
            return
        }
        AlertDialog.Builder(this, R.style.Theme_ShowBox_Dialog)
            .setTitle(R.string.main_logout_title)
            .setMessage(R.string.main_logout_message)
            .setPositiveButton(R.string.main_logout_confirm, LogoutClickListener(fragment))
            .setNegativeButton(R.string.main_cancel, null)
            .show()
    }

    /** Shows the optional update prompt (download, verify, install) over the current screen. */
    fun showOptionalUpdate(info: AppUpdateInfo) = showUpdate(info, false)

    /**
     * The update overlay over the current screen: optional, it closes when done; mandatory (a
     * stored forced update), it stays over the app and its Exit leaves the app.
     */
    private fun showUpdate(info: AppUpdateInfo, mandatory: Boolean) {
        updateHelper?.dismissOverlay()
        val helper = ForceUpdateHelper(this, activationPreferences, mandatory)
        val closed: () -> Unit = {
            if (updateHelper === helper) updateHelper = null
            updateBackCallback.isEnabled = false
        }
        helper.onDismissed = if (mandatory) ({ finishAffinity() }) else closed
        if (!mandatory) helper.onCancelled = closed
        helper.onNoLongerApplicable = { helper.dismissOverlay(); closed() }
        helper.onSurfaceRefused = { requestInstallPermission() }
        updateHelper = helper
        updateBackCallback.isEnabled = true
        helper.show(info)
    }

    private fun requestInstallPermission() {
        awaitingInstallPermission = true
        try {
            startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
        } catch (e: Exception) {
            awaitingInstallPermission = false
            AppLogger.e(e, "MobileMainActivity: cannot open the install-permission settings")
        }
    }

    override fun onDestroy() {
        updateHelper?.dismissOverlay()
        updateHelper = null
        super.onDestroy()
    }

    /**
     * Once the bottom bar has its height, makes it the host's bottom margin (none while hidden);
     * runs once per registration.
     */
    class NavMarginLayoutListener(
        private val container: ViewGroup,
        private val activity: MobileMainActivity,
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            val lp = container.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = if (activity.bottomNavHidden) 0 else v.height
            container.layoutParams = lp
        }
    }
}
