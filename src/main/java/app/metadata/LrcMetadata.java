package app.metadata;

/**
 * The title and artist tags of an LRC file.
 */
public final class LrcMetadata {
    private final String title;
    private final String artist;

    public LrcMetadata(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }
}
