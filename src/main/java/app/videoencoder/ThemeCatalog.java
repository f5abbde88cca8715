/*
 * Builds an in-memory list of visualizer theme entries and filters it by category for callers.
 * buildThemes creates new ShopItem objects on every call. It sets each entry's level, category,
 * gating flags, keys and preview links, runs applyCatalogFlags on each, shows a toast with the
 * count and returns the list. filterThemes calls buildThemes itself, so every filtered request
 * rebuilds the whole list and shows that toast again. The locked field is the only shared state,
 * and gated reads it for every free and available flag it decides.
 */
package app.videoencoder;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import java.util.ArrayList;

import app.model.ShopItem;
import app.theme.ThemeStyle;

/**
 * Catalog of visualizer themes.
 */
public final class ThemeCatalog {

    /**
     * When true, every flag routed through gated comes out false whatever value the catalog asks
     * for. It starts false, which lets each requested value through unchanged.
     */
    private boolean locked;

    /** Returns false while locked, otherwise the given value. */
    private boolean gated(boolean freeForAll) {
        // Example: gated(true) gives true while unlocked and false while locked, and gated(false)
        // is false either way. Locking can only clear flags, never set them.
        return locked ? false : freeForAll;
    }

    /**
     * Returns the themes of the given category; 55 returns all of them.
     * Themes of category 5 are shared and show up in a category only when their matching flag is set.
     */
    public ArrayList<ShopItem> filterThemes(Context context, int type) {
        // Starts empty, so a type that matches nothing returns an empty list rather than null.
        ArrayList<ShopItem> filtered = new ArrayList<>();
        VisualUtils.logInt(type);
        // The 55 branch replaces the empty list with the whole built list. Callers get every entry
        // in build order, including shared entries and entries whose category is never set in
        // buildThemes.
        if (type == 55) {
            filtered = buildThemes(context);
        } else {
            // Each filter call builds a new list, and logInt is called again for every entry with
            // the same type value as the first call above.
            for (ShopItem si : buildThemes(context)) {
                VisualUtils.logInt(type);
                // First pass: an entry of another category is dropped unless it is shared
                // (category 5), because shared entries still need the flag check below.
                if (si.category != type && si.category != 5) {
                    continue;
                }
                // The shared branches are tested before the plain one, and a shared entry joins
                // only when the flag for the requested type is set. Example: for type 2, the entry
                // with key DiskWIthBackBeat has showInCategory2 set true and is added, while the
                // tryTheme entry has it set false. The flags are read as they stand after
                // applyCatalogFlags has run inside buildThemes.
                if (si.category == 5 && si.showInCategory2 && type == 2) {
                    filtered.add(si);
                } else if (si.category == 5 && si.showInCategory3 && type == 3) {
                    filtered.add(si);
                } else if (si.category == 5 && si.showInCategory1 && type == 1) {
                    filtered.add(si);
                } else if (si.category == 5 && si.showInCategory4 && type == 4) {
                    filtered.add(si);
                } else if (si.category != 5) {
                    filtered.add(si);
                }
            }
        }
        // The result keeps buildThemes order, since entries are appended while iterating that
        // list.
        return filtered;
    }

