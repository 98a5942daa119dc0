package zallerex.android.experiment.library

/**
 * The id is in the experiment's crowd, but in no group's white list or buckets.
 */
object EmptyResult : MatchResult()
