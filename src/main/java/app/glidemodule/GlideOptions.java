/*
 * Package-private contract for adjusting a GlideBuilder's settings before Glide is built.
 */
package app.glidemodule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

interface GlideOptions {
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
}
