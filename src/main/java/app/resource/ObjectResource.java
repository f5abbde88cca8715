/*
 * Wraps one object as a Glide Resource that reports size 1, does nothing on recycle and hands back
 * the same object from get.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public abstract class ObjectResource implements Resource {
    protected final Object data;

    public ObjectResource(Object data) {
        // Null input throws here, so get never returns null.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class getResourceClass() {
        // Reports the runtime class of data, not a declared type.
        return this.data.getClass();
    }

    @Override
    public final Object get() {
        return this.data;
    }
}
