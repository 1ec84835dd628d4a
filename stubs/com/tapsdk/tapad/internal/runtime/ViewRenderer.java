// Stand-in for the ad runtime's renderer contract (outside code): the view operations the host
// drives on one surface, by view handle.
package com.tapsdk.tapad.internal.runtime;

import android.view.View;
import android.widget.FrameLayout;

public interface ViewRenderer {

    interface TouchListener {
        void onTouch(int action, float rawX, float rawY, float velocityX, float velocityY, long duration,
            int pointerCount, int flags, long eventTime);
    }

    int allocateHandle();
    void createViewForHandle(int handle, int viewType, String propsJson);
    void destroyView(int handle);
    void addChild(int parentHandle, int childHandle);
    void setText(int handle, String text);
    void setImage(int handle, String url);
    void setLayout(int handle, float x, float y, float width, float height);
    void setStyle(int handle, String property, String value);
    void showView(int handle);
    void hideView(int handle);
    View getView(int handle);
    int getViewByID(String id);
    void setOnClick(int handle, Runnable onClick);
    void setOnTouch(int handle, TouchListener listener, int throttleMs);
    void queryViewAll(int handle, float[] out);
    float[] measureText(String text, float maxWidthPx, float fontSizePx, boolean bold);
    void overlayCreate(int overlayId, String options, int zIndex);
    void overlayShow(int overlayId, int width, int height);
    void overlayUpdate(int overlayId, String options);
    void overlayDismiss(int overlayId, int reason);
    void overlayDestroy(int overlayId);
    void overlayDestroyAll();
    void popupShow(int popupId, int anchorHandle, int width, int height, int contentHandle);
    void popupDismiss(int popupId);
    boolean attachVideoView(int viewHandle, int videoHandle, View videoView, FrameLayout.LayoutParams params,
        View.OnTouchListener parentTouchListener, View.OnClickListener parentClickListener,
        boolean parentClickable, Runnable onDetached);
    void detachVideoView(int videoHandle);
}
