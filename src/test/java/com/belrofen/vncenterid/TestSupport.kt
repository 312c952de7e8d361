/*
 * Shared base for the app's Robolectric tests. Backend runs StubBackend on a free local port and
 * points the app's API address at it through a system property. Before every test, AppTest
 * restarts and resets the backend, marks the device online and grants the notification permission.
 * Its Compose helpers wait for texts by substring, click, type and poll conditions.
 */
package com.belrofen.vncenterid

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL
import stubs.StubBackend

// The backend stand-in (stubs/), started once for the test JVM; ApiClient is pointed at it.
object Backend {
    /**
     * Port 0 lets the OS choose a free port. The lazy value keeps that choice, so later
     * start(port) calls bind the same port and the property is set only once.
     */
    val port: Int by lazy { StubBackend.start(0).also { System.setProperty("vncenter.api", "http://127.0.0.1:$it/") } }

    fun start() { StubBackend.start(port) }
    /**
     * Reading port forces the lazy first start, so stop never runs before the port and the system
     * property exist.
     */
    fun stop() { port; StubBackend.stop() }

    fun call(path: String, json: String? = null): String {
        val c = URL("http://127.0.0.1:$port/$path").openConnection() as HttpURLConnection
        if (json != null) { c.doOutput = true; c.requestMethod = "POST"; c.outputStream.use { it.write(json.toByteArray()) } }
        // HttpURLConnection throws from inputStream for status 400 and above, so error bodies are
        // read from errorStream instead.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val prefs: SharedPreferences get() = app.getSharedPreferences("VNCenterPrefs", Context.MODE_PRIVATE)

    @Before fun setUpDevice() {
        Backend.start()
        // The reset reloads the data file and empties orders, invoices and WA codes, so a test
        // never sees another test's backend state.
        Backend.call("control/reset", "{}")
        online(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        // Without NET_CAPABILITY_VALIDATED the active network gets empty capabilities, which is
        // the offline case.
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    // Writes the prefs, then starts MainActivity as the launcher does.
    fun launch(vararg saved: Pair<String, Any>): ActivityScenario<MainActivity> {
        prefs.edit().apply {
            putBoolean("onboarding_completed", true)
            // Booleans and Ints keep their type, and any other value is stored as its string, so a
            // saldo of "50000" is a String.
            saved.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else if (v is Int) putInt(k, v) else putString(k, v.toString()) }
        }.commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    // A saved session of the data file's buyer Budi (id 2, saldo 50000).
    fun launchAsBuyer(vararg more: Pair<String, Any>) =
        launch("id" to "2", "name" to "Budi", "role" to "pembeli", "saldo" to "50000", *more)

    fun waitText(text: String, ms: Long = 10_000): SemanticsNodeInteraction {
        // Matching is by substring, so "Masuk" also finds longer texts that contain it, and index
        // 0 is whichever matching node comes first in the tree.
        compose.waitUntil(ms) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring = true)[0]
    }

    fun gone(text: String, ms: Long = 10_000) =
        compose.waitUntil(ms) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    // Scrolls the node into view first when it sits in a scrolling container.
    fun click(text: String) {
        val node = waitText(text)
        // performScrollTo needs a scrollable ancestor, so it is called only when one exists.
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
        compose.waitForIdle()
    }

    // Waits for a condition outside the screen, letting the main looper run meanwhile.
    fun until(c: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); c() }

    fun type(label: String, value: String) { waitText(label).performTextInput(value) }
}
