/*
 * A function object that returns a new HomeStateController each time it is invoked.
 */
package com.zallerex.mobikeapp.ui.home

internal object HomeFragmentStateFactory : () -> HomeStateController {

    override fun invoke(): HomeStateController = createState()

    fun createState(): HomeStateController = HomeStateController()
}
