package com.zallerex.common

import com.zallerex.common.proto.FrontEnd

/**
 * The entity of a business event: its name and its data, each value as text ("" for null).
 */
fun EventBuilder.businessBean(entityName: String, data: Map<String, Any?>? = null): FrontEnd.EntityInfo =
        buildEntityInfo(entityName, _extends = data?.mapValues { it.value?.toString() ?: "" })
