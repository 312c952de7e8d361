/*
 * Hosts the whole app in one Compose tree that picks a screen from a string state and keeps the
 * login session in private shared preferences. On creation it restores the theme, language and
 * session fields from preferences, chooses the first screen (main, login or onboarding), and shows
 * a startup splash for 720 ms. After the splash, a missing notification permission blocks the main
 * screen. Otherwise the chosen screen is drawn inside two crossfades, one keyed on theme index and
 * one on screen name, with an offline overlay on top whenever the shared internet state is false.
 * Screen callbacks write preferences first and then update the remembered state, and admin logins
 * pass through a verification screen before anything is saved.
 */
package com.belrofen.vncenterid

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The single activity; every screen and every navigation step lives in the composition set in
 * onCreate, not in separate activities or fragments.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app draws edge to edge, behind the system bars, which is why the content below uses
        // systemBarsPadding and paints the inset areas itself with two Spacers.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // This one preferences object is captured by every callback below, and the keys read at
        // startup must match the keys written by the login, profile, saldo and logout callbacks.
        val sharedPref = getSharedPreferences("VNCenterPrefs", Context.MODE_PRIVATE)

        setContent {
            // The MutableState object itself is kept, not just its value, so the same instance can
            // be handed to monitorInternet and refreshInternetState, while hasInternet reads it
            // through delegation.
            val internetState = remember { mutableStateOf(hasValidatedInternet(this)) }
            var hasInternet by internetState
            // The offline retry button's click handler is not a coroutine, so it launches its work
            // in this scope, which is cancelled when the composition leaves.
            val offlineRetryScope = rememberCoroutineScope()

            // A Unit key means this starts once for the life of the composition and is cancelled
            // with it.
            LaunchedEffect(Unit) {
                monitorInternet(this@MainActivity, internetState)
            }

            // Below Android 13 there is no runtime notification permission, so the flag starts
            // true and the blocking screen can never appear there.
            var hasNotificationPermission by remember {
                mutableStateOf(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    } else true
                )
            }

            // A denial sets the flag false, which keeps the blocking screen up until the user
            // grants it or exits.
            val permissionLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission(),
                onResult = { isGranted -> hasNotificationPermission = isGranted }
            )

            // Baca status login dari memori HP
            val savedId = sharedPref.getString("id", "") ?: ""
            // This is re-read on each recomposition of this block, but it only decides initial
            // values inside remember, so later changes to the stored id do not move the screen.
            val isLogged = savedId.isNotEmpty()

            // Start screen rule: a stored non-empty id goes to "main", else a true
            // onboarding_completed flag goes to "login", else "onboarding". A fresh install has id
            // "" and the flag false, so it opens "onboarding".
            var currentScreen by remember {
                mutableStateOf(
                    if (isLogged) "main"
                    else if (sharedPref.getBoolean("onboarding_completed", false)) "login"
                    else "onboarding"
                )
            }

            // The startup splash overrides every other branch of the when below until the delayed
            // effect clears it.
            var showStartupSplash by remember { mutableStateOf(true) }

            LaunchedEffect(Unit) {
                // 720 ms after first composition the splash flag turns false and the normal screen
                // tree composes.
                delay(720)
                showStartupSplash = false
            }

            // Defaults are theme 0 and language "id" when nothing has been stored yet.
            var currentThemeIndex by remember { mutableStateOf(sharedPref.getInt("theme_index", 0)) }
            var currentLanguage by remember { mutableStateOf(sharedPref.getString("app_lang", "id") ?: "id") }
            // The stored index is used directly as a list position, so it must stay within the
            // range of getAllThemes().
            val appTheme = getAllThemes()[currentThemeIndex]

            // Muat data sesi secara utuh dari shared preferences
            var loggedInId by remember { mutableStateOf(savedId) }
            // Each session field falls back to a fixed default ("Pengguna", "pembeli", empty text)
            // when its key is missing, which is the state after logout clears preferences.
            var loggedInName by remember { mutableStateOf(sharedPref.getString("name", "Pengguna") ?: "Pengguna") }
            var loggedInRole by remember { mutableStateOf(sharedPref.getString("role", "pembeli") ?: "pembeli") }
            var loggedInPhoto by remember { mutableStateOf(sharedPref.getString("foto", "") ?: "") }
            var loggedInUsername by remember { mutableStateOf(sharedPref.getString("username", "") ?: "") }
            // Muat Saldo sesi secara utuh
            var loggedInSaldo by remember { mutableStateOf(sharedPref.getString("saldo", "0") ?: "0") }

            // Data admin yang menunggu verifikasi WA sebelum sesinya disimpan
            var pendingAdminId by remember { mutableStateOf("") }
            // These are remembered but never written to preferences, so they exist only while this
            // composition lives. A restart during verification loses them, and the stored id stays
            // empty.
            var pendingAdminName by remember { mutableStateOf("") }
            var pendingAdminRole by remember { mutableStateOf("") }
            var pendingAdminPhoto by remember { mutableStateOf("") }
            var pendingAdminUsername by remember { mutableStateOf("") }
            var pendingAdminSaldo by remember { mutableStateOf("") }

            // Screens read the language through LocalAppLang, so changing currentLanguage
            // recomposes every reader without passing it down as a parameter.
            CompositionLocalProvider(LocalAppLang provides currentLanguage) {
                MaterialTheme {
                    // Runs after every successful recomposition, so window bar colors and icon
                    // styles follow the splash, screen and theme state as they change.
                    SideEffect {
                        // The bars take the intro color while the startup splash, "onboarding" or
                        // "splash" is visible, and the theme's first background color otherwise.
                        val introVisible = showStartupSplash || currentScreen == "onboarding" || currentScreen == "splash"
                        window.statusBarColor = if (introVisible) {
                            Color(0xFF087FF5).toArgb()
                        } else {
                            appTheme.bgColors1.toArgb()
                        }
                        // The navigation bar differs from white only during the startup splash.
                        window.navigationBarColor = if (showStartupSplash) Color(0xFF087FF5).toArgb() else Color.White.toArgb()
                        // On Android 10 and later the system may add a contrast scrim behind the
                        // bars; turning it off lets the colors set above show as given.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            window.isNavigationBarContrastEnforced = false
                            window.isStatusBarContrastEnforced = false
                        }
                        WindowInsetsControllerCompat(window, window.decorView).apply {
                            // Light-status-bar appearance (dark icons) is used only outside intro
                            // screens and for theme indices 0 to 2. For example, theme 1 on login
                            // gives true, while theme 3, or any theme during onboarding, gives
                            // false.
                            isAppearanceLightStatusBars = !introVisible && currentThemeIndex <= 2
                            isAppearanceLightNavigationBars = !showStartupSplash
                        }
                    }
                    when {
                        // Branch order matters: the splash wins first, then the permission gate,
                        // and only the else branch contains the offline overlay, so the overlay
                        // never shows over the splash or the permission screen.
                        showStartupSplash -> {
                            StartupSplashScreen()
                        }
                        // The permission gate applies only once the user is on "main"; onboarding,
                        // login, register and the other screens are not blocked.
                        !hasNotificationPermission && currentScreen == "main" -> {
                            NotificationBlockingScreen(
                                theme = appTheme,
                                onGrantPermission = {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        // Guarded because POST_NOTIFICATIONS can only be requested
                                        // on Android 13 and later; below that the flag is already
                                        // true and this screen is not reached.
                                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                    }
                                },
                                onExitApp = {
                                    finish()
                                }
                            )
                        }
                        else -> {
                            // Keyed on the theme index, so a theme change fades the whole app over
                            // 800 ms; during the fade, the old and new index each compose their
                            // own copy of the content below.
                            Crossfade(
                                targetState = currentThemeIndex,
                                animationSpec = tween(800),
                                label = "themeFade"
                            ) { themeIndexState ->
                                val themeTarget = getAllThemes()[themeIndexState]
                                // This effect belongs to each crossfade child and uses that
                                // child's themeTarget, so bar colors track the theme being drawn
                                // rather than only currentThemeIndex.
                                SideEffect {
                                    val isIntroScreen = currentScreen == "onboarding" || currentScreen == "splash"
                                    window.statusBarColor = if (isIntroScreen) {
                                        // Intro screens here use 0xFF075FE8, the same value as the
                                        // first gradient stop and the top Spacer below, so the bar
                                        // matches the content edge.
                                        Color(0xFF075FE8).toArgb()
                                    } else {
                                        themeTarget.bgColors1.toArgb()
                                    }
                                    window.navigationBarColor = Color.White.toArgb()
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        window.isNavigationBarContrastEnforced = false
                                        window.isStatusBarContrastEnforced = false
                                    }
                                    WindowInsetsControllerCompat(window, window.decorView).apply {
                                        // This uses themeIndexState from the crossfade child,
                                        // applying the same index-0-to-2 rule as the outer effect.
                                        isAppearanceLightStatusBars = !isIntroScreen && themeIndexState <= 2
                                        isAppearanceLightNavigationBars = true
                                    }
                                }
                                // The Box holds, in drawing order, the screen content, the
                                // optional offline overlay, and the two inset Spacers; later
                                // children draw on top of earlier ones.
                                Box(
                                    modifier = Modifier.fillMaxSize().background(
                                        if (currentScreen != "onboarding" && currentScreen != "splash") {
                                            // linearGradient with no offsets runs from the
                                            // top-left corner to the bottom-right; intro screens
                                            // instead get a fixed three-stop vertical gradient.
                                            Brush.linearGradient(colors = listOf(themeTarget.bgColors1, themeTarget.bgColors2))
                                        } else {
                                            Brush.verticalGradient(
                                                colors = listOf(Color(0xFF075FE8), Color(0xFF087FF5), Color(0xFF12B8FF))
                                            )
                                        }
                                    )
                                ) {
                                    // Padding keeps screen content out of the bar areas, and the
                                    // transparent color lets the Box gradient show through.
                                    Surface(
                                        modifier = Modifier.fillMaxSize().systemBarsPadding(),
                                        color = Color.Transparent
                                    ) {
                                        // Navigation is a plain string; each callback assigns
                                        // currentScreen and this 180 ms crossfade swaps screens.
                                        // For "main", the theme, language, profile and saldo
                                        // callbacks write preferences and then update the
                                        // remembered state, so both stay in step for the next
                                        // launch.
                                        Crossfade(
                                            targetState = currentScreen,
                                            animationSpec = tween(
                                                durationMillis = 180,
                                                easing = FastOutSlowInEasing
                                            ),
                                            label = ""
                                        ) { screen ->
                                            when (screen) {
                                                "splash" -> OnboardingScreen(theme = themeTarget, onFinished = { sharedPref.edit().putBoolean("onboarding_completed", true).apply(); currentScreen = "login" })
                                                "onboarding" -> OnboardingScreen(theme = themeTarget, onFinished = { sharedPref.edit().putBoolean("onboarding_completed", true).apply(); currentScreen = "login" })
                                                "forgot_password" -> ForgotPasswordScreen(theme = themeTarget, onBackToLogin = { currentScreen = "login" })
                                                "register" -> RegisterScreen(theme = themeTarget, onRegistrationSuccess = { currentScreen = "login" })

                                                "main" -> MainScreen(
                                                    theme = themeTarget,
                                                    themeIndex = themeIndexState,
                                                    currentLang = currentLanguage,
                                                    userId = loggedInId,
                                                    userName = loggedInName,
                                                    userRole = loggedInRole,
                                                    // Parameter foto
                                                    userPhoto = loggedInPhoto,
                                                    // Parameter username
                                                    userUsername = loggedInUsername,
                                                    // Parameter saldo
                                                    userSaldo = loggedInSaldo,
                                                    onThemeChange = { index ->
                                                        currentThemeIndex = index
                                                        sharedPref.edit().putInt("theme_index", index).apply()
                                                    },
                                                    onLanguageChange = { lang ->
                                                        currentLanguage = lang
                                                        sharedPref.edit().putString("app_lang", lang).apply()
                                                    },
                                                    onProfileChange = { newName, newPhoto, newUsername ->
                                                        sharedPref.edit()
                                                            .putString("name", newName)
                                                            .putString("foto", newPhoto)
                                                            .putString("username", newUsername)
                                                            .apply()

                                                        loggedInName = newName
                                                        loggedInPhoto = newPhoto
                                                        loggedInUsername = newUsername
                                                    },
                                                    // Callback saat saldo berubah
                                                    onSaldoChange = { newSaldo ->
                                                        sharedPref.edit().putString("saldo", newSaldo).apply()
                                                        loggedInSaldo = newSaldo
                                                    },
                                                    onLogout = {
                                                        // Pengaturan yang tetap dipertahankan setelah data sesi dihapus
                                                        val rememberMe = sharedPref.getBoolean("remember_me", false)
                                                        val savedWa = sharedPref.getString("saved_no_wa", "") ?: ""
                                                        val savedPass = sharedPref.getString("saved_password", "") ?: ""
                                                        val savedShowApk = sharedPref.getBoolean("apk_update_show", false)
                                                        val savedApkUrl = sharedPref.getString("apk_update_url", "") ?: ""
                                                        val savedHideSaldo = sharedPref.getBoolean("hide_saldo", false)

                                                        sharedPref.edit().clear().apply()

                                                        sharedPref.edit()
                                                            .putInt("theme_index", currentThemeIndex)
                                                            .putString("app_lang", currentLanguage)
                                                            .putBoolean("apk_update_show", savedShowApk)
                                                            .putString("apk_update_url", savedApkUrl)
                                                            .putBoolean("hide_saldo", savedHideSaldo)
                                                            .apply()

                                                        if (rememberMe) {
                                                            // The earlier clear wipes every key, including id
                                                            // and onboarding_completed, so on the next cold
                                                            // start the first-screen rule picks "onboarding"
                                                            // again. The settings read before the clear were
                                                            // re-put just above, and the saved phone number and
                                                            // password return only when remember_me was true.
                                                            sharedPref.edit()
                                                                .putBoolean("remember_me", true)
                                                                .putString("saved_no_wa", savedWa)
                                                                .putString("saved_password", savedPass)
                                                                .apply()
                                                        }
                                                        currentScreen = "login"
                                                    }
                                                )

                                                "login" -> {
                                                    // Login hands back six values, and the role decides
                                                    // whether they are saved at once or held until admin
                                                    // verification.
                                                    LoginScreen(
                                                        theme = themeTarget,
                                                        onNavigateToRegister = { currentScreen = "register" },
                                                        onNavigateToForgotPassword = { currentScreen = "forgot_password" },
                                                        // onLoginSuccess menerima 6 argumen
                                                        onLoginSuccess = { id, name, role, foto, username, saldo ->
                                                            val lowerRole = role.lowercase()
                                                            if (lowerRole == "admin") {
                                                                // The role is compared in lowercase, so "Admin" or
                                                                // "ADMIN" also take this path. Nothing is written to
                                                                // preferences here, so a restart before verification
                                                                // does not count as logged in.
                                                                pendingAdminId = id
                                                                pendingAdminName = name
                                                                pendingAdminRole = role
                                                                pendingAdminPhoto = foto
                                                                pendingAdminUsername = username
                                                                pendingAdminSaldo = saldo
                                                                // The pending values stay in memory until the next
                                                                // admin login overwrites them, even if verification
                                                                // is cancelled.
                                                                currentScreen = "admin_otp"
                                                            } else {
                                                                // Writes the same six keys that onCreate reads back,
                                                                // so a later cold start with this id opens "main"
                                                                // directly.
                                                                sharedPref.edit()
                                                                    .putString("id", id)
                                                                    .putString("name", name)
                                                                    .putString("role", role)
                                                                    .putString("foto", foto)
                                                                    .putString("username", username)
                                                                    .putString("saldo", saldo)
                                                                    .apply()

                                                                // Preferences are written before state is set, and
                                                                // the values passed to MainScreen come from these
                                                                // remembered fields, not from re-reading
                                                                // preferences.
                                                                loggedInId = id
                                                                loggedInName = name
                                                                loggedInRole = role
                                                                loggedInPhoto = foto
                                                                loggedInUsername = username
                                                                loggedInSaldo = saldo

                                                                // The notification is shown before the screen
                                                                // switches to "main", using the name from the login
                                                                // result.
                                                                showLoginNotification(this@MainActivity, name)
                                                                currentScreen = "main"
                                                            }
                                                        }
                                                    )
                                                }

                                                "admin_otp" -> {
                                                    // On success, the pending admin values are copied
                                                    // into preferences and session state exactly as the
                                                    // non-admin path does. Cancel only returns to login
                                                    // without saving anything.
                                                    AdminWaVerificationScreen(
                                                        theme = themeTarget,
                                                        targetName = pendingAdminName,
                                                        onVerificationSuccess = {
                                                            sharedPref.edit()
                                                                .putString("id", pendingAdminId)
                                                                .putString("name", pendingAdminName)
                                                                .putString("role", pendingAdminRole)
                                                                .putString("foto", pendingAdminPhoto)
                                                                .putString("username", pendingAdminUsername)
                                                                .putString("saldo", pendingAdminSaldo)
                                                                .apply()

                                                            loggedInId = pendingAdminId
                                                            loggedInName = pendingAdminName
                                                            loggedInRole = pendingAdminRole
                                                            loggedInPhoto = pendingAdminPhoto
                                                            loggedInUsername = pendingAdminUsername
                                                            loggedInSaldo = pendingAdminSaldo

                                                            showLoginNotification(this@MainActivity, pendingAdminName)
                                                            currentScreen = "main"
                                                        },
                                                        onCancel = {
                                                            currentScreen = "login"
                                                        }
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    // Because it follows the Surface inside the Box, the overlay
                                    // draws over whichever screen is current, including login and
                                    // onboarding.
                                    if (!hasInternet) {
                                        OfflineBlockingScreen {
                                            // The click handler returns at once; the recheck runs
                                            // in offlineRetryScope and updates the shared
                                            // internetState, which hides the overlay when
                                            // hasInternet turns true.
                                            offlineRetryScope.launch {
                                                refreshInternetState(this@MainActivity, internetState)
                                            }
                                        }
                                    }
                                    // Drawn last at the top edge with the status-bar inset height,
                                    // this paints the area behind the status bar in the same color
                                    // the window bar was given, since the content itself is padded
                                    // away from it.
                                    Spacer(
                                        Modifier
                                            .align(Alignment.TopCenter)
                                            .fillMaxWidth()
                                            .windowInsetsTopHeight(WindowInsets.statusBars)
                                            .background(
                                                if (currentScreen != "onboarding" && currentScreen != "splash") {
                                                    themeTarget.bgColors1
                                                } else {
                                                    Color(0xFF075FE8)
                                                }
                                            )
                                    )
                                    // Fills the navigation-bar inset with white to match the
                                    // navigationBarColor set outside the startup splash.
                                    Spacer(
                                        Modifier
                                            .align(Alignment.BottomCenter)
                                            .fillMaxWidth()
                                            .windowInsetsBottomHeight(WindowInsets.navigationBars)
                                            .background(Color.White)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
