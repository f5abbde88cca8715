package app.visualizer4;

import android.content.Context;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import app.board.BoardConfig;
import app.effect.GlowEffect;
import app.sticker.StickerItem;
import app.visualizer.shapes.BaseIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;
import app.visualizer2.BaseRenderer;

/**
 * The texts and pictures of a scene. Texts are edited in the text list and shown once refresh
 * copies them into the scene. The Kotlin boards draw their whole scene here: renderers at the
 * back, then the stickers, the indicators and the texts, each in the order added.
 */
public class SceneManager {
    final Context context;
    final ArrayList<TextItem> sceneTexts = new ArrayList<>();
    final ArrayList<TextItem> textList = new ArrayList<>();
    final ArrayList<StickerItem> sceneBitmaps;
    final ArrayList<BaseRenderer> renderers = new ArrayList<>();
    final ArrayList<BaseIndicator> indicators = new ArrayList<>();
    final GlowEffect stickerLayer;
    final RotatableTextOverlay textLayer;

    public SceneManager(Context context) {
        this.context = context;
        stickerLayer = new GlowEffect(context);
        sceneBitmaps = stickerLayer.getBitmaps();
        textLayer = new RotatableTextOverlay(context);
    }

    public void addSticker(StickerItem item) {
        sceneBitmaps.add(item);
    }

    /**
     * Index 0 puts the sticker behind the others.
     */
    public void addSticker(StickerItem item, int index) {
        sceneBitmaps.add(Math.min(index, sceneBitmaps.size()), item);
    }

    /**
     * Puts item in place of the sticker with its tag, or adds it: a board's cover items are
     * built again for each new cover.
     */
    public void replaceSticker(StickerItem item) {
        int index = BoardConfig.indexOfTag(sceneBitmaps, item.getTag());
        if (index < 0) {
            addSticker(item);
        } else {
            sceneBitmaps.set(index, item);
        }
    }

    public void addText(TextItem item) {
        textList.add(item);
        refresh();
    }

    /**
     * Adds item unless a text with its tag is there already, which keeps that one and its edits.
     */
    public void addTextOnce(TextItem item) {
        if (BoardConfig.indexOfTag(textList, item.getTag()) < 0) {
            addText(item);
        }
    }

    /**
     * An indicator or renderer is held once, however often a board hands it on.
     */
    public void addIndicator(BaseIndicator indicator) {
        if (!indicators.contains(indicator)) {
            indicators.add(indicator);
        }
    }

    public void addRenderer(BaseRenderer renderer, int index) {
        if (!renderers.contains(renderer)) {
            renderers.add(Math.min(index, renderers.size()), renderer);
        }
    }

    public void clear() {
        sceneTexts.clear();
        textList.clear();
        sceneBitmaps.clear();
        renderers.clear();
        indicators.clear();
    }

    /**
     * Loads the pictures and sizes again at the current display scale.
     */
    public void prepare() {
        stickerLayer.prepare();
        for (BaseIndicator indicator : indicators) {
            indicator.updateStrokeWidths();
        }
        textLayer.updateTextSize();
    }

    /**
     * time is the frame now; rangeStart the frame the rendered range begins at.
     */
    public void update(int time, int rangeStart) {
        for (BaseRenderer renderer : renderers) {
            renderer.setSize(time, rangeStart);
        }
        stickerLayer.updateTime(time, rangeStart);
        textLayer.setOrigin(time, rangeStart);
    }

    /**
     * Draws every item whose time window is open at the frame update last gave.
     */
    public void draw(Canvas canvas) {
        for (BaseRenderer renderer : renderers) {
            renderer.draw(canvas);
        }
        stickerLayer.draw(canvas);
        for (BaseIndicator indicator : indicators) {
            indicator.draw(canvas);
        }
        for (TextItem item : sceneTexts) {
            textLayer.drawItem(canvas, item);
        }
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
                item.text = text;
            }
        }
    }
}
