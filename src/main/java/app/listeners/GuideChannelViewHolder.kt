package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * ViewHolder que mantém as referências para os componentes visuais de um item na lista de canais.
 *
 * Esta classe mapeia o layout XML para as respectivas visualizações, permitindo o acesso
 * eficiente aos elementos gráficos durante os processos de reciclagem de view holder.
 *
 * @param view A instância raiz da visualização que este ViewHolder gerencia.
 */
class GuideChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /** Referência para a imagem que exibe o logotipo do canal. */
    val logoView: ImageView = view.findViewById(R.id.imgChannelLogo)
    
    /** Referência para o texto que exibe o nome amigável do canal. */
    val nameView: TextView = view.findViewById(R.id.tvChannelName)
    
    /** Referência para o texto que indica se há dados de guia de programação. */
    val epgView: TextView = view.findViewById(R.id.tvChannelEpg)
}
