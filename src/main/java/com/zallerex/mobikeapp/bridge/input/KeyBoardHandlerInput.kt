/*
 * Serializable value holding one integer mode, with data-class equality and copy.
 */
package com.zallerex.mobikeapp.bridge.input

import java.io.Serializable

data class KeyBoardHandlerInput(val mode: Int) : Serializable
