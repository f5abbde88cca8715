package app.core;

import android.content.Context;

import app.dispatch.Dispatcher;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the main-thread dispatcher and a context.
 */
public final class AppContextHolder
{
    private final Dispatcher mainThread;
    private final Context context;

    /**
     * Both arguments go through Intrinsics.checkNotNullParameter with their parameter names before they are stored.
     */
    public AppContextHolder(Dispatcher mainThread, Context context)
    {
        Intrinsics.checkNotNullParameter(mainThread, "mainThread");
        Intrinsics.checkNotNullParameter(context, "context");
        this.mainThread = mainThread;
        this.context = context;
    }
}
