// Stand-in for the ad runtime's install host (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.runtime.install;

import android.content.Context;
import android.os.Handler;

public class AndroidInstallHost {
    public AndroidInstallHost(Context context, Handler mainHandler) {}

    public int execute(int op, int handle, String arg1, String arg2) {
        return -1;
    }

    public boolean canRequestPackageInstalls() {
        return false;
    }

    public void release() {}
}
