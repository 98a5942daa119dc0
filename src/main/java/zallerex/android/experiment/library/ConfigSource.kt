/*
 * One lookup keyed by factor tag, with a flag choosing the held or last-sent config.
 */
package zallerex.android.experiment.library

/**
 * Gives the config of the experiment named by a factor tag, or null when there is none.
 * [exact] asks for the config as the server last sent it rather than the one held in memory.
 */
interface ConfigSource {
    fun find(key: String, exact: Boolean): AbtestConfig?
}
