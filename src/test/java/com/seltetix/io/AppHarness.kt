/*
 * Test helpers that stand in for Android around the app. They provide a lazily started backend,
 * one TunnelService controller whose binder answers bindService, and waitFor, which pumps the main
 * looper and turns queued startService calls into start commands on that tunnel. mainScreen builds
 * on these to reach a logged-in MainActivity, and paidMain and connectFromHome build on
 * mainScreen. Every wait goes through waitFor, so services keep starting while conditions are
 * polled.
 */
package com.seltetix.io

import android.app.Activity
import android.widget.ImageView
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.seltetix.backend.BackendServer
import com.seltetix.io.bg.BaseService
import com.seltetix.io.bg.TunnelService
import com.seltetix.io.ui.MainActivity
import com.seltetix.io.utils.JSCS_DateManager
import com.squareup.picasso.PicassoProvider
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/**
 * What Android itself does for the app here: the backend replacement on this machine, and the
 * binding and starting of the tunnel service, which Robolectric does not do on its own.
 */
object AppHarness {
    /**
     * Started on first read. mainScreen reads it first so the backend is up before the activity
     * sends requests.
     */
    val server: BackendServer by lazy { BackendServer().start() }
    /**
     * Built once by tunnel(). waitFor sends start commands to it and skips them while it is still
     * null.
     */
    private var tunnel: ServiceController<TunnelService>? = null
    /** The connections seen bound: Robolectric lists each bindService among the started services too. */
    private val bound = mutableSetOf<ServiceConnection>()

    /**
     * The Robolectric application, cast to the app's App class.
     */
    val app get() = RuntimeEnvironment.getApplication() as App

    fun tunnel(): TunnelService {
        // Later calls return the same service instance, so its state and node carry over between
        // steps of a test.
        tunnel?.let { return it.get() }
        val controller = Robolectric.buildService(TunnelService::class.java).create()
        // Registers the service's binder, so a bindService to the TunnelService component connects
        // to this very instance. onBind gets an empty intent.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TunnelService::class.java),
            controller.get().onBind(Intent()))
        tunnel = controller
        return controller.get()
    }

    /** The main screen's controller, for a test that makes the screen again as a rotation does. */
    lateinit var mainController: ActivityController<MainActivity>

    /** Past the agreement, the main screen with the device logged in. */
    fun mainScreen(): MainActivity {
        // Reading the lazy property is what starts the backend.
        server
        picasso()
        tunnel()
        MMKV.defaultMMKV().encode("privacy_4.0.0", "1")
        // setup() runs create, start and resume. The controller is kept so tests can recreate the
        // activity.
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        // A local user in the data manager means the device login reply has been handled.
        waitFor("device login") { JSCS_DateManager.instance.localUser != null }
        return main
    }

    /** The content provider Picasso's manifest declares, which Android would create at start. */
    fun picasso() = Robolectric.setupContentProvider(PicassoProvider::class.java, "com.seltetix.io.com.squareup.picasso")

    /** The user's answer to the VPN consent screen the activity asked for, if it asked. */
    fun consentVpn(activity: Activity) {
        // Consent is requested with startActivityForResult, so this waits until such a request is
        // queued.
        waitFor("VPN consent asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(activity).nextStartedActivityForResult
        // Returns RESULT_OK for that same intent, as if the user accepted.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
    }

    /** The main screen with the server giving the user paid time, as a purchase would. */
    fun paidMain(packageNo: String = "41010"): MainActivity {
        val main = mainScreen()
        // The server adds the package's paid time to this user, and refreshUser makes the app
        // fetch the new account state.
        server.credit(serverUser(), packageNo)
        JSCS_DateManager.instance.refreshUser()
        // viptype above 0 marks a paid user, and a node (speedInfo) must also be set before
        // connect can work.
        waitFor("paid user") { JSCS_DateManager.instance.localUser!!.getInt("viptype") > 0 }
        waitFor("node") { JSCS_DateManager.instance.speedInfo != null }
        return main
    }

    /** Presses connect on Home and consents to the VPN, as a user does, until the tunnel is up. */
    fun connectFromHome(main: MainActivity) {
        // The same button stops the tunnel when pressed while connected.
        main.findViewById<ImageView>(R.id.connectbutton).performClick()
        consentVpn(main)
        // Reads the state straight from the shared tunnel service.
        waitFor("connected") { tunnel().state == BaseService.State.Connected }
    }

    /** The logged-in user as the server holds it. */
    fun serverUser() = server.users.first { it.uid == JSCS_DateManager.instance.uid }

    /** Runs the main looper and starts the service for each startService (not bindService) until the condition holds. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, while the looper advances in 50 ms steps so delayed
        // posts also run.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The condition is checked before the deadline, so a condition that is already true
            // returns at once.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Counts connections not seen before. Robolectric also queues a started-service entry
            // for each new bind, so that many entries are skipped. Example: one new bind and two
            // queued entries give one skip and one startCommand.
            var binds = (shadowOf(app).boundServiceConnections + shadowOf(app).unboundServiceConnections).toSet().count { bound.add(it) }
            while (shadowOf(app).peekNextStartedService() != null) {
                shadowOf(app).nextStartedService
                // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1 to the
                // tunnel.
                if (binds-- <= 0) tunnel?.startCommand(0, 1)
            }
            // A short real sleep lets other threads, such as those talking to the backend, make
            // progress between rounds.
            Thread.sleep(10)
        }
    }
}
