/*
 * Robolectric tests of the app pieces. The first test builds a Glide module on BaseGlideModule and
 * applies its options before Glide.init. It then registers a counting File decoder and the
 * ByteBuffer rewinder factory on the live registry, loads a file through Glide and rewinds a
 * buffer. The second test creates a notification channel with NotificationChannelFactory and reads
 * it back from NotificationManager.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.bytes.ByteBufferRewinder;
import app.file.FileDecoder;
import app.glidemodule.BaseGlideModule;
import app.notification.NotificationChannelFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caller's part for the `app` pieces: a Glide module built on them, and a notification channel. */
@RunWith(RobolectricTestRunner.class)
public class GlideExampleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts calls to the module's File decoder. JUnit makes a fresh test instance per test, so
     * the count starts at zero each time.
     */
    private int decoded;

    /** What a game's module looks like: options on the builder, the File decoder and the rewinder. */
    private class GameGlideModule extends BaseGlideModule {
        @Override
        public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
            builder.setLogLevel(Log.DEBUG);
        }

        @Override
        public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
            // prepend puts this decoder ahead of any File-to-File decoder Glide already has, so
            // the load below goes through it.
            registry.prepend(File.class, File.class, new FileDecoder() {
                @Override
                public Resource<File> decode(@NonNull File source, int width, int height, @NonNull Options options) {
                    // Counted before delegating, so the test can tell that the load used this
                    // decoder.
                    decoded++;
                    return super.decode(source, width, height, options);
                }
            });
            registry.register(new ByteBufferRewinder.ByteBufferRewinderFactory());
        }
    }

    @Test
    public void aModuleOnTheAppPiecesLoadsFilesAndRewindsBuffers() throws Exception {
        GameGlideModule module = new GameGlideModule();
        GlideBuilder builder = new GlideBuilder();
        // Options must be set on the builder before Glide.init, which builds Glide from that
        // builder.
        module.applyOptions(app, builder);
        Glide.init(app, builder);
        Glide glide = Glide.get(app);
        // Registration comes after Glide.get because it needs the initialized instance's registry.
        module.registerComponents(app, glide, glide.getRegistry());

        File file = new File(app.getFilesDir(), "cover.bin");
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test.
        assertTrue(file.createNewFile());
        // A future's get() must not run on the main thread.
        File loaded = Executors.newSingleThreadExecutor().submit(
                () -> Glide.with(app).as(File.class).load(file).submit().get(10, TimeUnit.SECONDS))
                .get(20, TimeUnit.SECONDS);
        assertEquals(file, loaded);
        // One load means exactly one call through the counting decoder.
        assertEquals(1, decoded);

        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 2, 3});
        // At position 2 of 3, one byte is left unread. A rewind must bring the position back to 0.
        buffer.position(2);
        // The registry should find this rewinder through the factory registered by the module.
        DataRewinder<ByteBuffer> rewinder = glide.getRegistry().getRewinder(buffer);
        assertTrue(rewinder instanceof ByteBufferRewinder);
        ByteBuffer rewound = rewinder.rewindAndGet();
        // The rewinder hands back the same buffer object, not a new one.
        assertSame(buffer, rewound);
        assertEquals(0, rewound.position());
    }

    @Test
    public void aChannelFromTheFactoryIsRegisteredAndReadBack() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel must be registered with the manager before getNotificationChannel can find
        // it by the id "rewards".
        manager.createNotificationChannel(NotificationChannelFactory.createNotificationChannel(
                "rewards", "奖励", NotificationManager.IMPORTANCE_HIGH));
        NotificationChannel channel = manager.getNotificationChannel("rewards");
        // The name comes back as a CharSequence, so it is compared as a String.
        assertEquals("奖励", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }
}
