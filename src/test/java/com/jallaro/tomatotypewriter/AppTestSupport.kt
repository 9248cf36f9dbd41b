package com.jallaro.tomatotypewriter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.DocumentData
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.SessionData
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.database.TomatoDatabase
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationView
import com.quavoto.listing.ui.ListingFragment
import com.quavoto.listing.ui.ListingMenuFragment
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Starts the app as the Android host does, and cleans up what outlives one Robolectric test. */
abstract class AppTest {

    /** Robolectric's MediaPlayer plays only media it has been told of: let it play the alarm. */
    @Before
    fun knowAllMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }

    @After
    fun stopApp() {
        closeDatabase()
        stopKoin()
    }

    /** Each test gets new app folders, but the database instance is kept in a static field. */
    fun closeDatabase() = TomatoDatabase::class.java.getDeclaredField("db").apply { isAccessible = true }.run {
        (get(null) as TomatoDatabase?)?.close()
        set(null, null)
    }

    fun launch(): AppCompatActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun repository(): StorageRepository = GlobalContext.get().koin.get()

    fun store(vararg documents: DocumentData) = runBlocking { documents.forEach { repository().insert(it) } }

    fun stored(id: String): DocumentData? = runBlocking { repository().loadBy(id).first() }

    fun document(
        id: String, title: String, content: String, status: DocumentStatus = DocumentStatus.COMPLETED,
        session: SessionData = SessionData(SessionType.TIMED, Threat()), time: Long = 1_000L
    ) = DocumentData(id, title, content, Date(time), status, session)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; Room and the view models work on other threads. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Presses a toolbar's navigation button, as a finger on its icon does. */
    fun clickNavigation(toolbar: Toolbar) = (0 until toolbar.childCount).map(toolbar::getChildAt)
        .first { it is ImageButton && it.drawable === toolbar.navigationIcon }.performClick().also { idle() }

    fun <T : View> View.findAll(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findAll(type) }
        else -> emptyList()
    }

    /** Opens the home screen's menu sheet from its bottom bar and picks the item. */
    fun AppCompatActivity.pickFromMenuSheet(item: Int) {
        val home = currentFragment() as ListingFragment
        clickNavigation(home.requireView().findViewById<BottomAppBar>(com.quavoto.listing.R.id.bottomAppbar))
        home.childFragmentManager.fragments.filterIsInstance<ListingMenuFragment>().single().requireView()
            .findViewById<NavigationView>(com.quavoto.listing.R.id.navigationView).menu.performIdentifierAction(item, 0)
    }

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle()
    }

    fun AppCompatActivity.currentFragment(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment
}
