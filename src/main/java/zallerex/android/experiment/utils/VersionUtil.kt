/*
 * Keeps only leading digits and dots, at most three numbers; the result is empty when the text
 * does not start with a digit.
 */
package zallerex.android.experiment.utils

/**
 * Experiments are configured per app version as "major.minor.patch"; build suffixes and extra
 * parts are dropped, e.g. "8.5.1.20" and "8.5.1-debug" give "8.5.1".
 */
object VersionUtil {
    @JvmStatic
    fun getVersion(version: String?): String {
        // "v8.5" and null give "", "10" stays "10", and "8.5." gives "8.5", because a dot matches
        // only when digits follow it.
        val numbers = Regex("^\\d+(\\.\\d+)*").find(version?.trim() ?: "")?.value ?: return ""
        return numbers.split('.').take(3).joinToString(".")
    }
}
