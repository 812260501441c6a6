package hu.branerix.android.host;

import android.app.Application;
import android.app.Instrumentation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host keeps an app's data between its runs. Robolectric gives every run fresh folders, so
 * when the "device.data" setting names a folder, the data saved there is put back before the
 * application is created, and save() keeps it there for the next run.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) throws IOException {
        String saved = System.getProperty("device.data");
        if (saved != null) {
            copy(new File(saved, "data").toPath(), new File(app.getApplicationInfo().dataDir).toPath());
            copy(new File(saved, "external").toPath(), app.getExternalFilesDir(null).toPath());
        }
        app.onCreate();
    }

    /** Keeps the app's data in the "device.data" folder. */
    public static void save(Application app) throws IOException {
        String saved = System.getProperty("device.data");
        copy(new File(app.getApplicationInfo().dataDir).toPath(), new File(saved, "data").toPath());
        copy(app.getExternalFilesDir(null).toPath(), new File(saved, "external").toPath());
    }

    private static void copy(Path from, Path to) throws IOException {
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        if (!Files.exists(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
