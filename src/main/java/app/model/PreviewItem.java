package app.model;

/**
 * A named choice shown as a preview picture from the drawables.
 */
public final class PreviewItem {
    private final String name;
    private final int resourceId;

    public PreviewItem(String name, int resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String name() {
        return name;
    }

    public int resourceId() {
        return resourceId;
    }
}
