/*
 * Checks whether a package name appears among the installed packages.
 */
package com.zallerex.android.app

fun isPackageInstalled(packageName: String): Boolean {
  AppContext.instance.packageManager.getInstalledPackages(0)?.forEach {
    if (it.packageName == packageName) return true
  }
  return false
}
