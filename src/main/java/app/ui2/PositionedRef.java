/*
 * Immutable pairing of a NetflixFragment with an int position, both set once in the constructor.
 */
package app.ui2;

public final class PositionedRef {
    public final int position;
    public final NetflixFragment owner;

    public PositionedRef(NetflixFragment owner, int position) {
        this.position = position;
        this.owner = owner;
    }
}
