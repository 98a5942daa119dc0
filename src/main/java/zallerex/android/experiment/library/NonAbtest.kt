package zallerex.android.experiment.library

/**
 * No experiment is configured under the factor tag.
 */
object NonAbtest : MatchResult()
