package app.listeners

import com.example.unitv.activities.StarActivity

/**
 * Fornecedor que devolve o resultado de um dos métodos de [StarActivity], escolhido por [selector].
 *
 * @param activity A instância de [StarActivity] consultada.
 * @param selector Índice da chamada: 0 usa `i()`, 1 usa `d()` e os demais valores usam `a()`.
 */
class StarLambda(
    private val activity: StarActivity,
    private val selector: Int
) : () -> Any {
    
    /**
     * Executa a chamada associada ao [selector].
     * @return O valor devolvido pelo método escolhido de [StarActivity].
     */
    override fun invoke(): Any {
        // Any selector other than 0 or 1, negatives included, falls through to a(); no value is
        // rejected.
        return when (selector) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
