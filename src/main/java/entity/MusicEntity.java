package entity;

/**
 * One track offered to the lyrics server, keyed by name, artist and duration. status is 0 until
 * the track list has been sent, then 1.
 */
public class MusicEntity {
    public int id;
    public String name;
    public String artist;
    public int duration;
    public int status;

    public MusicEntity(int id, String name, String artist, int duration, int status) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.duration = duration;
        this.status = status;
    }
}
