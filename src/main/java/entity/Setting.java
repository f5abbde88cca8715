package entity;

/**
 * One row of the settings table: a value stored under a key. Inserting a row with an id that
 * exists replaces it.
 */
public class Setting {
    public int id;
    public String key;
    public String value;

    public Setting(int id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }
}
