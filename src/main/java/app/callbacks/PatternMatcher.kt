/*
 * Compiles its pattern once at construction, throwing on invalid syntax, and checks whether an
 * entire input string matches.
 */
package app.callbacks

import java.io.Serializable
import java.util.regex.Pattern

class PatternMatcher(str: String) : Serializable {
    val pattern: Pattern = Pattern.compile(str)

    fun matches(input: String): Boolean {
        return pattern.matcher(input).matches()
    }

    override fun toString(): String {
        val pattern = pattern.toString()
        return pattern
    }
}
