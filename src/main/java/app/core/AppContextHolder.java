package app.core;

import android.content.Context;

import app.dispatch.Dispatcher;

import z8.k_2;

/**
 * Holds the main-thread dispatcher and a context.
 */
public final class AppContextHolder
{
    private final Dispatcher mainThread;
    private final Context context;

    /**
     * Both arguments go through k_2.f with their parameter names before they are stored.
     */
    public AppContextHolder(Dispatcher mainThread, Context context)
    {
        k_2.f(mainThread, "mainThread");
        k_2.f(context, "context");
        this.mainThread = mainThread;
        this.context = context;
    }
}
