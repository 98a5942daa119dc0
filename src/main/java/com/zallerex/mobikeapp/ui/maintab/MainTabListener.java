package com.zallerex.mobikeapp.ui.maintab;

/**
 * Receives the selected tab by its name, not by position.
 */
public interface MainTabListener {
  /**
   * @param tab tab name
   */
  void onTabSelected(String tab);
}
