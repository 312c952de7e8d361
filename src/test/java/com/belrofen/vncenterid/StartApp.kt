/*
 * Launches MainActivity once and gathers its texts from every semantics node. It takes the
 * screenshot with PixelCopy, using the NATIVE graphics mode set on the class.
 */
package com.belrofen.vncenterid

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start (README): the backend stand-in and MainActivity on Robolectric as the device, online and
// with the notification permission granted; prints the texts of the screen shown, saves target/screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        // The matcher accepts every node, and the unmerged tree keeps child texts that merging
        // would fold into their parent.
        compose.onAllNodes(SemanticsMatcher("all") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.forEach { println("screen: $it") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // PixelCopy reports back through the main-looper Handler, so the file is written only
            // when the looper is idled below.
            PixelCopy.request(activity.window, bitmap, {
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }, Handler(Looper.getMainLooper()))
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("screenshot: target/screen.png")
    }
}
