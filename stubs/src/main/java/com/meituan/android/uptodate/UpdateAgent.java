// Stand-in for the group's app update SDK: downloads and installs a new version. No update
// service is reachable here, so no package is ever on offer: a download fails as the network would.
package com.meituan.android.uptodate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.uptodate.interfac.c;
import com.meituan.android.uptodate.model.VersionInfo;

import java.io.File;
import java.net.UnknownHostException;

public class UpdateAgent {
    public static Context context;
    private static UpdateAgent instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    c listener;
    String unionId = "";

    public static synchronized UpdateAgent getInstance(Context ctx) {
        if (instance == null) {
            instance = new UpdateAgent();
        }
        if (ctx != null && context == null) {
            context = ctx.getApplicationContext();
        }
        return instance;
    }

    /** The downloaded package, kept in the app's files. */
    File packageFile() {
        return context == null ? null : new File(context.getFilesDir(), "uptodate/update.apk");
    }

    /**
     * Starts the download of the version on offer. Without an update service there is nothing to
     * fetch, so the listener hears that the download failed (state 8).
     */
    public void download(boolean silent, String unionId) {
        if (unionId != null && !unionId.isEmpty()) {
            this.unionId = unionId;
        }
        final c target = listener;
        if (target == null) {
            return;
        }
        final VersionInfo info = context == null ? null : com.meituan.android.uptodate.util.e.a(context).a();
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.a(8, info, new UnknownHostException("no update service"));
            }
        });
    }

    /** Hands a downloaded package to the system installer; nothing happens while none is there. */
    public void install(Context ctx) {
        getInstance(ctx);
        File file = packageFile();
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
