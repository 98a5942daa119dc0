/*
 * Declares an empty sealed class with no members of its own.
 */
package zallerex.android.experiment.library

sealed class MatchResult
