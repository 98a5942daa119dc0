// Stand-in (in src/main/java beside the model library's other files): the group's model library's request, which has no file in the tree: where its data comes from and how it is fetched.
package com.sankuai.model;

import java.io.IOException;

/**
 * Data that can come from the device or the network; isLocal tells a caller which of the two
 * already holds it.
 */
public interface Request<T> {

    /** Where the data is read from: the device's copy, the network, or whichever holds it. */
    enum Origin {
        /**
         * UNSPECIFIED names no place; Pager.resolveOrigin turns it into LOCAL or NET by asking its
         * page source for local data.
         */
        LOCAL, NET, UNSPECIFIED
    }

    T execute(Origin origin) throws IOException;

    /** Whether the device already holds the data. */
    boolean isLocal();
}
