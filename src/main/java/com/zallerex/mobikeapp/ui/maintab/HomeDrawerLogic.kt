/*
 * Builds the home screen's navigation drawer inside a given DrawerLayout and controls it from the
 * start edge. The constructor inflates and attaches the drawer view and registers a listener. That
 * listener posts OPENED and CLOSED events on the default EventBus and refreshes the view each time
 * the drawer opens. Opening the drawer through this class also reports the profile sub-page.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.event.DrawerPerformedAction
import com.zallerex.mobikeapp.ui.navigation.ZallerexDrawerNavigationView
import org.greenrobot.eventbus.EventBus

class HomeDrawerLogic(
  private val activity: ZallerexActivity,
  private val drawerContainer: DrawerLayout) {

  class MyDrawerListener(private val drawer: ZallerexDrawerNavigationView) : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) { }

    override fun onDrawerStateChanged(newState: Int) { }

    override fun onDrawerClosed(drawerView: View) {
      EventBus.getDefault().post(DrawerPerformedAction(DrawerPerformedAction.Action.CLOSED))
    }

    override fun onDrawerOpened(drawerView: View) {
      EventBus.getDefault().post(DrawerPerformedAction(DrawerPerformedAction.Action.OPENED))
      drawer.refresh()
    }
  }

  private val drawerView: ZallerexDrawerNavigationView
  /**
   * Read from the layout on each access, so it reflects the drawer's real state, not only calls
   * made here.
   */
  private val isDrawerOpen get() = drawerContainer.isDrawerOpen(drawerView)

  init {
    // Inflated with attachToRoot false so that it is added only once, by the addView call below.
    drawerView = activity.inflater.inflate(R.layout.drawer_layout, drawerContainer, false) as ZallerexDrawerNavigationView
    drawerContainer.addView(drawerView)
    drawerContainer.addDrawerListener(MyDrawerListener(drawerView))
  }

  /**
   * Only the opening branch reports the sub-page; closing reports nothing.
   */
  fun toggleDrawer() {
    if (isDrawerOpen) {
      drawerContainer.closeDrawer(Gravity.START)
    } else {
      drawerContainer.openDrawer(Gravity.START)
      EventReporter.trackSubPage(FrontEnd.PageName.PROFILE_SUB_PAGE)
    }
  }

  /**
   * @return whether state has actually changed.
   */
  fun setDrawerOpen(isOpen: Boolean, animate: Boolean): Boolean {
    if (isOpen) {
      if (isDrawerOpen) {
        return false
      } else {
        drawerContainer.openDrawer(Gravity.START, animate)
        EventReporter.trackSubPage(FrontEnd.PageName.PROFILE_SUB_PAGE)
        return true
      }
    } else {
      if (isDrawerOpen) {
        drawerContainer.closeDrawer(Gravity.START, animate)
        return true
      } else {
        return false
      }
    }
  }

  fun setDrawerLocked(isLocked: Boolean) {
    if (isLocked) {
      // Closes at once, without animation, before the lock mode is applied.
      setDrawerOpen(false, false)
    }
    drawerContainer.setDrawerLockMode(if (isLocked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
  }

  fun refreshDrawer() {
    // Unlike the listener's refresh on open, this runs only when it is called.
    drawerView.subscribeDrawerMenu()
  }

}
