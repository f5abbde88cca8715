package app.model;

/**
 * A PNG sticker the user can put on the board, stored as a file at path.
 */
public class StickerItem {
    private final int id;
    private final String name;
    private final String path;
    /**
     * true for a sticker just added from the gallery, false for one found in the sticker folder.
     */
    private final boolean isNew;

    public StickerItem(int id, String name, String path, boolean isNew) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
