package app.model;

/**
 * One audio file of the song list, read from MediaStore or from a storage scan. duration is in
 * milliseconds; added_time is only compared with the other songs of the same list.
 */
public class MusicFile {
    public String musicName;
    public String musicAddress;
    public String musicArtist;
    public String displayName;
    public String album;
    public String composer;
    // Nothing reads the genre from the files yet, so it stays empty.
    public String genre = "";
    public int duration;
    public long added_time;
    public boolean metadataLoaded;

    public MusicFile(String musicName, String musicAddress, String musicArtist, String displayName, String album, String composer) {
        this.musicName = musicName;
        this.musicAddress = musicAddress;
        this.musicArtist = musicArtist;
        this.displayName = displayName;
        this.album = album;
        // MediaStore has no composer for an untagged file; the search reads it as text.
        this.composer = composer == null ? "" : composer;
    }
}
