/*
 * Implements the l0_2 native-ad interface on top of one invoker function, in two modes. Property
 * getters read fixed keys from a ValueSet snapshot that the constructor takes with a single
 * invoker call; nested objects in that snapshot, such as images, dislike info and compliance info,
 * are wrapped in their own wrapper classes, each of which takes its own snapshot. Action methods
 * instead pack a call code, an expected return type and positional arguments into a fresh
 * SparseArray and call the invoker every time, wrapping most listener arguments in adapter classes
 * first. Getter values therefore reflect construction time, while action calls go live.
 */
package com.lorradex.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.lorradex.annotation.ApiCodes;
import com.lorradex.listener.AdInteractionListenerWrapper;
import com.lorradex.listener.DownloadListenerWrapper;
import com.lorradex.mediation.MediationManagerWrapper;
import com.lorradex.dislike.DislikeCallbackWrapper;
import com.lorradex.common.DefaultValues;
import com.lorradex.nativead.EasyPlayListenerWrapper;
import com.lorradex.nativead.ExpressRenderListenerWrapper;
import com.lorradex.nativead.InteractionListenerWrapper;
import com.lorradex.viewbinder.ViewBinderWrapper;
import com.bytedance.sdk.openadsdk.d0_2;
import com.bytedance.sdk.openadsdk.g_2;
import com.bytedance.sdk.openadsdk.h;
import com.bytedance.sdk.openadsdk.j0_2;
import com.bytedance.sdk.openadsdk.l0_2;
import com.bytedance.sdk.openadsdk.t_2;
import com.bytedance.sdk.openadsdk.u_2;
import com.bytedance.sdk.openadsdk.z_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import w0.f_2;

@ApiCodes(codes = {0, 1, 2, 268})
public class NativeAdWrapper implements l0_2 {

    // Receives every action call; nested wrappers are handed values taken from the snapshot
    // instead of this invoker.
    public final Function<SparseArray<Object>,Object> invoker;

    // Read by the property getters; stays DefaultValues.emptyValues if the constructor's invoker
    // call did not return a SparseArray.
    public ValueSet values = DefaultValues.emptyValues;

    public NativeAdWrapper(Function<SparseArray<Object>,Object> invoker) {
        // A null invoker falls back to DefaultValues.defaultInvoker, so the snapshot call below
        // and all action methods use that instead.
        if (invoker == null) {
            invoker = DefaultValues.defaultInvoker;
        }
        this.invoker = invoker;

        // -99999987 holds the call code, -99999985 the expected return type
        SparseArray<Object> p = new SparseArray<>();
        p.put(-99999987, -99999986);
        p.put(-99999985, SparseArray.class);
        Object v = invoker.apply(p);
        if (v instanceof SparseArray) {
            this.values = DefaultValues.wrap((SparseArray<Object>) v).build();
        }
    }


    @Override
    public j0_2 getVideoCoverImage() {
        // Unlike the other nested objects, the cover image is requested as a Function and passed
        // without ValueConverter.convert, so the stored value must already be usable as an
        // invoker; if objectValue yields null, ImageInfoWrapper falls back to its default invoker.
        Function coverImage = values.objectValue(140001, Function.class);
        return new ImageInfoWrapper(coverImage);
    }

    @Override
    public j0_2 getIcon() {
        // The icon is fetched as a plain Object and passed through ValueConverter.convert; a new
        // ImageInfoWrapper, with its own snapshot call, is built on every call.
        Object icon = values.objectValue(140009, Object.class);
        return new ImageInfoWrapper(ValueConverter.convert(icon));
    }

    @Override
    public String getTitle() {
        return values.stringValue(140003);
    }

    @Override
    public String getDescription() {
        return values.stringValue(140004);
    }

    @Override
    public String getSource() {
        return values.stringValue(140008);
    }

    @Override
    public Bitmap getAdLogo() {
        // Returned as the stored Bitmap, with no wrapper and no invoker call.
        return values.objectValue(140002, Bitmap.class);
    }

    @Override
    public int getAppScore() {
        return values.intValue(140005);
    }

    @Override
    public int getAppCommentNum() {
        return values.intValue(140006);
    }

    @Override
    public int getAppSize() {
        return values.intValue(140007);
    }

    @Override
    public List<j0_2> getImageList() {
        List<Object> images = values.objectValue(140010, List.class);
        // A missing list becomes empty, so the result is never null; an ad with three stored
        // images yields three ImageInfoWrappers and so three snapshot calls on their invokers.
        if (images == null) {
            images = new ArrayList<>(0);
        }
        List<j0_2> imageInfos = new ArrayList<>();
        Iterator iterator = images.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            imageInfos.add(new ImageInfoWrapper(ValueConverter.convert(next)));
        }

