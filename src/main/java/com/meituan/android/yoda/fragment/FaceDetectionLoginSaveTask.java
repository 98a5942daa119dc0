/*
 * Carries a raw HashMap, a name and a File to a FaceDetectionLoginFragment for later delivery.
 * create captures all four references, and run hands the last three to onFileReady in the order
 * map, name, file. Only references are stored, so changes made to the map before run are visible
 * to onFileReady.
 */
package com.meituan.android.yoda.fragment;

import java.io.File;
import java.util.HashMap;

final class FaceDetectionLoginSaveTask implements Runnable {
    private final FaceDetectionLoginFragment fragment;
    private final HashMap map;
    private final String name;
    private final File file;

    private FaceDetectionLoginSaveTask(final FaceDetectionLoginFragment fragment,
                                       final HashMap map,
                                       final String name,
                                       final File file) {
        this.fragment = fragment;
        this.map = map;
        this.name = name;
        this.file = file;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment,
                                  final HashMap map,
                                  final String name,
                                  final File file) {
        return new FaceDetectionLoginSaveTask(fragment, map, name, file);
    }

    @Override
    public void run() {
        fragment.onFileReady(map, name, file);
    }
}
