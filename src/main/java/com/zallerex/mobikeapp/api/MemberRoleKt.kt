package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.MUserMemberInfo

/**
 * True for either linked-account role; any other role value counts as a standalone account.
 */
val MUserMemberInfo.isDearAccount:Boolean get() = isMaster || isChild

// connection role 1 marks the master account, 2 a child account
val MUserMemberInfo.isMaster:Boolean get() = userConnectionRole == 1

val MUserMemberInfo.isChild:Boolean get() = userConnectionRole == 2
