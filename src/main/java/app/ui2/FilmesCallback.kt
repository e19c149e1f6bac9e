/*
 * Routes two kinds of click payloads to FilmesFragment, chosen by kind: 0 treats the payload as a
 * movie stream to open, any other value as a category to select. The payload is cast without a
 * check, so a mismatched type throws ClassCastException, and invoke always returns Unit.
 */
package app.ui2

import android.util.Log
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ParentalControl
import app.adapters.CategoryItem

class FilmesCallback(
    val fragment: FilmesFragment,
    val kind: Int
) : Function1<Any?, Any> {
    override fun invoke(payload: Any?): Any {
        val host: FilmesFragment = fragment
        when (kind) {
            0 -> {
                val stream: VodStream = payload as VodStream
                Log.d("FilmesFragment", "Clique no filme: ${stream.name}")

                // Adult-named titles open only after the PIN prompt reports success; a refusal
                // leaves the screen unchanged.
                if (ParentalControl.isAdultName(stream.name)) {
                    ParentalControl.promptPin(host.requireContext()) { allowed ->
                        if (allowed) host.openDetails(stream)
                    }
                } else {
                    host.openDetails(stream)
                }
            }

            else -> {
                val cat: CategoryItem = payload as CategoryItem
                // Only VodCategory items are acted on; other CategoryItem types are silently
                // ignored.
                if (cat is VodCategory) {
                    Log.d("FilmesFragment", "Categoria selecionada: ${cat.categoryName} (ID: ${cat.categoryId})")
                    host.selectedCategory = cat
                    host.showCategoryStreams(cat)
                }
            }
        }
        return Unit
    }
}
