// Stand-in for the ad runtime's install host (outside code). Ops of execute(op, handle, arg1, arg2):
// 0 install the APK at path arg1 (inside the download folder) through the FileProvider
//   "<package>.tapad.fileprovider": 1 started, -1 no such file / no installer, -3 installs from
//   this app not allowed yet; when arg2 names the package, its arrival is reported to the core as
//   install event 1 (handle, 0, -1, -1, package);
// 1 open the "install unknown apps" settings for this app: 1 / 0;
// 2 is package arg1 installed: 1 / 0.
package com.tapsdk.tapad.internal.runtime.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.download.AndroidDownloadHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidInstallHost {
    private final Context mContext;
    private final Handler mMainHandler;
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();

    public AndroidInstallHost(Context context, Handler mainHandler) {
        mContext = context.getApplicationContext();
        mMainHandler = mainHandler;
    }

    public int execute(int op, int handle, String arg1, String arg2) {
        try {
            switch (op) {
                case 0:
                    return install(handle, arg1, arg2);
                case 1: {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return 1;
                }
                case 2:
                    mContext.getPackageManager().getPackageInfo(arg1, 0);
                    return 1;
                default:
                    return -1;
            }
        } catch (Exception e) {
            return op == 0 ? -1 : 0;
        }
    }

    private int install(int handle, String path, String packageName) throws Exception {
        if (TextUtils.isEmpty(path)) return -1;
        File apk = new File(path).getCanonicalFile();
        File folder = AndroidDownloadHost.get(mContext).getDefaultDirectory().getCanonicalFile();
        if (!apk.isFile() || !folder.equals(apk.getParentFile())) return -1;
        if (!canRequestPackageInstalls()) return -3;
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".tapad.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName)) watch(handle, packageName);
        mContext.startActivity(intent);
        return 1;
    }

    private void watch(int handle, String packageName) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data == null || !packageName.equals(data.getSchemeSpecificPart())) return;
                unregister(this);
                DirichletRuntime.getInstance().triggerInstallEvent(1, handle, 0, -1, -1, packageName);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        synchronized (mReceivers) {
            mReceivers.add(receiver);
        }
        ContextCompat.registerReceiver(mContext, receiver, filter, null, mMainHandler,
            ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregister(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            if (!mReceivers.remove(receiver)) return;
        }
        mContext.unregisterReceiver(receiver);
    }

    public boolean canRequestPackageInstalls() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            || mContext.getPackageManager().canRequestPackageInstalls();
    }

    public void release() {
        List<BroadcastReceiver> receivers;
        synchronized (mReceivers) {
            receivers = new ArrayList<>(mReceivers);
        }
        for (BroadcastReceiver receiver : receivers) unregister(receiver);
    }
}
