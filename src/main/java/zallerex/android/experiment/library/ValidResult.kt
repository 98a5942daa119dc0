/*
 * Match outcome carrying the destination group, experiment and retrieve type.
 */
package zallerex.android.experiment.library

data class ValidResult(
        val destGroup: AbtestGroup,
        val exp: AbtestExp,
        val retrieveType: RetrieveType
) : MatchResult()
