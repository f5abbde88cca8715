package app.resource;

import android.content.Context;

import e1.l_2;

import app.cache.v_2;

import java.security.MessageDigest;

/**
 * Stateless singleton whose b returns the given resource unchanged for any width and height.
 */
public final class IdentityTransformation implements l_2 {
    private static final l_2 INSTANCE = new IdentityTransformation();

    private IdentityTransformation() {
    }

    public static IdentityTransformation getInstance() {
        // The cast always holds because INSTANCE is built as this class.
        return (IdentityTransformation) INSTANCE;
    }

    @Override
    public void a(MessageDigest messageDigest) {
    }

    @Override
    public v_2 b(Context context, v_2 resource, int width, int height) {
        return resource;
    }
}