        return imageInfos;
    }

    @Override
    public int getInteractionType() {
        return values.intValue(140011);
    }

    @Override
    public int getImageMode() {
        return values.intValue(140012);
    }

    @Override
    public g_2 getDislikeInfo() {
        // Dislike info, the download controller and compliance info below all follow the icon
        // pattern: convert the stored object, then wrap it anew on each call.
        Object dislikeInfo = values.objectValue(140013, Object.class);
        return new DislikeInfoWrapper(ValueConverter.convert(dislikeInfo));
    }

    @Override
    public h getDownloadStatusController() {
        Object controller = values.objectValue(140015, Object.class);
        return new DownloadStatusWrapper(ValueConverter.convert(controller));
    }

    @Override
    public String getButtonText() {
        return values.stringValue(140018);
    }

    @Override
    public View getAdView() {
        return values.objectValue(140016, View.class);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return values.objectValue(140017, Map.class);
    }

    // The return type is fully qualified because the imported f_2 names w0.f_2, the view-binder
    // type used by registerViewForInteraction.
    @Override
    public com.bytedance.sdk.openadsdk.f_2 getComplianceInfo() {
        Object info = values.objectValue(140014, Object.class);
        return new ComplianceInfoWrapper(ValueConverter.convert(info));
    }

    @Override
    public void registerViewForInteraction(Activity activity, ViewGroup containerView, List<View> clickableViews, List<View> creativeViews,
            List<View> directDownloadViews, a_2 listener, f_2 viewBinder) {
        // Arguments go under keys 0 upward in parameter order; capacity 9 covers seven arguments
        // plus the call-code and return-type entries. Only the listener and view binder are
        // wrapped; the activity and view lists pass through unchanged.
        SparseArray<Object> p = new SparseArray<>(9);
        p.put(-99999987, 140117);
        p.put(-99999985, Void.class);
        p.put(0, activity);
        p.put(1, containerView);
        p.put(2, clickableViews);
        p.put(3, creativeViews);
        p.put(4, directDownloadViews);
        p.put(5, new InteractionListenerWrapper(listener));
        p.put(6, new ViewBinderWrapper(viewBinder));
        invoker.apply(p);
    }

    @Override
    public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews, View dislikeView, a_2 listener) {
        // Each overload has its own call code, and an argument's key depends on the overload: the
        // listener sits at key 4 here under 140105, but at key 2 under 140103 and key 6 under
        // 140107.
        SparseArray<Object> p = new SparseArray<>(7);
        p.put(-99999987, 140105);
        p.put(-99999985, Void.class);
        p.put(0, containerView);
        p.put(1, clickableViews);
        p.put(2, creativeViews);
        p.put(3, dislikeView);
        p.put(4, new InteractionListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public void registerViewForInteraction(ViewGroup containerView, View clickView, a_2 listener) {
        SparseArray<Object> p = new SparseArray<>(5);
        p.put(-99999987, 140103);
        p.put(-99999985, Void.class);
        p.put(0, containerView);
        p.put(1, clickView);
        p.put(2, new InteractionListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews, a_2 listener) {
        SparseArray<Object> p = new SparseArray<>(6);
        p.put(-99999987, 140104);
        p.put(-99999985, Void.class);
        p.put(0, containerView);
        p.put(1, clickableViews);
        p.put(2, creativeViews);
        p.put(3, new InteractionListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews,
            List<View> directDownloadViews, View dislikeView, a_2 listener) {
        SparseArray<Object> p = new SparseArray<>(8);
        p.put(-99999987, 140106);
        p.put(-99999985, Void.class);
        p.put(0, containerView);
        p.put(1, clickableViews);
        p.put(2, creativeViews);
        p.put(3, directDownloadViews);
        p.put(4, dislikeView);
        p.put(5, new InteractionListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews,
            List<View> imageViews, List<View> directDownloadViews, View dislikeView, a_2 listener) {
        SparseArray<Object> p = new SparseArray<>(9);
        p.put(-99999987, 140107);
        p.put(-99999985, Void.class);
        p.put(0, containerView);
        p.put(1, clickableViews);
        p.put(2, creativeViews);
        p.put(3, imageViews);
        p.put(4, directDownloadViews);
        p.put(5, dislikeView);
        p.put(6, new InteractionListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public void win(Double price) {
        // The boxed price is sent unchanged, so a null price reaches the invoker as a null entry
        // under key 0.
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 210101);
        p.put(-99999985, Void.class);
        p.put(0, price);
        invoker.apply(p);
    }

    @Override
    public void loss(Double winPrice, String lossReason, String adnCode) {
        // Three arguments under keys 0 to 2; capacity 5 adds the call code and return type.
        SparseArray<Object> p = new SparseArray<>(5);
        p.put(-99999987, 210102);
        p.put(-99999985, Void.class);
        p.put(0, winPrice);
        p.put(1, lossReason);
        p.put(2, adnCode);
        invoker.apply(p);
    }

    @Override
    public void setPrice(Double price) {
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 210103);
        p.put(-99999985, Void.class);
        p.put(0, price);
        invoker.apply(p);
    }

    @Override
    public void setAdInteractionListener(u_2 listener) {
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 210104);
        p.put(-99999985, Void.class);
        p.put(0, new AdInteractionListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public b1.e_2 getMediationManager() {
        // Unlike most actions this one expects a result: the returned Object is converted and
        // wrapped in a new MediationManagerWrapper on every call, so two calls give two wrappers.
        SparseArray<Object> p = new SparseArray<>(2);
        p.put(-99999987, 140116);
        p.put(-99999985, Object.class);
        Object value = invoker.apply(p);
        return new MediationManagerWrapper(ValueConverter.convert(value));
    }

    @Override
    public void setExpressRenderListener(c listener) {
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 140111);
        p.put(-99999985, Void.class);
        // The invoker receives an ExpressRenderListenerWrapper rather than the caller's own
        // listener object.
        p.put(0, new ExpressRenderListenerWrapper(listener));
        invoker.apply(p);

    }

    @Override
    public void destroy() {
        // No arguments, so the array carries only the call code and return type.
        SparseArray<Object> p = new SparseArray<>(2);
        p.put(-99999987, 140114);
        p.put(-99999985, Void.class);
        invoker.apply(p);
    }

    @Override
    public void render() {
        SparseArray<Object> p = new SparseArray<>(2);
        p.put(-99999987, 140110);
        p.put(-99999985, Void.class);
        invoker.apply(p);
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 140109);
        p.put(-99999985, Void.class);
        p.put(0, activity);
        invoker.apply(p);
    }

    @Override
    public void setDownloadListener(z_2 listener) {
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 140108);
        p.put(-99999985, Void.class);
        p.put(0, new DownloadListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public t_2 getDislikeDialog(Activity activity) {
        // Asks for a Function result and wraps its converted form in a DislikeController; nothing
        // is cached, so each call makes a fresh invoker request.
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 140101);
        p.put(-99999985, Function.class);
        p.put(0, activity);
        Object dislikeDialog = invoker.apply(p);
        return new DislikeController(ValueConverter.convert(dislikeDialog));
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 140115);
        p.put(-99999985, Void.class);
        p.put(0, activity);
        invoker.apply(p);
    }

    @Override
    public void setDislikeCallback(Activity activity, t_2.a_2 callback) {
        // The activity goes at key 0 and the wrapped callback at key 1; capacity 4 fits both plus
        // the two header entries.
        SparseArray<Object> p = new SparseArray<>(4);
        p.put(-99999987, 140112);
        p.put(-99999985, Void.class);
        p.put(0, activity);
        p.put(1, new DislikeCallbackWrapper(callback));
        invoker.apply(p);
    }

    @Override
    public t_2 getDislikeDialog(d0_2 listener) {
        // listener must not be null: its getTTDislikeListViewIds is called while building the
        // array. Unlike the other listeners it is sent unwrapped at key 0, with its converted view
        // ids at key 1.
        SparseArray<Object> p = new SparseArray<>(4);
        p.put(-99999987, 140102);
        p.put(-99999985, Object.class);
        p.put(0, listener);
        p.put(1, ValueConverter.convert(listener.getTTDislikeListViewIds()));
        Object value = invoker.apply(p);
        return new DislikeController(ValueConverter.convert(value));
    }

    @Override
    public void setDislikeDialog(d0_2 listener) {
        // Same argument layout as getDislikeDialog(d0_2) under its own call code, but the
        // invoker's result is discarded.
        SparseArray<Object> p = new SparseArray<>(4);
        p.put(-99999987, 140113);
        p.put(-99999985, Void.class);
        p.put(0, listener);
        p.put(1, ValueConverter.convert(listener.getTTDislikeListViewIds()));
        invoker.apply(p);
    }

    @Override
    public void setEasyPlayWidgetListener(b_2 listener) {
        SparseArray<Object> p = new SparseArray<>(4);
        p.put(-99999987, 140119);
        p.put(-99999985, Void.class);
        p.put(0, new EasyPlayListenerWrapper(listener));
        invoker.apply(p);
    }

    @Override
    public void uploadDislikeEvent(String reason) {
        // The reason string is sent as is under key 0.
        SparseArray<Object> p = new SparseArray<>(3);
        p.put(-99999987, 140118);
        p.put(-99999985, Void.class);
        p.put(0, reason);
        invoker.apply(p);
    }
}
