/*
 * Top-level shortcut to the shared ExpManager, resolved lazily on first use.
 */
package zallerex.android.experiment.service

val expManager: ExpManager by lazy {
    ExpManager.expManager
}
