/*
 * One call closes the screenshot share popup; Services.getScreenShotService may return null
 * instead.
 */
package zallerex.android.common.services.shot;

/** The screenshot share popup, dismissed when its screen goes away. */
public interface ShotService {
    void dismiss();
}
