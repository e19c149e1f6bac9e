package app.listeners

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * ViewHolder que retém as referências para os textos de uma seção do guia de TV.
 *
 * Mapeia os componentes de título, subtítulo e status na interface gráfica.
 *
 * @param view A instância raiz de visualização deste ViewHolder.
 */
class GuideSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /** Referência para o texto do título. */
    val titleView: TextView = view.findViewById(R.id.tvSectionTitle)

    /** Referência para o texto do subtítulo. */
    val subtitleView: TextView = view.findViewById(R.id.tvSectionSubtitle)

    /** Referência para o texto de status. */
    val statusView: TextView = view.findViewById(R.id.tvPlayStatus)
}
