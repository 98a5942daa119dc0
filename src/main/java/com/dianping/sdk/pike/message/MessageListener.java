/*
 * Callback that receives incoming push messages as a batch in one list.
 */
package com.dianping.sdk.pike.message;

import java.util.List;

public interface MessageListener {

    void onMessages(List<PushMessage2> messages);

}
