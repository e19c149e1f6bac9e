/*
 * Starts a CreationExtras with a copy of every entry of initialExtras, which is empty by default.
 */
package app.viewmodel

public class MutableCreationExtras(
    initialExtras: CreationExtras = Empty,
) : CreationExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }
}