    /**
     * Every call constructs new ShopItem objects, so changes a caller makes to returned items do
     * not carry over to the next call. Because it shows a Toast, call it from a thread with a
     * Looper, normally the main thread, and pass a Context that can resolve the string resources.
     */
    public ArrayList<ShopItem> buildThemes(Context cx) {
        // builds and returns the complete list of themes
        ArrayList<ShopItem> themeArray = new ArrayList<>();
        // Prefix for preview links: each preview is this prefix plus a slug plus .mp4. For
        // example, the slug ghoghnoos gives a link ending in ghoghnoos.mp4.
        String url = "http://dl2.visualizer.example/apps/visualizer/themepreview/";
        // Entries named through cx.getString take their label from the context's string resources,
        // while most other entries use literal names.
        ShopItem item_township = new ShopItem(cx.getString(2131951959), 2131231275, "pod_simple_two", 1);
        item_township.level = 1;
        item_township.category = 2;
        // Requests false, so free stays false whether or not the catalog is locked.
        item_township.free = gated(false);
        themeArray.add(item_township);

        ShopItem item = new ShopItem("تم ققنوس", 2131231246, "BottomGradientColorWithCircleVisualizer", 1);
        item.level = 1;
        item.showInCategory4 = false;
        item.themeKey = "BottomGradientColorWithCircleVisualizer";
        item.available = gated(true);
        item.free = gated(false);
        item.setPreviewUrl(url + "ghoghnoos" + ".mp4");
        // Category 5 marks a shared entry. Since showInCategory4 is false here, filterThemes
        // leaves it out of type 4 requests unless applyCatalogFlags changes that flag.
        item.category = 5;
        item.free = gated(false);
        themeArray.add(item);

        ShopItem item1 = new ShopItem("تم کارما(مناسب یوتوب)", 2131231255, "DiskWIthBackBeat", 2);
        item1.level = 1;
        item1.category = 5;
        item1.free = gated(true);
        item1.available = gated(true);
        // The four showInCategory flags decide which typed requests include this shared entry:
        // types 2 and 3, not 1 or 4.
        item1.showInCategory2 = true;
        item1.showInCategory1 = false;
        item1.showInCategory3 = true;
        item1.showInCategory4 = false;
        item1.themeKey = "DiskWIthBackBeat";
        item1.setPreviewUrl(url + "disk-with-back-beat" + ".mp4");
        themeArray.add(item1);

        ShopItem tape = new ShopItem("تم نوار کست", 2131231280, "TapeCassette", 2);
        tape.level = 1;
        tape.category = 5;
        tape.free = gated(true);
        tape.available = gated(true);
        tape.showInCategory2 = true;
        tape.showInCategory1 = false;
        tape.showInCategory3 = true;
        tape.showInCategory4 = false;
        tape.themeKey = "TapeCassette";
        tape.setPreviewUrl(url + "tape-cassette" + ".mp4");
        themeArray.add(tape);

        ShopItem it1 = new ShopItem("تم ایفون", 2131231254, "IphonePlayerWithoutVisualizer", 2);
        it1.level = 1;
        // Category 3 is not shared, so filterThemes never reads the showInCategory flags set below
        // for this entry. Only a type 3 or type 55 request returns it.
        it1.category = 3;
        it1.free = gated(true);
        it1.available = gated(true);
        it1.showInCategory2 = true;
        it1.showInCategory1 = false;
        it1.showInCategory3 = true;
        it1.showInCategory4 = false;
        it1.themeKey = "IphonePlayerWithoutVisualizer";
        it1.setPreviewUrl(url + "iphone-player" + ".mp4");
        themeArray.add(it1);


        ShopItem it2 = new ShopItem("تم سان ", 2131231235, "BottomLyricsBeat", 2);
        it2.level = 1;
        it2.category = 5;
        it2.free = gated(false);
        it2.available = gated(true);
        it2.showInCategory2 = true;
        it2.showInCategory1 = false;
        it2.showInCategory3 = true;
        it2.showInCategory4 = false;
        it2.themeKey = "BottomLyricsBeat";
        it2.setPreviewUrl(url + "bottom-lyrics-beat" + ".mp4");
        themeArray.add(it2);


        ShopItem it3 = new ShopItem("دارک پلیر", 2131231247, "halfScreenCoverWithRoundCorner", 2);
        it3.level = 1;
        // A plain category 2 entry with no showInCategory flags set; filterThemes includes it for
        // type 2 by category alone.
        it3.category = 2;
        it3.free = gated(true);
        it3.available = gated(true);
        it3.themeKey = "halfScreenCoverWithRoundCorner";
        it3.setPreviewUrl(url + "half-screen-cover-with-round-corner" + ".mp4");
        themeArray.add(it3);


        ShopItem item_armony = new ShopItem("هارمونی", 2131231284, "TtlRed", 2);
        item_armony.level = 1;
        item_armony.category = 5;
        // Set directly rather than through gated. Locking can only turn flags off, so the result
        // would be false in both cases.
        item_armony.free = false;
        item_armony.showInCategory2 = true;
        // Only showInCategory2 and showInCategory4 are set for this shared entry. Types 1 and 3
        // depend on ShopItem's defaults and applyCatalogFlags.
        item_armony.showInCategory4 = false;
        item_armony.available = gated(true);
        item_armony.themeKey = "TtlRed";
        item_armony.setPreviewUrl(url + "ttl-red" + ".mp4");
        themeArray.add(item_armony);


        //theme Energy
        ShopItem item_energy = new ShopItem("تم انرژی", 2131231242, "TwoVisualizerInCircleEnergy", 2);
        item_energy.level = 1;
        item_energy.category = 5;
        // Requests not free while still asking for available, a pattern many shared entries below
        // repeat.
        item_energy.free = gated(false);
        item_energy.showInCategory4 = false;
        item_energy.available = gated(true);
        item_energy.themeKey = "TwoVisualizerInCircleEnergy";
        item_energy.setPreviewUrl(url + "energy" + ".mp4");
        themeArray.add(item_energy);

        //theme levi
        ShopItem item_levi = new ShopItem("Levi", 2131231256, "RoundSquareWithHalfColoredLevi", 2);
        item_levi.level = 1;
        item_levi.category = 5;
        item_levi.free = gated(false);
        item_levi.showInCategory2 = true;
        item_levi.showInCategory4 = false;
        item_levi.available = gated(true);
        item_levi.themeKey = "RoundSquareWithHalfColoredLevi";
        item_levi.setPreviewUrl(url + "levi" + ".mp4");
        themeArray.add(item_levi);

        //theme viniyl
        ShopItem item_viniyl = new ShopItem("Vinyl", 2131231286, "VinylDiskOldWithCoverAndLinear", 1);
        item_viniyl.level = 1;
        // Category 1 entries are returned by type 1 and type 55 requests only.
        item_viniyl.category = 1;
        item_viniyl.free = gated(false);
        item_viniyl.available = gated(true);
        item_viniyl.themeKey = "VinylDiskOldWithCoverAndLinear";
        item_viniyl.setPreviewUrl(url + "vinyl" + ".mp4");
        themeArray.add(item_viniyl);

        //theme BottomLyrics
        ShopItem item_bottomLyrics = new ShopItem("BottomLyrics", 2131231234, "BottomLyrics", 3);
        item_bottomLyrics.level = 1;
        item_bottomLyrics.category = 3;
        item_bottomLyrics.available = gated(true);
        item_bottomLyrics.free = gated(true);
        item_bottomLyrics.themeKey = "BottomLyrics";
        item_bottomLyrics.setPreviewUrl(url + "bottom-lyrics" + ".mp4");
        themeArray.add(item_bottomLyrics);

        // theme frame
        ShopItem item_frame = new ShopItem("فریم", 2131231244, "FrameWith3dVisualizer", 2);
        item_frame.level = 1;
        item_frame.category = 1;
        item_frame.free = gated(true);
        item_frame.available = gated(true);
        item_frame.themeKey = "FrameWith3dVisualizer";
        item_frame.setPreviewUrl(url + "frame-with3d-visualizer" + ".mp4");
        themeArray.add(item_frame);

        // Added with only the constructor's values. Level, category, free and available are
        // whatever ShopItem and applyCatalogFlags leave them as.
        themeArray.add(new ShopItem(cx.getString(2131951957), 2131231268, "pinkBoard", 1));

        //theme Try
        ShopItem item_try = new ShopItem("تم تلاش", 2131231283, "Try", 2);
        item_try.level = 1;
        item_try.category = 5;
        // showInCategory2 false keeps this shared entry out of type 2 requests.
        item_try.showInCategory2 = false;
        item_try.free = gated(false);
        item_try.available = gated(true);
        item_try.themeKey = "tryTheme";
        item_try.setPreviewUrl(url + "try-theme" + ".mp4");
        themeArray.add(item_try);


        ShopItem item_Freedom = new ShopItem("Freedom", 2131231245, "FreedomTheme", 2);
        item_Freedom.level = 1;
        item_Freedom.category = 5;
        item_Freedom.free = gated(false);
        item_Freedom.available = gated(true);
        item_Freedom.themeKey = "FreedomTheme";
        item_Freedom.setPreviewUrl(url + "freedom-theme" + ".mp4");
        themeArray.add(item_Freedom);

        themeArray.add(new ShopItem(cx.getString(2131951619), 2131231262, "MainBoard", 1));
        // Category 4 is reached only by type 4 and type 55 requests. In this method, only this
        // entry and the liteRipple entry are given category 4 directly.
        ShopItem item_township2 = new ShopItem(cx.getString(2131951686), 2131231237, "story_circle_two", 3);
        item_township2.category = 4;
        item_township2.free = gated(true);
        item_township2.available = gated(true);
        item_township2.themeKey = "story_circle_two";
        item_township2.level = 1;
        themeArray.add(item_township2);

        //newTheme3d
        ShopItem item_3dTheme = new ShopItem("3d one", 2131231266, "newTheme3d", 3);
        item_3dTheme.free = gated(true);
        item_3dTheme.available = gated(true);
        item_3dTheme.themeKey = "newTheme3d";
        item_3dTheme.level = 1;
        themeArray.add(item_3dTheme);

        ShopItem theriver = new ShopItem("یاد", 2131231287, "yad", 1);
        theriver.free = gated(true);
        theriver.available = gated(true);
        theriver.themeKey = "yad";
        theriver.level = 1;
        themeArray.add(theriver);

        themeArray.add(new ShopItem(cx.getString(2131952010), 2131231269, "pod_cast_half_circle", 1));
        ShopItem item_radioJavan = new ShopItem("تم مشابه رادیوجوان", 2131231210, "RadioJavanTheme", 2);
        item_radioJavan.level = 1;
        item_radioJavan.category = 5;
        item_radioJavan.free = gated(false);
        // Like the tryTheme entry, this shared entry sets showInCategory2 false, so type 2
        // requests skip it.
        item_radioJavan.showInCategory2 = false;
        item_radioJavan.available = gated(true);
        item_radioJavan.themeKey = "RadioJavanTheme";
        item_radioJavan.setPreviewUrl(url + "radio-javan-theme" + ".mp4");
        themeArray.add(item_radioJavan);

        themeArray.add(new ShopItem(cx.getString(2131951813), 2131231253, "instaBoard", 1));
        // Uses the five-argument constructor, as do the entries keyed HorizontalLinePod and
        // CircleSmoothOneSide.
        themeArray.add(new ShopItem(cx.getString(2131952000), 2131231285, "twolineHope", 1, 1));

        ShopItem item_newlight = new ShopItem("نیولایت", 2131231265, "SquarePicWithLineAndBase", 1);
        item_newlight.level = 1;
        item_newlight.category = 2;
        item_newlight.free = gated(true);
        item_newlight.available = gated(true);
        item_newlight.themeKey = "SquarePicWithLineAndBase";
        item_newlight.setPreviewUrl(url + "new-light" + ".mp4");

        themeArray.add(item_newlight);

        ShopItem item_linPod = new ShopItem("لاین پاد", 2131231251, "HorizontalLinePod", 1, 1);
        item_linPod.free = gated(true);
        item_linPod.themeKey = "HorizontalLinePod";
        item_linPod.available = gated(true);
        item_linPod.setPreviewUrl(url + "line-pod" + ".mp4");
        themeArray.add(item_linPod);

        //theme:squarePic
        ShopItem item_hope = new ShopItem("Hope", 2131231248, "SquarePicWithLineAndCurveBase", 1);
        item_hope.level = 1;
        item_hope.category = 2;
        item_hope.free = gated(false);
        item_hope.available = gated(true);
        item_hope.themeKey = "SquarePicWithLineAndCurveBase";
        item_hope.setPreviewUrl(url + "hope" + ".mp4");

        themeArray.add(item_hope);

        themeArray.add(new ShopItem(cx.getString(2131951812), 2131231249, "hopeBoard", 1));

        // 916 story theme
        ShopItem item_916Story = new ShopItem(cx.getString(2131951946), 2131231264, "newBoard916story", 3);
        // Only category and level are set, so free and available keep the values ShopItem gives
        // them.
        item_916Story.category = 3;
        item_916Story.level = 1;


        themeArray.add(item_916Story);


        ShopItem item_storyCircle = new ShopItem(cx.getString(2131951966), 2131231277, "storycir", 3);
        item_storyCircle.category = 3;
        item_storyCircle.level = 1;

        themeArray.add(item_storyCircle);

        ShopItem item_horizontalTheme = new ShopItem("تم موفقیت", 2131231250, "horizontalTheme", 1);
        item_horizontalTheme.level = 1;
        item_horizontalTheme.category = 1;
        item_horizontalTheme.free = gated(false);
        item_horizontalTheme.available = gated(true);
        item_horizontalTheme.themeKey = "HorizontalTheme";
        item_horizontalTheme.setPreviewUrl(url + "horizontal-theme" + ".mp4");
        themeArray.add(item_horizontalTheme);

        ShopItem it5 = new ShopItem("Feinor", 2131231243, "Feinor", 1);
        it5.level = 1;
        it5.category = 1;
        it5.free = gated(false);
        it5.available = gated(true);
        it5.themeKey = "Feinor";
        it5.setPreviewUrl(url + "feinor" + ".mp4");
        themeArray.add(it5);

        ShopItem it_topToDown = new ShopItem(cx.getString(2131951801), 2131231281, "topToDown", 1);
        it_topToDown.level = 1;
        // Only level is set beyond the constructor, so its category comes from ShopItem's default
        // or applyCatalogFlags.
        themeArray.add(it_topToDown);

        ShopItem it_liteplayer = new ShopItem("لایت پلیر", 2131231282, "toptoDown_litePlayer", 1);
        it_liteplayer.level = 1;
        it_liteplayer.available = gated(true);
        it_liteplayer.themeKey = "toptoDown_litePlayer";
        themeArray.add(it_liteplayer);

        ShopItem it_literound = new ShopItem("لایت گرد", 2131231261, "liteRound", 2);
        it_literound.level = 1;
        // Requests available but leaves free untouched, unlike most entries above.
        it_literound.category = 2;
        it_literound.available = gated(true);
        it_literound.themeKey = "liteRound";
        it_literound.setPreviewUrl(url + "lite-round" + ".mp4");
        themeArray.add(it_literound);

        ShopItem item_liteRipple = new ShopItem("پادکست ریپل", 2131231274, "liteRipple", 1);
        item_liteRipple.level = 1;
        item_liteRipple.category = 4;
        item_liteRipple.available = gated(true);
        item_liteRipple.themeKey = "liteRipple";
        item_liteRipple.setPreviewUrl(url + "lite-ripple" + ".mp4");
        themeArray.add(item_liteRipple);


        ShopItem it_instaPlayer = new ShopItem("لایت insta", 2131231252, "instaPlayer", 1);
        it_instaPlayer.level = 1;
        it_instaPlayer.category = 2;
        it_instaPlayer.available = gated(true);
        it_instaPlayer.themeKey = "instaPlayer";
        it_instaPlayer.setPreviewUrl(url + "insta-player" + ".mp4");
        themeArray.add(it_instaPlayer);


        // The five-argument constructor is used with no explicit level or category, so those come
        // from the constructor and applyCatalogFlags.
        ShopItem theme_cirleSomothOneSide = new ShopItem("تم dream", 2131231239, "CircleSmoothOneSide", 1, 1);
        theme_cirleSomothOneSide.free = gated(false);
        theme_cirleSomothOneSide.themeKey = "circleSmoothOneSide";
        theme_cirleSomothOneSide.available = gated(true);
        theme_cirleSomothOneSide.setPreviewUrl(url + "circle-smooth-one-side" + ".mp4");

        themeArray.add(theme_cirleSomothOneSide);

        ShopItem item_ProgressCircle = new ShopItem("پراگرس", 2131231238, "circle_progress_circle", 1);
        item_ProgressCircle.level = 1;
        themeArray.add(item_ProgressCircle);

        ShopItem item_PhoneStory169 = new ShopItem(cx.getString(2131951955), 2131231267, "phone_story169", 1);
        item_PhoneStory169.level = 1;
        item_PhoneStory169.category = 3;
        item_PhoneStory169.free = gated(true);
        item_PhoneStory169.available = gated(true);
        item_PhoneStory169.themeKey = "phone_story169";
        themeArray.add(item_PhoneStory169);

        ShopItem item_SimpleOne = new ShopItem(cx.getString(2131951960), 2131231271, "pod_simple_one", 1);
        item_SimpleOne.level = 1;
        item_SimpleOne.free = gated(true);
        item_SimpleOne.available = gated(true);
        item_SimpleOne.themeKey = "pod_simple_one";
        themeArray.add(item_SimpleOne);
        ShopItem item_hopeBoard169 = new ShopItem(cx.getString(2131951838), 2131231258, "hopeBoard169", 2);
        // Category is set without a level, so level keeps whatever value ShopItem assigns.
        item_hopeBoard169.category = 2;
        item_hopeBoard169.free = gated(false);
        themeArray.add(item_hopeBoard169);

        ShopItem item_podCast169 = new ShopItem("پادکست حرفه ای سون", 2131231270, "podcastOne_169_story", 2);
        item_podCast169.level = 1;
        item_podCast169.category = 3;
        item_podCast169.available = gated(true);
        item_podCast169.free = gated(false);
        item_podCast169.themeKey = "podcastOne_169_story";
        themeArray.add(item_podCast169);

        ShopItem item_man = new ShopItem("man", 2131231263, "man", 2);
        item_man.category = 2;
        item_man.level = 1;
        item_man.free = gated(false);
        item_man.available = gated(true);
        item_man.themeKey = "man";
        themeArray.add(item_man);

        ShopItem item_simpleBoard = new ShopItem("ساده", 2131231276, "simple_board", 1);
        item_simpleBoard.category = 1;
        item_simpleBoard.level = 1;
        item_simpleBoard.free = gated(true);
        item_simpleBoard.available = gated(true);
        item_simpleBoard.themeKey = "simple_board";
        themeArray.add(item_simpleBoard);

        // A category 3 entry that is requested free and available, so a type 3 request includes it
        // while unlocked.
        ShopItem item_CallScreen = new ShopItem(cx.getString(2131951967), 2131231236, "call_screen_one", 3);
        item_CallScreen.category = 3;
        item_CallScreen.free = gated(true);
        item_CallScreen.available = gated(true);
        item_CallScreen.themeKey = "call_screen_one";
        item_CallScreen.level = 1;
        themeArray.add(item_CallScreen);

        ShopItem item_hopeBoard916Story = new ShopItem(cx.getString(2131951839), 2131231278, "hopeBoard916Story", 3);
        item_hopeBoard916Story.category = 3;
        // Added with only its category changed from the constructor's values.
        themeArray.add(item_hopeBoard916Story);
        // Entries from here on use the ThemeStyle-based constructor. Each style starts from
        // ThemeStyle's defaults, and only the fields assigned afterwards are overridden.
        ThemeStyle style = new ThemeStyle(cx);
        style.color = Color.WHITE;
        style.ecolor = Color.RED;
        style.scolor = Color.parseColor("#8d6e63");
        style.titleColor = Color.WHITE;
        // Color.parseColor reads eight-digit strings with alpha first, so this background is
        // partly transparent. The six-digit strings above are opaque.
        style.backgroundColor = Color.parseColor("#B1000000");
        style.circleColor = Color.BLACK;
        themeArray.add(new ShopItem("تاریک", 2131231241, style, "redview"));

        // No fields are overridden, so this entry keeps every ThemeStyle default.
        ThemeStyle style_white = new ThemeStyle(cx);
        themeArray.add(new ShopItem("سفید", 2131231272, style_white, "redview"));

        ThemeStyle style3 = new ThemeStyle(cx);
        style3.backgroundColor = Color.parseColor("#e84b4b");
        // TRANSPARENT hides the circle color entirely, leaving the background and wave colors
        // visible.
        style3.circleColor = Color.TRANSPARENT;
        style3.waveColor = Color.parseColor("#B25a0000");
        themeArray.add(new ShopItem("قرمز لاین", 2131231273, style3, "redview_line"));

        ThemeStyle style4 = new ThemeStyle(cx);
        // The same wave and scolor values are repeated in the next two styles, but each style is a
        // separate object, so changing one does not affect the others.
        style4.waveColor = Color.parseColor("#6019195c");
        style4.scolor = Color.parseColor("#682121");
        themeArray.add(new ShopItem("سفید کراس", 2131231240, style4, "redview_cross"));


        ThemeStyle style5 = new ThemeStyle(cx);
        style5.waveColor = Color.parseColor("#6019195c");
        style5.scolor = Color.parseColor("#682121");
        themeArray.add(new ShopItem("خطی", 2131231260, style5, "line_soft"));

        ThemeStyle style6 = new ThemeStyle(cx);
        style6.waveColor = Color.parseColor("#6019195c");
        style6.scolor = Color.parseColor("#682121");
        style6.titleColor = Color.parseColor("#FF1D1818");
        themeArray.add(new ShopItem("لاین موج", 2131231259, style6, "line_tape"));

        ThemeStyle styletape = new ThemeStyle(cx);
        styletape.backgroundColor = Color.parseColor("#B1000000");
        themeArray.add(new ShopItem("نوار موج", 2131231279, style, "tape_main"));


        // Passes the same ThemeStyle instance as the redview entry built with style, so a later
        // change to that object's fields shows in every entry holding it.
        themeArray.add(new ShopItem("خط موج", 2131231257, style, "lineWave_circle"));

        // Runs only after every entry is added, so applyCatalogFlags sees the values set above.
        // filterThemes reads the flags only after this pass.
        for (ShopItem theme : themeArray) {
            theme.applyCatalogFlags();
        }
        // The toast reports the final entry count on every call, including each call made from
        // filterThemes.
        Toast.makeText(cx, "تعداد تم ها " + themeArray.size(), Toast.LENGTH_SHORT).show();
        return themeArray;
    }

}
