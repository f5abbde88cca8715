package logging;

import android.util.Log;

/**
 * The app's own logger: one instance, writing each message to the Android log.
 */
public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public void log(String message) {
        Log.d("Logger", message);
    }
}
