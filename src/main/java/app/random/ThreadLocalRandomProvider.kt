/*
 * Hands out a Random taken from the holder's get(), cast to Random.
 */
package app.random

import h3.c_2
import java.util.Random

public class ThreadLocalRandomProvider : RandomProvider() {
    public val randomHolder = c_2(1)

    public override fun random(): Random {
        return randomHolder.get() as Random
    }
}
