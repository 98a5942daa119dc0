package zallerex.android.experiment.library

/**
 * The experiment exists, but its selector does not take the given crowd.
 */
object NonTarget : MatchResult()
