/*
 * Lists query operators; mqOp is a dollar sign plus the lowercase name, so EQ gives "$eq".
 */
package zallerex.android.experiment.library

import java.util.Locale

enum class Op {
    IN, EQ, GT, LT, GTE, LTE, NE, AND, OR, NOR, NIN, NOT;

    val mqOp = "$${this.name.toLowerCase(Locale.ROOT)}"
}
