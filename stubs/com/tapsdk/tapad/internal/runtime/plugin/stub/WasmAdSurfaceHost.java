// Stand-in for the ad runtime plugin's ad surface host (outside code): create opens the surface
// in the runtime's registry with a DefaultViewRenderer; attach puts the surface's root view into
// the activity's parent view.
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.SurfaceSession;
import com.tapsdk.tapad.internal.runtime.ViewRenderer;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.AdCallbackListener;
import com.tapsdk.tapad.internal.runtime.plugin.DefaultViewRenderer;

public final class WasmAdSurfaceHost {
    private WasmAdSurfaceHost() {}

    public static int create(Context context, int surfaceId, WasmModule module, Object adImpl,
        AdCallbackListener callbackListener, String configJson) {
        DirichletRuntime.getInstance().surfaces().create(surfaceId, module.instanceId,
            new DefaultViewRenderer(context));
        return 0;
    }

    public static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean attach(Context context, int surfaceId, int parentViewId, String configJson) {
        SurfaceSession session = DirichletRuntime.getInstance().surfaces().getLive(surfaceId);
        if (session == null || !(context instanceof Activity)) return false;
        View parent = ((Activity) context).findViewById(parentViewId);
        ViewRenderer renderer = session.renderer();
        View root = renderer.getView(renderer.getViewByID("root"));
        if (!(parent instanceof ViewGroup) || root == null) return false;
        if (root.getParent() instanceof ViewGroup) ((ViewGroup) root.getParent()).removeView(root);
        ((ViewGroup) parent).addView(root, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
