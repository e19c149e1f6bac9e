/*
 * Dispatches one single-argument call to one of several unrelated actions, chosen by the integer
 * tag given at construction. The target object is the receiver and the invoke argument is the
 * data. The branches compare cookies, start a game channel or live stream, queue an asynchronous
 * playlist URL update, show a login status, run settings menu commands, keep or drop a movie based
 * on its saved resume values, and open the series player for a clicked episode. Every branch
 * except the cookie and movie checks returns Unit. Any tag without its own branch, 2 included,
 * lands in the episode branch.
 */
package app.callbacks

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.example.unitv.R
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.SeriesPlayerActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.Episode
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodStream
import com.example.unitv.network.RetrofitClientMemoryCookieJar
import com.example.unitv.utils.RemoteTextManager

import app.listeners.SettingMenuItem
import app.listeners.SettingsSaveListener
import app.listeners.PinEditorActionListener
import app.listeners.BackKeyDismissListener
import app.listeners.ResetOrExitClickListener
import app.listeners.DismissClickListener
import app.listeners.DialogDismissClickListener
import app.listeners.ChangePlaylistUrlUpdater

import app.ui2.PendingFocusTask
import app.ui2.SeriesDetailFragment

import androidx.appcompat.app.AlertDialog


import kotlinx.coroutines.launch

import okhttp3.Cookie

// One callback class serving several call sites; the tag selects which one this instance stands for.
class ActionCallback(val target: Any?, val tag: Int) : Function1<Any?, Any?> {

