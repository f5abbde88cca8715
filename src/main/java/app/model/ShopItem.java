package app.model;

import app.theme.ThemeStyle;

/**
 * One theme of the theme picker: ThemeCatalog builds them, TemplateAdapter shows them and
 * VisualizerThemeSelector opens, unlocks or sells them.
 */
public class ShopItem {
    public String title;
    /**
     * The cover drawable shown in the list and in the unlock dialog.
     */
    public int imageRes;
    /**
     * The editor's theme key, passed as the "typedg" extra.
     */
    public String type;
    /**
     * 1 square, 2 landscape 16:9, 3 portrait 16:9 (story), 4 5:4, 5 several sizes to choose from.
     */
    public int aspectRatio;
    /**
     * 0 opens the version 1 editor (VisualizerVer1), 2 the version 2 editor (MainVisualizer).
     */
    public int verType;
    /**
     * 1 has MainVisualizer decode the song itself, which needs a stereo mp3; 0 plays it with
     * MediaPlayer.
     */
    public int encodeType;
    /**
     * The colours of a version 1 theme, passed to VisualizerVer1 as the "obj" extra.
     */
    public ThemeStyle objectId;
    private String previewUrl;

    public int level;
    /**
     * 1 to 4 put the theme under one filter of the picker; 5 under those whose showInCategory
     * flag is set.
     */
    public int category;
    public boolean showInCategory1;
    public boolean showInCategory2;
    public boolean showInCategory3;
    public boolean showInCategory4;
    /**
     * The catalog's marks (ThemeCatalog): free, a rewarded ad unlocks the theme for free;
     * available, the store sells it under the product id themeKey. applyCatalogFlags carries them
     * into the gates below.
     */
    public boolean free;
    public boolean available;
    public String themeKey;

    // the unlock gates of the picker
    public boolean premium;
    public boolean rewardAdRequired;
    public boolean freeWithTag;
    /**
     * Set by TemplateAdapter once the store reports the theme bought: the picker then opens it
     * without the unlock dialog.
     */
    public boolean hidden;
    /**
     * The product id of a premium theme in the store.
     */
    public String sku;

    // the sizes offered when aspectRatio is 5
    public boolean showFiveFour;
    public boolean showStory;
    public boolean showSquare;
    public boolean showHd;

    /**
     * A theme of the version 2 editor.
     */
    public ShopItem(String title, int imageRes, String type, int aspectRatio) {
        this.title = title;
        this.imageRes = imageRes;
        this.type = type;
        this.aspectRatio = aspectRatio;
        this.verType = 2;
    }

    public ShopItem(String title, int imageRes, String type, int aspectRatio, int encodeType) {
        this(title, imageRes, type, aspectRatio);
        this.encodeType = encodeType;
    }

    /**
     * A theme of the version 1 editor, which makes square videos only.
     */
    public ShopItem(String title, int imageRes, ThemeStyle style, String type) {
        this.title = title;
        this.imageRes = imageRes;
        this.objectId = style;
        this.type = type;
        this.aspectRatio = 1;
        this.verType = 0;
    }

    /**
     * The picker reads the catalog's marks under the names of its gates: a theme the store sells
     * is premium (sold under themeKey), and a free one can be unlocked by a rewarded ad instead;
     * a theme with neither mark opens directly.
     */
    public void applyCatalogFlags() {
        premium = available;
        rewardAdRequired = free;
        sku = themeKey;
    }

    /**
     * The online preview video of the theme, or null.
     */
    public String getLink() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
