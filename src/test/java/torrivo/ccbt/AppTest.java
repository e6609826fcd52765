package torrivo.ccbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import torrivo.ccbt.preference.Preferences;
import torrivo.ccbt.stubs.CourseApiServer;

/** Starts the server stand-in and points Constants.HOST at it before the app's classes read it. */
public abstract class AppTest {
    protected static final CourseApiServer server = startServer();
    protected final Application app = RuntimeEnvironment.getApplication();

    private static CourseApiServer startServer() {
        try {
            CourseApiServer server = new CourseApiServer(0);
            System.setProperty("ccbt.host", "http://127.0.0.1:" + server.port() + "/ccbt");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Preferences is a singleton: give each test's application its own. */
    @Before
    public void newPreferences() throws Exception {
        Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until value gives something other than null or false. */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
