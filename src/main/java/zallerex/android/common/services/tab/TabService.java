/*
 * A single switch: whether one feature tab is on.
 */
package zallerex.android.common.services.tab;

/** Whether a feature tab is switched on. */
public interface TabService {
    boolean isEnabled();
}
