package com.example.unitv

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.Stubs

@RunWith(RobolectricTestRunner::class)
class GettingInTest {
    @Before
    fun startStubs() = Stubs.start()

    @Test
    fun withThePanelRefusingThePlaylistScreenShowsNoList() {
        val screen = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        // A condition that never holds just runs the looper and background threads for the full 2
        // seconds.
        Host.runUntil(2) { false }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.recyclerPlaylist).adapter!!.itemCount)
        assertEquals("Nenhuma lista encontrada", screen.findViewById<TextView>(R.id.notiTitle).text.toString())
    }

    @Test
    fun thePlaylistScreenKeepsRegisteringTheDeviceWhileOpenAndStopsOnceDestroyed() {
        val controller = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup()
        // loadJob is private, so it is read by reflection to watch the registration loop.
        val job = ChangePlaylistActivity::class.java.getDeclaredField("loadJob").apply { isAccessible = true }.get(controller.get()) as kotlinx.coroutines.Job
        Host.runUntil(5) { false } // past the first registration and the pause before the next
        assertTrue(job.isActive)
        // After 5 seconds the job is still active, so only destroying the screen may end it.
        controller.pause().stop().destroy()
        // Cancellation finishes asynchronously; wait for isCompleted before asking isCancelled.
        Host.runUntil(2) { job.isCompleted }
        assertTrue(job.isCancelled)
    }

    @Test
    fun anotherAccountsPlaylistChosenAfterASessionShowsThatAccountOnHome() {
        Host.createProviders()
        val app = RuntimeEnvironment.getApplication()
        Session.save(app)
        // A session of the demo account is saved and warmed up first, so choosing row 2 must
        // replace it.
        assertTrue(Session.warmUp(app))
        val screen = playlistScreen()
        clickRow(screen, 2)
        var next: android.content.Intent? = null
        Host.runUntil { next = Host.nextStarted(); next != null }
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Waits for any expiry line. The assert below then requires the chosen account's date
        // (2101), not the demo account's 2100.
        Host.runUntil { Host.texts(home).any { it.startsWith("Vence em: 0") } }
        assertTrue(Host.texts(home).toString(), "Vence em: 01/01/2101" in Host.texts(home))
    }

    @Test
    fun choosingAPlaylistOfTheActiveAccountOpensHomeAndSavesTheSession() {
        val screen = playlistScreen()
        clickRow(screen, 0)
        var next: android.content.Intent? = null
        Host.runUntil { next = Host.nextStarted(); next != null }
        assertEquals("com.example.unitv.activities.MainActivity", next!!.component!!.className)
        // The chosen playlist's server and user are kept as the session in UnitVPrefs.
        val prefs = screen.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        assertEquals(System.getProperty("stub.xc"), prefs.getString("baseUrl", null))
        assertEquals("demo", prefs.getString("username", null))
    }

    @Test
    fun aPlaylistOfAnExpiredAccountIsRefused() {
        val screen = playlistScreen()
        // Row 1 is the antigo account.
        clickRow(screen, 1)
        Host.runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Falha ao autenticar lista de reproducao, Consulte seu suporte.", ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStarted())
    }

    @Test
    fun aPlaylistWithNoAddressSaysItsAddressIsEmpty() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE).edit()
            .putString("APP_INFO_MODEL", Gson().toJson(AppInfoModel(result = listOf(AppInfoModel.UrlModel("4", "Servidor Novo", null))))).commit()
        // Built after the prefs are written, because the screen reads the saved panel answer when
        // it is created.
        val screen = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        clickRow(screen, 0)
        Host.runUntil { ShadowToast.getTextOfLatestToast() == "URL vazia." }
        assertEquals("URL vazia.", ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStarted())
    }

    @Test
    fun manualLoginWithAnEmptyFieldIsRefusedBeforeAnyCall() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.usernameInput).setText("demo")
        // Password left empty: the check fails at once, so the loading image stays GONE and no
        // request is made.
        login.findViewById<Button>(R.id.loginButton).performClick()
        assertEquals("Preencha usuário e senha.", login.findViewById<TextView>(R.id.statusText).text.toString())
        assertEquals(View.GONE, login.findViewById<View>(R.id.loadingImage).visibility)
    }

    @Test
    fun manualLoginRefusedByThePanelShowsTheRefusal() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.usernameInput).setText("demo")
        login.findViewById<EditText>(R.id.passwordInput).setText("demo123")
        login.findViewById<Button>(R.id.loginButton).performClick()
        val status = login.findViewById<TextView>(R.id.statusText)
        // Waits on the prefix only; the full message is checked below.
        Host.runUntil { status.text.startsWith("Painel não") }
        assertEquals("Painel não retornou dados para este usuário.", status.text.toString())
    }

    /** The playlist screen with the panel's last answer for this device saved: three playlists of the XC stand-in. */
    private fun playlistScreen(): ChangePlaylistActivity {
        val xc = System.getProperty("stub.xc")
        // Row order matters: tests click rows 0, 1 and 2 by position.
        val model = AppInfoModel(result = listOf(
            AppInfoModel.UrlModel("1", "Servidor Demo", xc + "get.php?username=demo&password=demo123&type=m3u_plus&output=ts"),
            AppInfoModel.UrlModel("2", "Servidor Antigo", xc + "get.php?username=antigo&password=antigo123&type=m3u_plus&output=ts"),
            AppInfoModel.UrlModel("3", "Servidor Proxy", xc + "get.php?username=proxy&password=proxy123&type=m3u_plus&output=ts"),
        ))
        // commit() writes synchronously, so the answer is saved before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE).edit()
            .putString("APP_INFO_MODEL", Gson().toJson(model)).commit()
        val screen = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.recyclerPlaylist).adapter!!.itemCount)
        return screen
    }

    private fun clickRow(screen: ChangePlaylistActivity, position: Int) {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerPlaylist)
        // Without a measure and layout pass the list has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun theErrorScreenShowsTheAccountAndRetryGoesHomeWithTheLiveList() {
        val app = RuntimeEnvironment.getApplication()
        Session.save(app)
        assertTrue(Session.warmUp(app))
        val screen = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        val texts = Host.texts(screen)
        // Only the shape dd/MM/yyyy is checked, whatever the expiry date is.
        assertTrue(texts.toString(), texts.contains("Acesso: demo") && texts.any { it.matches(Regex("Expiração: \\d\\d/\\d\\d/\\d{4}")) })
        screen.findViewById<View>(R.id.btnRetry).performClick()
        var started: android.content.Intent? = null
        // nextStarted removes the intent from the queue, so it is kept here for the assert.
        Host.runUntil { Host.nextStarted()?.also { started = it } != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
    }
}
