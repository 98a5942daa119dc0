/*
 * Captures a list of faces and a FaceModel array so that the static
 * FaceDetectionSubFragment2$2.dispatchModels can run later, for example when posted to another
 * thread, with exactly the references given to create.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.yoda.model.FaceModel;

import java.util.List;

final class ModelsDispatchRunnable implements Runnable {

    private final List listFaces;
    private final FaceModel[] leftFaceModels;

    private ModelsDispatchRunnable(List listFaces, FaceModel[] leftFaceModels) {
        this.listFaces = listFaces;
        this.leftFaceModels = leftFaceModels;
    }

    public static Runnable create(List list, FaceModel[] models) {
        return new ModelsDispatchRunnable(list, models);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$2.dispatchModels(listFaces, leftFaceModels);
    }
}
