package app.listeners

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Passo que monta, pela [MainActivity], os itens das duas listas recebidas.
 *
 * @param activity A tela principal que monta os itens.
 * @param movies A primeira lista, convertida em itens de filmes.
 * @param series A segunda lista, convertida em itens de séries.
 */
class LoadChannelsPairStep(
    private val activity: MainActivity,
    private val movies: List<VodStream>,
    private val series: List<Series>
) {
    /**
     * Monta as duas coleções e devolve a estrutura pareada.
     * @return Par com os itens montados a partir de cada lista.
     */
    suspend fun run(): Pair<Any?, Any?> {
        val movieItems = activity.buildMovieItems(movies)
        val seriesItems = activity.buildSeriesItems(series)
        // The first element comes from movies and the second from series; callers depend on
        // that order.
        return Pair(movieItems, seriesItems)
    }
}