    /**
     * The tag picks the branch and fixes the types: each branch casts target and payload to its own
     * classes, so a mismatched pairing throws ClassCastException rather than returning null.
     */
    override fun invoke(payload: Any?): Any? {
        when (tag) {
            1 -> {
                val cookie = payload as Cookie
                val existingCookie = target as Cookie
                // Returns a Boolean, the result of isSameCookie with the stored cookie from target
                // first and the candidate from payload second.
                return RetrofitClientMemoryCookieJar.isSameCookie(existingCookie, cookie)
            }
            3 -> {
                val item = payload as LogicalChannel
                val activity = target as CanaisJogosActivity
                // Playback is left entirely to the activity; the callback only forwards the
                // selected channel.
                activity.playChannel(item)
                return Unit
            }
            4 -> {
                val it = payload as AppInfoModel.UrlModel
                val activity = target as ChangePlaylistActivity
                // The update runs in a coroutine tied to the activity's lifecycle, so invoke
                // returns before it finishes, and the work is cancelled if that scope ends.
                activity.lifecycleScope.launch { ChangePlaylistUrlUpdater(activity, it).run() }
                return Unit
            }
            5 -> {
                val status = payload as String
                val activity = target as LoginActivity
                activity.showStatus(status)
                return Unit
            }
            6 -> {
                val channel = payload as LiveStream
                val activity = target as PlayerActivity
                
                // The overlay is hidden and focus handed back to the player before
                // the new channel starts.
                activity.channelListOverlay.visibility = View.GONE
                activity.playerView.requestFocus()
                // Every per-channel field is reset here, so the previous channel's quality
                // options, EPG lines and synopsis do not carry over to the new one.
                activity.currentStream = channel
                activity.currentChannelName = channel.name
                activity.currentChannelIcon = channel.streamIcon
                activity.qualityOptions = emptyMap()
                activity.epgNowLine = ""
                activity.epgNextLine = ""
                activity.epgNext2Line = ""
                activity.epgNext3Line = ""
                activity.synopsis = ""
                // Clearing the last EPG stream id and fetch time discards the previous channel's
                // EPG bookkeeping before fetchEpg is called with force = true.
                activity.lastEpgStreamId = null
                activity.lastEpgFetchTime = 0L
                // refreshEpgViews is called after the fields are blanked and before the fetch, and
                // playChannel starts the stream as the last step.
                activity.refreshEpgViews()
                activity.fetchEpg(force = true)
                activity.playChannel(channel)
                return Unit
            }
            7 -> {
                val menuId = payload as SettingMenuItem
                val activity = target as SettingsActivity
                
                // Menu ids other than the five handled here match no branch, so nothing happens
                // and Unit is still returned.
                when (menuId.id) {
                    "clear_vod" -> {
                        try {
                            // The whole vod_resume preference file is emptied. apply updates
                            // memory at once and writes to disk in the background, so the success
                            // toast does not wait for the write, and a disk failure is not caught
                            // by this try.
                            activity.getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply()
                            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Histórico de filmes limpo!"), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Erro ao limpar filmes."), Toast.LENGTH_SHORT).show()
                        }
                    }
                    "clear_series" -> {
                        try {
                            // The activity clears the series history itself; any exception it
                            // throws is turned into the error toast.
                            activity.clearSeriesHistory()
                            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Histórico de séries limpo!"), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Erro ao limpar séries."), Toast.LENGTH_SHORT).show()
                        }
                    }
                    "clear_live" -> {
                        try {
                            // Same pattern as the movie branch, applied to the live_recent
                            // preference file.
                            activity.getSharedPreferences("live_recent", Context.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply()
                            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Recentes de canais limpos!"), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Erro ao limpar canais."), Toast.LENGTH_SHORT).show()
                        }
                    }
                    "pin" -> {
                        val dialog = Dialog(activity)
                        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_settings_pin, null as ViewGroup?, false)
                        dialog.setContentView(dialogView)
                        // With cancelable off, back presses and outside touches do not close the
                        // dialog by themselves; closing is left to the cancel button and the key
                        // listener set below.
                        dialog.setCancelable(false)
                        
                        val window = dialog.window
                        if (window != null) {
                            // A transparent window background lets the inflated layout draw its
                            // own background without the default dialog frame.
                            window.setBackgroundDrawableResource(android.R.color.transparent)
                        }
                        
                        // Dialog width is 380 dp converted to pixels, for example 760 px at
                        // density 2.0; the height wraps the content.
                        val width = (380 * activity.resources.displayMetrics.density).toInt()
                        val window1 = dialog.window
                        if (window1 != null) {
                            window1.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                        
                        val window2 = dialog.window
                        if (window2 != null) {
                            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the
                            // dialog window take focus and work with the soft keyboard, which the
                            // PIN fields need for typing.
                            window2.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                        }
                        
                        val editNew = dialogView.findViewById<EditText>(R.id.editNew)
                        val editConfirm = dialogView.findViewById<EditText>(R.id.editConfirm)
                        val editCurrent = dialogView.findViewById<EditText>(R.id.editCurrent)
                        val txtMsg = dialogView.findViewById<TextView>(R.id.txtMsg)
                        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                        val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
                        
                        // All three PIN fields get the same input setup from SettingsActivity.
                        SettingsActivity.configurePinInput(editNew)
                        SettingsActivity.configurePinInput(editConfirm)
                        SettingsActivity.configurePinInput(editCurrent)
                        
                        // Done on the last field reaches PinEditorActionListener, which receives
                        // the same fields, activity, dialog and message view as the save button's
                        // listener.
                        editCurrent.imeOptions = EditorInfo.IME_ACTION_DONE
                        
                        btnCancel.setOnClickListener(DialogDismissClickListener(dialog, 2))
                        btnSave.setOnClickListener(SettingsSaveListener(editNew, editConfirm, editCurrent, activity, dialog, txtMsg))
                        
                        editCurrent.setOnEditorActionListener(PinEditorActionListener(editNew, editConfirm, editCurrent, activity, dialog, txtMsg))
                        dialog.setOnKeyListener(BackKeyDismissListener(dialog))
                        dialog.show()
                        
                        // The focus request is posted to the view's queue, so it runs after the
                        // current work, including show, and lands on the new-PIN field once the
                        // view is attached.
                        dialogView.post(PendingFocusTask(editNew, 23))
                    }
                    "reset" -> {
                        // Reset only asks for confirmation here. The positive button hands off to
                        // ResetOrExitClickListener, the negative one to DismissClickListener, and
                        // every text passes through RemoteTextManager.resolve.
                        val builder = AlertDialog.Builder(activity)
                            .setTitle(RemoteTextManager.resolve(activity, "Zerar aplicativo"))
                        builder.setMessage(RemoteTextManager.resolve(activity, "Isso vai apagar todos os dados. Deseja continuar?"))
                        builder.setPositiveButton(RemoteTextManager.resolve(activity, "Sim"), ResetOrExitClickListener(activity, 0))
                        builder.setNegativeButton(RemoteTextManager.resolve(activity, "Não"), DismissClickListener(0))
                        builder.show()
                    }
                }
                return Unit
            }
            8 -> {
                val stream = payload as VodStream
                val streamId = stream.streamId
                // For streamId 42 the keys are vod_42 and vod_dur_42, and both read as 0 when
                // missing.
                val key = "vod_$streamId"
                val durKey = "vod_dur_$streamId"
                val preferences = target as SharedPreferences
                val position = preferences.getLong(key, 0L)
                val duration = preferences.getLong(durKey, 0L)
                // The stream is returned only when both the saved position and the saved duration
                // are positive. A missing key, a zero or a negative value yields null instead.
                return if (position > 0 && duration > 0) stream else null
            }
            else -> {
                val episode = payload as Episode
                android.util.Log.d("SeriesDetalhe", "CLIQUE NO EPISÓDIO: id=${episode.id} title=${episode.title}")
                
                val fragment = target as SeriesDetailFragment
                
                // -1 marks an unresolved id and is kept if neither parsing nor the reflection
                // search yields a number. The later episodeId > 0 check turns it, like zero or any
                // negative id, into the invalid-id toast. An id of "123" parses directly to 123.
                var episodeId = -1
                val parsedId = episode.id.toIntOrNull()
                if (parsedId != null) {
                    episodeId = parsedId
                } else {
                    // Fall back to reading the id through reflection; the search stops at the first field that can be read.
                    val fieldNames = arrayOf("id", "episode_id", "episodeId")
                    for (name in fieldNames) {
                        try {
                            val field = Episode::class.java.getDeclaredField(name)
                            field.isAccessible = true
                            val value = field.get(episode)
                            if (value is Int) {
                                episodeId = value
                                break
                            } else if (value is String) {
                                val parsed = value.toIntOrNull()
                                if (parsed != null) {
                                    episodeId = parsed
                                    break
                                }
                            }
                        } catch (e: Exception) {
                            continue
                        }
                        break
                    }
                }
                
                // When containerExtension is null or blank, the same first-readable-field
                // reflection search is used. A String is taken as is, and any other non-null value
                // goes through toString. The result falls back to mp4 when the search ends without
                // a value.
                val ext = episode.containerExtension
                val episodeExt = if (ext.isNullOrBlank()) {
                    var result: String? = null
                    val extFields = arrayOf("container_extension", "containerExtension", "extension")
                    for (name in extFields) {
                        try {
                            val field = Episode::class.java.getDeclaredField(name)
                            field.isAccessible = true
                            val value = field.get(episode)
                            if (value is String) {
                                result = value
                                break
                            } else if (value != null) {
                                result = value.toString()
                                break
                            }
                        } catch (e: Exception) {
                            continue
                        }
                        break
                    }
                    result ?: "mp4"
                } else {
                    ext
                }
                
                // A blank or missing title falls back to the series name, both for the clicked
                // episode and for each queued one.
                val epTitle = if (episode.title.isNullOrBlank()) fragment.serie.name else episode.title
                
                if (episodeId > 0) {
                    var startIndex = 0
                    var foundIndex = -1
                    // The clicked episode is located by comparing the raw string ids. If it is not
                    // in the fragment's list, the queue starts from the first episode.
                    for (ep in fragment.episodes) {
                        if (ep.id == episode.id) {
                            foundIndex = startIndex
                            break
                        }
                        startIndex++
                    }
                    if (foundIndex < 0) foundIndex = 0
                    
                    val queueIds = ArrayList<Int>()
                    val queueExts = ArrayList<String>()
                    val queueTitles = ArrayList<String>()
                    
                    // The queue runs from the clicked episode to the end of the list, and episodes
                    // whose id is not an integer are skipped. The three lists are filled together,
                    // so index i refers to the same episode in each. For ids 10, x and 12 with 10
                    // clicked, the ids become [10, 12], and a blank extension there becomes mp4
                    // without any reflection search.
                    for (i in foundIndex until fragment.episodes.size) {
                        val currEp = fragment.episodes[i]
                        val currIntRes = currEp.id.toIntOrNull()
                        if (currIntRes != null) {
                            queueIds.add(currIntRes)
                            val currExt = currEp.containerExtension
                            val finalExt = if (currExt.isNullOrBlank()) "mp4" else currExt
                            queueExts.add(finalExt)
                            val finalTitle = if (currEp.title.isNullOrBlank()) fragment.serie.name else currEp.title
                            queueTitles.add(finalTitle)
                        }
                    }
                    
                    android.util.Log.d("SeriesDetalhe", "ABRINDO PLAYER: startId=$episodeId queueSize=${queueIds.size}")
                    
                    // The resolved start episode travels separately from the queue, along with the
                    // series id, name and cover. These extra keys have to match the ones
                    // SeriesPlayerActivity reads.
                    val intent = Intent(fragment.requireContext(), SeriesPlayerActivity::class.java).apply {
                        putExtra("extra_ep_title", epTitle)
                        putExtra("extra_ep_id", episodeId)
                        putExtra("extra_ep_ext", episodeExt)
                        putExtra("extra_queue_ids", queueIds.toIntArray())
                        putStringArrayListExtra("extra_queue_exts", queueExts)
                        putStringArrayListExtra("extra_queue_titles", queueTitles)
                        putExtra("extra_series_id", fragment.serie.seriesId)
                        putExtra("extra_series_name", fragment.serie.name)
                        putExtra("extra_series_cover", fragment.serie.cover)
                    }
                    fragment.startActivity(intent)
                } else {
                    // Reached when no positive id could be resolved, so no player is started.
                    Toast.makeText(fragment.requireContext(), "ID do episódio inválido.", Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
        }
    }
}
