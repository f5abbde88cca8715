package app.visualizer4;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.sticker.StickerItem;
import app.visualizer.text.TextItem;

/**
 * The texts and pictures of a scene. Texts are edited in the text list and shown once refresh
 * copies them into the scene.
 */
public class SceneManager {
    final Context context;
    final ArrayList<TextItem> sceneTexts = new ArrayList<>();
    final ArrayList<TextItem> textList = new ArrayList<>();
    final ArrayList<StickerItem> sceneBitmaps = new ArrayList<>();

    public SceneManager(Context context) {
        this.context = context;
    }

    public ArrayList<TextItem> getSceneTexts() {
        return sceneTexts;
    }

    public List<TextItem> getTextList() {
        return textList;
    }

    public ArrayList<StickerItem> getSceneBitmaps() {
        return sceneBitmaps;
    }

    public void refresh() {
        sceneTexts.clear();
        sceneTexts.addAll(textList);
    }

    /**
     * Sets the text of the scene texts tagged tag.
     */
    public void setLabel(String tag, String text) {
        for (TextItem item : sceneTexts) {
            if (tag.equals(item.getTag())) {
                item.setTag(text);
            }
        }
    }
}
