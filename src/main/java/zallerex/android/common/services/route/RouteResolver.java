/*
 * One method: an app link Uri goes in, and the matching screen's Intent comes out.
 */
package zallerex.android.common.services.route;

import android.content.Intent;
import android.net.Uri;

/** Turns an app link (zallerex://...) into the intent of its screen. */
public interface RouteResolver {
    Intent resolve(Uri uri);
}
