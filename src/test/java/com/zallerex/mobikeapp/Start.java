/*
 * Starts four local servers through the LocalServer type, plus an ImServer, and publishes their
 * addresses as system properties that the program reads. Each server is kept in a static field so
 * the class-level teardown can stop it. The single test follows the launcher activity to the first
 * activity it opens, if any, and captures the last one built, whose visible text printText walks.
 */
package com.zallerex.mobikeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.LocalServer;
import stubs.api.ApiServer;
import stubs.experiment.ExperimentServer;
import stubs.imservice.ImServer;
import stubs.mapservice.MapWebServer;
import stubs.passport.PassportServer;

/**
 * Starts the program under Robolectric as Android would: the Application that the manifest names,
 * then the manifest's launcher activity, once the stand-ins of the servers that the program calls
 * are started and the settings point at them. It prints what started and the text on the screen,
 * and saves the screen as target/screen.png. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Fixed slots in this order: api, passport, map web, experiment; stopStandIns walks all four.
     */
    private static final LocalServer[] servers = new LocalServer[4];
    /**
     * Kept apart from servers because it starts with two arguments and publishes two settings.
     */
    private static ImServer im;

    /** Before the application, which reads the settings when it is created. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        servers[0] = new ApiServer();
        System.setProperty(ApiServer.SETTING, servers[0].start());
        servers[1] = new PassportServer();
        System.setProperty(PassportServer.SETTING, servers[1].start());
        servers[2] = new MapWebServer();
        System.setProperty(MapWebServer.SETTING, servers[2].start());
        servers[3] = new ExperimentServer();
        System.setProperty(ExperimentServer.SETTING, servers[3].start());
        // The token and app id of res/values/im_strings.xml.
        im = new ImServer("local-token", "local-app");
        im.start(0, 0);
        System.setProperty(ImServer.SERVER_SETTING, im.httpBase());
        System.setProperty(ImServer.SOCKET_SETTING, im.socketUrl());
        // Prints each setting with the value just set, so the output shows where each server
        // listens.
        for (String setting : new String[] {ApiServer.SETTING, PassportServer.SETTING, MapWebServer.SETTING,
                ExperimentServer.SETTING, ImServer.SERVER_SETTING, ImServer.SOCKET_SETTING}) {
            System.out.println("Stand-in started: " + setting + "=" + System.getProperty(setting));
        }
    }

    @AfterClass
    public static void stopStandIns() {
        for (LocalServer server : servers) {
            server.stop();
        }
        im.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("The manifest names no launcher activity yet.");
            return;
        }
        // The launcher's class name is loaded and must name an Activity subclass, or asSubclass
        // throws ClassCastException.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Runs the tasks that setup left on the main looper, so any activity they start is
        // recorded before it is read below.
        ShadowLooper.idleMainLooper();
        Activity shown = activity;
        // Only the first activity started is read; any later ones are not followed.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("Activity started: " + type.getName());
        if (next != null && next.getComponent() != null) {
            System.out.println("It opened: " + next.getComponent().getClassName());
            Class<? extends Activity> nextType = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The user allows location when asked; the main screen then waits up to 3 s for a fix.
            org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
            try {
                shown = Robolectric.buildActivity(nextType, next).setup().get();
                // Advances the main looper clock by 4 s, past the 3 s wait mentioned above.
                ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            } catch (UnsatisfiedLinkError e) {
                // A hidden class's native member has no code here (README: mt.protect.Installer).
                System.out.println("It stopped at a hidden native member: " + e.getMessage());
            }
        }
        // shown is still the launcher activity when it opened nothing or when building the next
        // one threw; an error while idling keeps the newly built one.
        View root = shown.getWindow().getDecorView();
        System.out.println("Text on the screen:");
        printText(root);
        // createBitmap rejects a zero width or height, so a view not yet laid out is drawn as at
        // least 1x1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE on the class, the canvas draws real pixels, so the PNG shows
        // the screen.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there;
        // try-with-resources closes the stream.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/screen.png (" + width + "x" + height + ")");
    }

    /**
     * Prints the non-empty text of each visible TextView, including subclasses such as buttons,
     * depth-first in child order; a view that is not VISIBLE is skipped along with all its
     * children.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
