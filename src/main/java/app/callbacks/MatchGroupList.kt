/*
 * Presents the groups of a regex match as a read-only collection backed by the wrapped
 * java.util.regex.Matcher, where index 0 is the whole match. getGroup reads one group's text and
 * range from the matcher, and returns null for a group that took no part in the match.
 */
package app.callbacks

import app.collections.BaseCollection
import app.collections.ListUtils
import app.iterators.SequenceIterator
import app.ranges.IntSpan
import app.regex.RegexMatchResult
import app.sequences.SequenceUtils
import app.util.MathUtils

import java.util.regex.Matcher

class MatchGroupList(val matchResult: RegexMatchResult) : BaseCollection<MatchGroup?>() {

    fun getGroup(index: Int): MatchGroup? {
        val matcher = matchResult.matcher as Matcher
        val range = MathUtils.until(matcher.start(index), matcher.end(index))
        // A group that did not take part in the match has a negative start
        if (range.first >= 0) {
            val group = matcher.group(index)
            return MatchGroup(group, range)
        }
        return null
    }

    override fun contains(element: MatchGroup?): Boolean {
        return super.contains(element)
    }

    /**
     * groupCount leaves out group 0, so a pattern with two groups gives size 3.
     */
    override val size: Int
        get() = (matchResult.matcher as Matcher).groupCount() + 1

    /**
     * Group 0 always exists, so the size is at least 1 and the collection is never empty.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun iterator(): Iterator<MatchGroup?> {
        val groups = SequenceUtils.map(ListUtils.asSequence(IntSpan(0, size - 1, 1)), ActionCallback(this, 0))
        return SequenceIterator(groups)
    }
}
