// Stand-in for Google Play services base, which is served only with AndroidX (clashing with the support libraries here): a client that connects at once.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
