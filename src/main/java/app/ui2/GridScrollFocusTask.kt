/*
 * Runs a two-stage step. Action 0 or 2 calls i0 on the program grid or category grid. It then
 * posts itself with action 1 or 3, which requests focus on the next pass of the queue.
 */
package app.ui2

class GridScrollFocusTask(
    private val fragment: NetflixFragment,
    private val position: Int,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                fragment.programGrid.i0(position)
                fragment.programGrid.post(GridScrollFocusTask(fragment, position, 1))
            }
            1 -> fragment.programGrid.I(position)?.a?.requestFocus()
            2 -> {
                fragment.categoryGrid.i0(position)
                fragment.categoryGrid.post(GridScrollFocusTask(fragment, position, 3))
            }
            else -> fragment.categoryGrid.I(position)?.a?.requestFocus()
        }
    }
}
