package com.zallerex.mobikeapp.taxi.trip.result

import com.evaluate.model.EvaluateRateTags
import com.evaluate.model.EvaluateTag

/**
 * The tags the server offers for one star rating.
 */
class EvaluateTagGroup(override val rate: Int, override val tags: List<EvaluateTag>) : EvaluateRateTags
