package app.listeners

import com.example.unitv.models.LiveStream

/**
 * Representa um canal exibido no guia de TV.
 *
 * Esta classe encapsula o nome amigável para exibição e a lista de transmissões ao vivo
 * agrupadas sob esse nome.
 *
 * @property displayName O nome do canal a ser exibido na interface do usuário.
 * @property streams A lista de transmissões ao vivo ([LiveStream]) agrupadas sob esse nome.
 */
data class GuideChannelItem(val displayName: String, val streams: List<LiveStream>)
