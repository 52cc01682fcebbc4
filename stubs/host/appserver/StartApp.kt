// The start command's runner (see README): Robolectric is the app's host here. It starts the app's
// server stand-in, launches the launcher activity pointed at it, lets the main looper run and prints
// what the screen shows. Its name ends in neither Test nor Tests, so `mvn test` runs it only when
// asked by name.
package appserver

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obraren.callshow.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = AppServer.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_SERVER_ADDRESS, server.address)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Lets the guide's award request and the main looper's delayed work run for a while.
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
        println("== Screen of ${activity.javaClass.simpleName}, server ${server.address}")
        println("Page: " + texts(activity.window.decorView).joinToString(" | "))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
        val webView = views(activity.window.decorView).filterIsInstance<android.webkit.WebView>().firstOrNull()
        println("Web view URL: " + webView?.let { shadowOf(it).lastLoadedUrl })
        server.stop()
    }

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    private fun texts(root: View): List<String> = views(root)
        .filter { it is TextView && it.isShown && it.text.isNotEmpty() }
        .map { (it as TextView).text.toString() }
}
