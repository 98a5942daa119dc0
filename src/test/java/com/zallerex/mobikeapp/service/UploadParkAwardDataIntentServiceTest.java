/*
 * Enqueues one award event with a small JSON payload. It then reads the scheduled job back from
 * the system JobScheduler, which Robolectric keeps in memory.
 */
package com.zallerex.mobikeapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A parking-award event is handed to the upload service as job work under the service's job id.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadParkAwardDataIntentServiceTest {
    @Test
    public void enqueueSchedulesTheUploadJob() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject extraInfo = new JsonObject();
        extraInfo.addProperty("parkId", "p1");

        UploadParkAwardDataIntentService.Companion.enqueue(app, 3, extraInfo);

        // getPendingJob returns null when no job with id 1001 is pending, so the assertNotNull
        // fails if enqueue scheduled under another id.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1001);
        assertNotNull(job);
        assertEquals(UploadParkAwardDataIntentService.class.getName(), job.getService().getClassName());
    }
}
