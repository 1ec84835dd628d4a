package app.glidemodule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Base for modules that add registry components; registers nothing unless a subclass overrides.
 */
public abstract class LibraryModule implements ComponentRegistrar {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
