/*
 * Overlay base: it stores visibility itself and mirrors each change onto the attached view, if
 * there is one.
 */
package com.zallerex.infrastructure.map.mid

abstract class MapOverlay2<T : MapLayer>(val data: Any) : MapElement {
  private var visible = true

  open fun isVisible() = visible

  fun setVisible(visible: Boolean) {
    this.visible = visible
    view?.setVisible(visible)
  }

  var view: T? = null
}
