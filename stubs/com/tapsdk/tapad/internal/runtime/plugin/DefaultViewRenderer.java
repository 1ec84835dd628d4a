// Stand-in for the ad runtime plugin's renderer (outside code): plain Android views by handle
// under one FrameLayout root (handle 0, id "root"). View types: 0 container (FrameLayout),
// 1 text (TextView), 2 image (ImageView). Props JSON: "id". Layout and sizes in dp. Styles:
// "background", "color" (colour strings), "fontSize" (sp), "alpha". queryViewAll gives
// x, y, width, height (dp, in the parent), visible (1/0), x, y on screen (dp).
package com.tapsdk.tapad.internal.runtime.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tapsdk.tapad.internal.runtime.ViewRenderer;
import com.tapsdk.tapad.internal.runtime.image.MechanicalImageLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultViewRenderer implements ViewRenderer {
    private final Context mContext;
    private final float mDensity;
    private final FrameLayout mRoot;
    private final AtomicInteger mNextHandle = new AtomicInteger(1);
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Map<String, Integer> mIds = new HashMap<>();
    private final SparseArray<View> mOverlays = new SparseArray<>();
    private final SparseArray<PopupWindow> mPopups = new SparseArray<>();
    private final SparseArray<View> mVideoViews = new SparseArray<>();
    private final SparseArray<Runnable> mVideoDetached = new SparseArray<>();

    public DefaultViewRenderer(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        mRoot = new FrameLayout(context);
        mViews.put(0, mRoot);
        mIds.put("root", 0);
    }

    public boolean hasActiveWindowFocus() {
        return mRoot.hasWindowFocus();
    }

    private int px(float dp) {
        return Math.round(dp * mDensity);
    }

    @Override public int allocateHandle() {
        return mNextHandle.getAndIncrement();
    }

    @Override public void createViewForHandle(int handle, int viewType, String propsJson) {
        View view = viewType == 1 ? new TextView(mContext) : viewType == 2 ? new ImageView(mContext)
            : new FrameLayout(mContext);
        mViews.put(handle, view);
        String id = json(propsJson).optString("id", "");
        if (!id.isEmpty()) mIds.put(id, handle);
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text != null ? text : "{}");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override public void destroyView(int handle) {
        View view = mViews.get(handle);
        if (view == null || handle == 0) return;
        for (int i = mVideoViews.size() - 1; i >= 0; i--) {
            if (mVideoViews.valueAt(i).getParent() == view) {
                Runnable detached = mVideoDetached.get(mVideoViews.keyAt(i));
                detachVideoView(mVideoViews.keyAt(i));
                if (detached != null) detached.run();
            }
        }
        removeFromParent(view);
        mViews.remove(handle);
        mIds.values().remove(handle);
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    @Override public void addChild(int parentHandle, int childHandle) {
        View parent = mViews.get(parentHandle);
        View child = mViews.get(childHandle);
        if (!(parent instanceof ViewGroup) || child == null) return;
        removeFromParent(child);
        ((ViewGroup) parent).addView(child);
    }

    @Override public void setText(int handle, String text) {
        View view = mViews.get(handle);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    @Override public void setImage(int handle, String url) {
        View view = mViews.get(handle);
        if (!(view instanceof ImageView)) return;
        MechanicalImageLoader.loadBitmap(mContext, url,
            MechanicalImageLoader.Options.builder().targetSize(view.getWidth(), view.getHeight()).build(),
            (request, bitmap, error) -> {
                if (bitmap != null) ((ImageView) view).setImageBitmap(bitmap);
            });
    }

    @Override public void setLayout(int handle, float x, float y, float width, float height) {
        View view = mViews.get(handle);
        if (view == null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px(width), px(height));
        params.leftMargin = px(x);
        params.topMargin = px(y);
        view.setLayoutParams(params);
    }

    @Override public void setStyle(int handle, String property, String value) {
        View view = mViews.get(handle);
        if (view == null || property == null || value == null) return;
        try {
            switch (property) {
                case "background":
                    view.setBackgroundColor(Color.parseColor(value));
                    break;
                case "color":
                    if (view instanceof TextView) ((TextView) view).setTextColor(Color.parseColor(value));
                    break;
                case "fontSize":
                    if (view instanceof TextView) ((TextView) view).setTextSize(Float.parseFloat(value));
                    break;
                case "alpha":
                    view.setAlpha(Float.parseFloat(value));
                    break;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override public void showView(int handle) {
        View view = mViews.get(handle);
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    @Override public void hideView(int handle) {
        View view = mViews.get(handle);
        if (view != null) view.setVisibility(View.GONE);
    }

    @Override public View getView(int handle) {
        return mViews.get(handle);
    }

    @Override public int getViewByID(String id) {
        Integer handle = mIds.get(id);
        return handle != null ? handle : -1;
    }

    @Override public void setOnClick(int handle, Runnable onClick) {
        View view = mViews.get(handle);
        if (view == null) return;
        view.setOnClickListener(onClick == null ? null : v -> onClick.run());
        if (onClick == null) view.setClickable(false);
    }

    @Override public void setOnTouch(int handle, TouchListener listener, int throttleMs) {
        View view = mViews.get(handle);
        if (view == null) return;
        if (listener == null) {
            view.setOnTouchListener(null);
            return;
        }
        long[] lastMove = {0L};
        VelocityTracker[] tracker = {null};
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                if (tracker[0] != null) tracker[0].recycle();
                tracker[0] = VelocityTracker.obtain();
            }
            float vx = 0f, vy = 0f;
            if (tracker[0] != null) {
                tracker[0].addMovement(event);
                tracker[0].computeCurrentVelocity(1000);
                vx = tracker[0].getXVelocity();
                vy = tracker[0].getYVelocity();
            }
            boolean throttled = action == MotionEvent.ACTION_MOVE && event.getEventTime() - lastMove[0] < throttleMs;
            if (!throttled) {
                if (action == MotionEvent.ACTION_MOVE) lastMove[0] = event.getEventTime();
                listener.onTouch(action, event.getRawX(), event.getRawY(), vx, vy,
                    event.getEventTime() - event.getDownTime(), event.getPointerCount(), event.getFlags(),
                    event.getEventTime());
            }
            // Lets clicks through when the view also has a click handler.
            return !v.hasOnClickListeners();
        });
    }

    @Override public void queryViewAll(int handle, float[] out) {
        View view = mViews.get(handle);
        if (view == null) return;
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        out[0] = view.getLeft() / mDensity;
        out[1] = view.getTop() / mDensity;
        out[2] = view.getWidth() / mDensity;
        out[3] = view.getHeight() / mDensity;
        out[4] = view.isShown() ? 1f : 0f;
        out[5] = onScreen[0] / mDensity;
        out[6] = onScreen[1] / mDensity;
    }

    @Override public float[] measureText(String text, float maxWidthPx, float fontSizePx, boolean bold) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSizePx);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        String value = text != null ? text : "";
        int width = Math.max(1, (int) Math.ceil(maxWidthPx > 0 ? maxWidthPx : paint.measureText(value)));
        StaticLayout layout = StaticLayout.Builder.obtain(value, 0, value.length(), paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        float lineWidth = 0f;
        for (int i = 0; i < layout.getLineCount(); i++) lineWidth = Math.max(lineWidth, layout.getLineWidth(i));
        return new float[]{lineWidth, layout.getHeight()};
    }

    @Override public void overlayCreate(int overlayId, String options, int zIndex) {
        FrameLayout overlay = new FrameLayout(mContext);
        overlay.setZ(zIndex);
        mOverlays.put(overlayId, overlay);
        overlayUpdate(overlayId, options);
    }

    @Override public void overlayShow(int overlayId, int width, int height) {
        View overlay = mOverlays.get(overlayId);
        if (overlay == null) return;
        removeFromParent(overlay);
        mRoot.addView(overlay, new FrameLayout.LayoutParams(
            width > 0 ? px(width) : ViewGroup.LayoutParams.MATCH_PARENT,
            height > 0 ? px(height) : ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Options JSON: "background" colour. */
    @Override public void overlayUpdate(int overlayId, String options) {
        View overlay = mOverlays.get(overlayId);
        if (overlay == null) return;
        String background = json(options).optString("background", "");
        if (!background.isEmpty()) setBackground(overlay, background);
    }

    private static void setBackground(View view, String colour) {
        try {
            view.setBackgroundColor(Color.parseColor(colour));
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override public void overlayDismiss(int overlayId, int reason) {
        View overlay = mOverlays.get(overlayId);
        if (overlay != null) removeFromParent(overlay);
    }

    @Override public void overlayDestroy(int overlayId) {
        overlayDismiss(overlayId, 0);
        mOverlays.remove(overlayId);
    }

    @Override public void overlayDestroyAll() {
        for (int i = 0; i < mOverlays.size(); i++) removeFromParent(mOverlays.valueAt(i));
        mOverlays.clear();
    }

    @Override public void popupShow(int popupId, int anchorHandle, int width, int height, int contentHandle) {
        View anchor = mViews.get(anchorHandle);
        View content = mViews.get(contentHandle);
        if (anchor == null || content == null) return;
        popupDismiss(popupId);
        removeFromParent(content);
        PopupWindow popup = new PopupWindow(content, px(width), px(height));
        mPopups.put(popupId, popup);
        if (anchor.getWindowToken() != null) popup.showAsDropDown(anchor);
    }

    @Override public void popupDismiss(int popupId) {
        PopupWindow popup = mPopups.get(popupId);
        mPopups.remove(popupId);
        if (popup != null) popup.dismiss();
    }

    @Override public boolean attachVideoView(int viewHandle, int videoHandle, View videoView,
        FrameLayout.LayoutParams params, View.OnTouchListener parentTouchListener,
        View.OnClickListener parentClickListener, boolean parentClickable, Runnable onDetached) {
        View parent = mViews.get(viewHandle);
        if (!(parent instanceof ViewGroup)) return false;
        removeFromParent(videoView);
        ((ViewGroup) parent).addView(videoView, params);
        videoView.setOnTouchListener(parentTouchListener);
        videoView.setOnClickListener(parentClickListener);
        videoView.setClickable(parentClickable);
        mVideoViews.put(videoHandle, videoView);
        mVideoDetached.put(videoHandle, onDetached);
        return true;
    }

    @Override public void detachVideoView(int videoHandle) {
        View videoView = mVideoViews.get(videoHandle);
        mVideoViews.remove(videoHandle);
        mVideoDetached.remove(videoHandle);
        if (videoView != null) removeFromParent(videoView);
    }
}
