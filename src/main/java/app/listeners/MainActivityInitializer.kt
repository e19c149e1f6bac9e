/*
 * Builds the home screen in a single init pass. It inflates the layout, stores the needed views on
 * the activity, creates the HomeController as dataStore, attaches listeners and adapters, adds a
 * full-screen loading overlay and starts loading. The work is split three ways: a maintenance
 * check on an IO coroutine, a cache load on the activity's lifecycleScope, and the viewModel's
 * mainState observer. The MainActivityActionHandler mode numbers choose which action a menu click,
 * a channel click, a play press or a state update runs.
 */
package app.listeners

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler
import com.example.unitv.R
import com.example.unitv.activities.MainActivity
import com.example.unitv.controllers.HomeController
import com.example.unitv.utils.MaintenanceChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Inicialização das views, adapters e listeners da MainActivity.
 */
class MainActivityInitializer(private val activity: MainActivity) {

    fun init() {
        // The layout must be set first, because every findViewById below looks up views from it.
        activity.setContentView(R.layout.activity_home)

        activity.expiryText = activity.findViewById(R.id.expiryText)
        activity.btnSetting = activity.findViewById(R.id.menuButton)
        activity.btnAccount = activity.findViewById(R.id.searchButton)
        activity.btnReload = activity.findViewById(R.id.profileButton)

        activity.recyclerHome = activity.findViewById(R.id.recyclerHomeTop)
        activity.recyclerMovie = activity.findViewById(R.id.recyclerMovie)
        activity.recyclerSeriesHome = activity.findViewById(R.id.recyclerSeriesHome)

        activity.recyclerChannels = activity.findViewById(R.id.recyclerChannels)

        activity.heroImageMovie = activity.findViewById(R.id.heroImageMovie)
        activity.heroTxtTitle = activity.findViewById(R.id.heroTxtTitle)
        activity.heroTxtDuration = activity.findViewById(R.id.heroTxtDuration)
        activity.heroTxtYear = activity.findViewById(R.id.heroTxtYear)
        activity.heroTxtGenre = activity.findViewById(R.id.heroTxtGenre)
        activity.heroTxtDesc = activity.findViewById(R.id.heroTxtDesc)
        activity.heroBtnPlay = activity.findViewById(R.id.heroContainer)
        activity.heroTxtPlay = activity.findViewById(R.id.heroTxtPlay)

        val dataStore = HomeController(activity)
        activity.dataStore = dataStore

        // The maintenance check runs on the IO dispatcher in a standalone scope, separate from the
        // activity's lifecycle, and does not hold up the rest of init.
        CoroutineScope(Dispatchers.IO).launch {
            MaintenanceChecker(dataStore).check()
        }

        activity.heroTxtPlay.text = "Assistir agora"

        // The overlay is added only when the content root exists. It starts gone and fully
        // transparent; because it is clickable and focusable, it takes touches and focus from the
        // screen beneath it while shown.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        if (root != null) {
            activity.initialLoadingOverlay = FrameLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundColor(Color.parseColor("#CC000000"))
                isClickable = true
                isFocusable = true
                visibility = View.GONE
                alpha = 0f
            }
            val content = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            }
            content.addView(ProgressBar(activity).apply {
                isIndeterminate = true
                indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
                indeterminateDrawable?.setTint(Color.WHITE)
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
            activity.messageText = TextView(activity).apply {
                text = "Aguarde, iniciando..."
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = Gravity.CENTER
            }
            // The top margin places the message below the spinner, since both are centred
            // horizontally from the top of the same container.
            val textParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL).apply { topMargin = 160 }
            content.addView(activity.messageText, textParams)
            activity.initialLoadingOverlay.addView(content)
            root.addView(activity.initialLoadingOverlay)
        }

        // Back presses go to DismissKeyListener in mode 4, registered with the activity as
        // lifecycle owner, so the callback is removed when the activity is destroyed.
        activity.onBackPressedDispatcher.addCallback(activity, DismissKeyListener(activity, 4))

        activity.btnSetting.setOnClickListener(MainMenuClickListener(activity, 0))
        activity.btnAccount.setOnClickListener(MainMenuClickListener(activity, 1))
        activity.btnReload.setOnClickListener(MainMenuClickListener(activity, 2))

        activity.recyclerHome.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        val menuItems = listOf(
            HomeMenuItem("canais", "Canais", R.drawable.ic_menu_canais),
            HomeMenuItem("filmes", "Filmes", R.drawable.ic_menu_filmes),
            HomeMenuItem("series", "Séries", R.drawable.ic_menu_series),
            HomeMenuItem("programacoes", "Programações", R.drawable.ic_menu_programacoes),
            HomeMenuItem("kids", "Desenhos", R.drawable.ic_menu_kids),
            HomeMenuItem("esportes", "Esportes", R.drawable.ic_menu_esportes),
            HomeMenuItem("change", "Servidores", R.drawable.ic_menu_change),
            HomeMenuItem("exit", "Sair", R.drawable.ic_menu_exit)
        )
        activity.recyclerHome.adapter = HomeContentAdapter(menuItems, MainActivityActionHandler(activity, 0), 0)

        // Same play action for click and remote-control key on the hero button
        val playAction = { activity.selectedVod?.let { MainActivityActionHandler(activity, 4)(it) } ?: activity.selectedSeries?.let { MainActivityActionHandler(activity, 6)(it) } }
        activity.heroBtnPlay.setOnClickListener(ClickHandler(playAction, 11))
        activity.heroBtnPlay.setOnKeyListener(MultiKeyListener(playAction, 0))

        // With horizontal orientation, the span count of 3 gives three rows that scroll sideways.
        activity.recyclerChannels.layoutManager = GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false)
        activity.recyclerChannels.adapter = LiveChannelAdapter(MainActivityActionHandler(activity, 1))

        // The overlay is shown before the cache load starts, so the screen stays covered while
        // data arrives.
        activity.showLoadingOverlay("Aguarde, iniciando...")

        activity.lifecycleScope.launch {
            try {
                LoadCacheCoroutine(activity)()
            } catch (e: Exception) { }
        }

        val stateHandler = MainActivityActionHandler(activity, 2)
        // The observer is bound to the activity's lifecycle, so state updates reach the handler
        // only while the activity is at least started.
        activity.viewModel.mainState.observe(activity, Observer(stateHandler))
    }
}
