/*
 * Lists server entries and marks as connected the one that matches the saved login. For each
 * entry, onBindViewHolder builds a base URL and reads the username and password from the entry's
 * URL query. It compares them with the values saved in the "UnitVPrefs" preferences, and the
 * result sets the status text and colour and goes to the focus and click listeners. setItems
 * replaces the list and rebinds every row, which also rereads the saved values.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import app.listeners.ParsedCreds
import java.net.URI

class ServerListAdapter(val onClick: (AppInfoModel.UrlModel) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Although typed as Any, every element is cast to AppInfoModel.UrlModel when bound, so any
     * other type throws ClassCastException.
     */
    val items = ArrayList<Any>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sectionHolder = holder as SectionViewHolder
        val urlModel = items[position] as AppInfoModel.UrlModel

        // A name that throws or is blank falls back to the default server label.
        val rawName = try { urlModel.name } catch (e: Exception) { "" }
        val displayName = if (rawName.isBlank()) "Servidor Principal" else rawName
        sectionHolder.titleView.text = displayName

        val prefs = sectionHolder.itemView.context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val lastUrl = prefs.getString("baseUrl", null)
        val lastUser = prefs.getString("username", null)
        val lastPass = prefs.getString("password", null)

        val rawUrl = urlModel.url
        // Credentials are only taken from a URL with a host and non-blank username/password query parameters
        val parsedCredentials = if (rawUrl != null && !rawUrl.isBlank()) run {
            try {
                val uri = URI(rawUrl.trim().toString())
                val baseUrlBuilder = StringBuilder()
                // The base is the scheme, "://", the host, then ":8080" if port 8080 is given,
                // then "/"; the path is dropped, and a missing scheme becomes http.
                baseUrlBuilder.append(uri.scheme ?: "http").append("://")
                baseUrlBuilder.append(uri.host ?: return@run null)

                if (uri.port != -1) baseUrlBuilder.append(":").append(uri.port)
                baseUrlBuilder.append("/")
                val normalizedBaseUrl = baseUrlBuilder.toString()

                // Pairs without "=" or with an empty key are dropped; the value is everything
                // after the first "=", so "a=b=c" gives key a and value "b=c", and a repeated key
                // keeps its last value.
                val queryParams = uri.query?.let { queryString ->
                    queryString.split("&").mapNotNull { param ->
                        val index = param.indexOf("=")
                        if (index > 0) {
                            Pair(param.substring(0, index), param.substring(index + 1))
                        } else null
                    }.toMap()
                }

                val username = queryParams?.get("username")?.trim()?.toString() ?: ""
                val password = queryParams?.get("password")?.trim()?.toString() ?: ""

                if (username.isBlank() || password.isBlank()) null
                else ParsedCreds(normalizedBaseUrl, username, password)
            } catch (e: Exception) {
                null
            }
        } else null

        // All three strings must equal the saved ones exactly, so the saved base URL must have the
        // same trailing slash.
        val isConnected = parsedCredentials != null &&
                parsedCredentials.baseUrl == lastUrl &&
                parsedCredentials.username == lastUser &&
                parsedCredentials.password == lastPass

        with(sectionHolder.subtitleView) {
            if (isConnected) {
                text = "Status: Conectado"
                setTextColor(Color.GREEN)
            } else {
                text = "Status: Disponível"
                setTextColor(Color.LTGRAY)
            }
        }

        with(sectionHolder.container) {
            isFocusable = true
            isFocusableInTouchMode = true
            setOnFocusChangeListener(ServerFocusListener(sectionHolder, isConnected))
            setOnClickListener(ServerClickListener(isConnected, onClick, urlModel))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_section, parent, false)
        return SectionViewHolder(view)
    }

    /**
     * Replaces the contents and rebinds every row through notifyDataSetChanged.
     */
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.section_title)
        val container: View = view.findViewById(R.id.server_button_container)
        val subtitleView: TextView = view.findViewById(R.id.server_status_text)
    }
}
