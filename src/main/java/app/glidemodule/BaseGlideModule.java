/*
 * Base for Glide modules with defaults: manifest parsing reported as enabled, and applyOptions
 * leaving the GlideBuilder unchanged.
 */
package app.glidemodule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

public abstract class BaseGlideModule extends LibraryModule implements GlideOptions {
    public boolean isManifestParsingEnabled() {
        return true;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

    }
}
