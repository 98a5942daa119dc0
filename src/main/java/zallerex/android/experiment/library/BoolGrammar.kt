/*
 * Evaluates a JSON condition tree against a map of string arguments and reports whether it holds.
 * execute requires every field of an object to match. matchEntry treats $or, $and, $nor and $not
 * as logic over nested trees, and treats any other key as an argument name whose value is tested
 * through compare.
 */
package zallerex.android.experiment.library

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.fasterxml.jackson.databind.node.NullNode
import zallerex.android.experiment.library.Op.*
import java.math.BigDecimal

object BoolGrammar {
    fun execute(jsonNode: JsonNode, args: Map<String, String>): Boolean {
        // A null node matches unconditionally, whatever the args.
        if (jsonNode is NullNode) return true
        // Arrays, text and other non-object nodes never match, and an empty object matches because
        // all over no fields is true.
        if (jsonNode !is ObjectNode) return false

        return jsonNode.fields().asSequence().all { (key, value) ->
            matchEntry(key, value, args)
        }
    }

    /**
     * Only the first operator found is applied, checked in the order EQ, NE, GT, LT, GTE, LTE, IN,
     * NIN, so {"$gt":1,"$lt":5} tests only $gt; a bare value with no operator object yields false.
     */
    private fun matchEntry(key: String, value: JsonNode, args: Map<String, String>): Boolean {
        // A logic key whose value is not an array falls through and is looked up as an argument
        // name.
        if (key == OR.mqOp && value is ArrayNode) {
            return value.any { execute(it, args) }
        }

        if (key == AND.mqOp && value is ArrayNode) {
            return value.all { execute(it, args) }
        }

        if (key == NOR.mqOp && value is ArrayNode) {
            return value.none { execute(it, args) }
        }

        if (key == NOT.mqOp) {
            return !execute(value, args)
        }

        // A key absent from args fails the entry, even under $ne or $nin.
        val arg = args[key] ?: return false

        if (isOp(value, EQ)) {
            return compare(value[EQ.mqOp], arg) == 0
        }

        if (isOp(value, NE)) {
            return compare(value[NE.mqOp], arg) != 0
        }

        // compare measures the arg against the stored value, so {"age":{"$gt":18}} with age "20"
        // compares 20 to 18, gets 1 and matches.
        if (isOp(value, GT)) {
            return compare(value[GT.mqOp], arg) > 0
        }

        if (isOp(value, LT)) {
            return compare(value[LT.mqOp], arg) < 0
        }

        if (isOp(value, GTE)) {
            return compare(value[GTE.mqOp], arg) >= 0
        }

        if (isOp(value, LTE)) {
            return compare(value[LTE.mqOp], arg) <= 0
        }

        if (isOp(value, IN)) {
            return value[IN.mqOp].any { op -> compare(op, arg) == 0 }
        }

        if (isOp(value, NIN)) {
            return value[NIN.mqOp].none { op -> compare(op, arg) == 0 }
        }

        return false
    }

    private fun isOp(node: JsonNode, op: Op): Boolean {
        return node is ObjectNode && node.has(op.mqOp)
    }

    /**
     * Text compares lexicographically, so "10" sorts below "9". Numbers go through BigDecimal,
     * which throws on a non-numeric arg, and any other node type throws IllegalArgumentException.
     */
    private fun compare(node: JsonNode, value: String): Int {
        if (node is TextNode) {
            return value.compareTo(node.textValue())
        }

        if (node is NumericNode) {
            return BigDecimal(value).compareTo(BigDecimal(node.asText()))
        }

        throw java.lang.IllegalArgumentException()
    }
}
