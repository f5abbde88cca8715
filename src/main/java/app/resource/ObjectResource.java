package app.resource;

import app.cache.v_2;

import z1.k_2;

/**
 * Wraps one fixed object that get returns.
 */
public abstract class ObjectResource implements v_2 {
    protected final Object data;

    public ObjectResource(Object data) {
        this.data = k_2.d(data);
    }

    @Override
    public void a() {
    }

    @Override
    public final int c() {
        return 1;
    }

    @Override
    public Class e() {
        return this.data.getClass();
    }

    @Override
    public final Object get() {
        return this.data;
    }
}
