// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
// The launcher confirms a pin by sending a broadcast to this app (a non-exported receiver
// registered per request): SUCCESS. A set timeout gives CANCELLED_OR_TIMEOUT; an unsupported,
// refused or failing request gives ERROR. The callback fires at most once, maybe synchronously.
package com.tapsdk.tapad.internal.shortcut;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.concurrent.atomic.AtomicInteger;

public final class ShortcutPinManager {
    private static final AtomicInteger NEXT_REQUEST = new AtomicInteger(1);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ShortcutPinManager() {}

    private static final class Pin implements ShortcutPinHandle {
        final Context context;
        final String id;
        final ShortcutPinCallback callback;
        BroadcastReceiver receiver;
        final Runnable timeout = () -> finish(ShortcutPinStatus.CANCELLED_OR_TIMEOUT, ShortcutPinSource.TIMEOUT,
            "Shortcut pin timed out.");
        private boolean done;

        Pin(Context context, String id, ShortcutPinCallback callback) {
            this.context = context;
            this.id = id;
            this.callback = callback;
        }

        void finish(ShortcutPinStatus status, ShortcutPinSource source, String message) {
            boolean verified = status == ShortcutPinStatus.SUCCESS && isPinnedShortcut(context, id);
            if (close()) callback.onResult(new ShortcutPinResult(id, status, source, verified, message));
        }

        /** True for the call that closed the pin. */
        private boolean close() {
            BroadcastReceiver registered;
            synchronized (this) {
                if (done) return false;
                done = true;
                registered = receiver;
                receiver = null;
            }
            MAIN.removeCallbacks(timeout);
            if (registered != null) context.unregisterReceiver(registered);
            return true;
        }

        @Override
        public void cancel() {
            close();
        }
    }

    public static ShortcutPinHandle requestPinShortcut(Context context, ShortcutPinRequest request,
        ShortcutPinCallback callback, ShortcutPinOptions options) {
        Context app = context.getApplicationContext();
        Pin pin = new Pin(app, request.getId(), callback);
        try {
            if (!isRequestPinShortcutSupported(app)) {
                pin.finish(ShortcutPinStatus.ERROR, ShortcutPinSource.REQUEST, "Pinning shortcuts is not supported.");
                return pin;
            }
            ShortcutInfoCompat info = request.toShortcutInfo(app);
            String action = app.getPackageName() + ".tapad.SHORTCUT_PINNED." + NEXT_REQUEST.getAndIncrement();
            pin.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    pin.finish(ShortcutPinStatus.SUCCESS, ShortcutPinSource.PIN_CALLBACK, "Shortcut pinned.");
                }
            };
            ContextCompat.registerReceiver(app, pin.receiver, new IntentFilter(action),
                ContextCompat.RECEIVER_NOT_EXPORTED);
            PendingIntent confirm = PendingIntent.getBroadcast(app, 0,
                new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            if (options.timeoutMillis > 0) MAIN.postDelayed(pin.timeout, options.timeoutMillis);
            if (!ShortcutManagerCompat.requestPinShortcut(app, info, confirm.getIntentSender()))
                pin.finish(ShortcutPinStatus.ERROR, ShortcutPinSource.REQUEST, "Shortcut pin request was refused.");
        } catch (Exception e) {
            pin.finish(ShortcutPinStatus.ERROR, ShortcutPinSource.REQUEST, String.valueOf(e.getMessage()));
        }
        return pin;
    }

    public static boolean isPinnedShortcut(Context context, String id) {
        for (ShortcutInfoCompat info : ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
            if (info.getId().equals(id)) return true;
        }
        return false;
    }

    public static boolean isRequestPinShortcutSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
