package app.io;

import java.io.Closeable;

/**
 * Helpers for resource management.
 */
public abstract class CloseableUtils {
    /**
     * A null closeable does nothing. Without a cause, close errors propagate. With a cause, a
     * close failure goes to addSuppressed with the cause and is not thrown here.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeError) {
                        kotlin.ExceptionsKt.addSuppressed(cause, closeError);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions leave without a throws clause. The return
        // type only satisfies callers and never returns.
        throw (T) thrown;
    }
}
