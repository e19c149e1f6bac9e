package app.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.MultiClickListener
import com.squareup.picasso.Picasso
import java.util.Locale

/**
 * Clicks and keys are bound with this adapter as the callback and the channel as data.
 */
class LiveChannelAdapter(
    @JvmField val actionHandler: MainActivityActionHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() { // Adapter dos cards compactos de canais

    // Canais exibidos pelo adapter
    var items: List<LiveStream> = emptyList()

    override fun getItemCount(): Int = items.size // Retorna a quantidade de canais exibidos

    // Escolhe o layout compacto de card para a lista de canais
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.livetv_channelcard, parent, false) // Infla o card do canal
        return LiveChannelViewHolder(view) // Retorna o holder dos canais
    }

    // Liga os dados do canal no item da grade
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LiveChannelViewHolder
        // Initials are derived from the trimmed name and shown over the logo in every case.
        val channel = items[position] // Captura o item atual
        val channelName = channel.name.trim()
        viewHolder.nameView.text = channelName // Exibe o nome do canal
        val displayName = channelName.trim()
        // Example: "Canal Brasil" gives "CB", "globo" gives "GL", "X" gives "X", a blank name
        // gives "TV".
        val initials = when {
            displayName.isBlank() -> "TV"
            else -> displayName.split(Regex("\\s+")).filterNot { it.isBlank() }.let { parts ->
                when {
                    parts.size >= 2 -> "${parts[0].first()}${parts[1].first()}".uppercase(Locale.ROOT)
                    parts.first().length >= 2 -> parts.first().take(2).uppercase(Locale.ROOT)
                    else -> parts.first().uppercase(Locale.ROOT)
                }
            }
        }

        viewHolder.initialsView.text = initials // Exibe sempre as iniciais em vez de um ícone genérico
        viewHolder.initialsView.visibility = View.VISIBLE // Mantém iniciais visíveis como camada sobre a logo
        viewHolder.iconView.visibility = View.VISIBLE // Mantém o logo visível sob as iniciais

        val posterUrl = channel.streamIcon // Captura a URL do logo do canal
        // A literal "null" string is treated as no logo, like an empty or missing URL.
        if (posterUrl.isNullOrEmpty() || posterUrl.equals("null", ignoreCase = true)) {
            // A recycled card may still be loading the previous channel's logo.
            Picasso.get().cancelRequest(viewHolder.iconView)
            viewHolder.iconView.setImageResource(R.drawable.ic_logo_projeto_cp_tv_tela) // Mantém o placeholder padrão do projeto quando o logo não estiver confiável
            viewHolder.initialsView.visibility = View.VISIBLE // Mantém as iniciais visíveis no fallback
        } else {
            // Carrega o logo com placeholder, sem fade e centralizado
            Picasso.get().load(channel.streamIcon).placeholder(R.drawable.ic_logo_projeto_cp_tv_tela).error(R.drawable.ic_logo_projeto_cp_tv_tela).noFade().fit().centerInside().into(viewHolder.iconView, SimpleCallback(viewHolder, 21))
        }

        // Focusability lets remote navigation reach each card.
        viewHolder.itemView.isFocusable = true
        viewHolder.itemView.isFocusableInTouchMode = true
        viewHolder.itemView.setOnClickListener(MultiClickListener(2, this, channel)) // Clique no card do canal
        viewHolder.itemView.setOnKeyListener(KeyClickListener(0, this, channel)) // Teclas no card do canal
    }
}
