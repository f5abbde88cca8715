package app.model;

/**
 * An icon and a title in a thumbnail strip. id is what a tap reports, so it need not match the
 * position.
 */
public class HomeMenuItem {
    public int iconRes;
    public String title;
    public int id;

    public HomeMenuItem(int iconRes, String title, int id) {
        this.iconRes = iconRes;
        this.title = title;
        this.id = id;
    }
}
