/*
 * Public union of the two package-private interfaces; it redeclares both methods so modules
 * outside this package can set options and register components through one type.
 */
package app.glidemodule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

public interface GlideComponentsModule extends GlideOptions, ComponentRegistrar{
    @Override
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
    @Override
    void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);
}
