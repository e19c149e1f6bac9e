package app.listeners

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Passo que monta, pela [MainActivity], os itens das duas listas recebidas.
 *
 * @param activity A tela principal que monta os itens.
 * @param liveStreams A primeira lista, convertida em itens de filmes.
 * @param movies A segunda lista, convertida em itens de séries.
 */
class LoadChannelsPairStep(
    private val activity: MainActivity,
    private val liveStreams: List<VodStream>,
    private val movies: List<Series>
) {
    /**
     * Monta as duas coleções e devolve a estrutura pareada.
     * @return Par com os itens montados a partir de cada lista.
     */
    suspend fun run(): Pair<Any?, Any?> {
        // liveStreams is passed to buildMovieItems and movies to buildSeriesItems, despite the
        // names.
        val channels = activity.buildMovieItems(liveStreams)
        val favorites = activity.buildSeriesItems(movies)
        // The first element comes from liveStreams and the second from movies; callers depend on
        // that order.
        return Pair(channels, favorites)
    }
}
