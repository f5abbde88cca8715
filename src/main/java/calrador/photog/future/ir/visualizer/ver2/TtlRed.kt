/*
 * Builds and draws an animated music-visualizer scene on BaseBoard: a blurred cover backdrop,
 * tinted cut-out panels, cover art, title, artist and timer text, a line indicator, a bar spectrum
 * and synced lyrics. The Context constructor picks a layout preset from
 * MainVisualizer.aspectRatio. init then sets the canvas size and visibility flags and calls
 * setupScene, which turns the fractional layout fields into pixels and registers the items with
 * textManager. setupScene also installs bitmapCallback, which setRectMainBitmap and setHeldBitmap
 * run to rebuild the cover items, and lyricsSetup, which setupLyrics runs. Screen sizes sit in the
 * companion object and are shared by all instances.
 */
package calrador.photog.future.ir.visualizer.ver2

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import app.animation.AnimationParams
import app.visualizer.BlurredBitmapRenderer
import app.clip.ClipPaths
import app.audio.Dimens
import app.audio.AppPrefs
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import app.visualizer.shapes.LineIndicator
import app.lyrics.LyricsLayer
import app.visualizer.text2.SyncTextBoard
import app.marker.CenterMarker
import app.visualizer.text.RotatableTextOverlay
import app.falling.SnowFlake
import app.animation.AnimationManager
import lyrics.LyricsService
import app.settings.SettingItem
import app.effect.ShadowEffect
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.videoencoder.VisualUtils
import app.visualizer2.BarRenderer2
import java.util.Locale

class TtlRed : BaseBoard {
    var showVisualizer = false
    /**
     * drawExtras reads this flag to decide whether the falling snow board is drawn.
     * applyVisibilityFlags sets it to false, so particles stay hidden unless something sets it
     * again.
     */
    var showParticles = false
    var showBackground = false

    interface LyricsSetupCallback {
        fun onSetup()
    }

    /**
     * Assigned near the end of setupScene and invoked at the start of setupLyrics. Until
     * setupScene has run it is null, and the safe call in setupLyrics then adds no subtitle
     * backdrop.
     */
    var lyricsSetup: LyricsSetupCallback? = null
    /**
     * Loaded from an asset font in setupScene on every call to it.
     */
    var deffont: Typeface? = null

    /**
     * Height-to-width factors used by scaleToRatio. With the defaults 5 and 4, a width of 1080
     * gives a height of 1350. Each applyLayout method overwrites both.
     */
    var hRatio = 5f
    var wRatio = 4f

    /**
     * The bar renderer's listener calls this with a float progress. The value is truncated before
     * it reaches visualizerState, so 3.9 becomes 3. The snow speed is reset from fallSpeed on
     * every call.
     */
    override fun onZoomProgress(f: Float) {
        visualizerState?.setProgress(f.toInt())

        fallingBoard.setSpeed(fallSpeed)
    }


    /**
     * The v-, h-, decrease- and cover fields below are fractions. setupScene multiplies them by
     * screenWidth, scaledHeight or BaseBoard.canvasWidth to get pixel positions and sizes. The
     * values here apply only when no layout preset runs, for example after the AttributeSet
     * constructor.
     */
    var vBitmap_rect_Xpos = 0.09f

    var vBitmap_rect_ypos = 0.17f

    var vBackBoxX = 0.15f
    var vBackBoxY = 0.15f

    var vStrokeCircleX = -0.11f
    var vStrokeCircleY = 0.7f
    var vStrokeCircleRadius = 1.22f

    var vBackBoxShadowY = 0.135f
    var vBackBoxShadowHeight = 0.73f

    var vBackBoxWidth = 0.7f
    var vBackBoxHeight = 0.7f
    var vTopCoverHeight = 0.7f
    var vSliceCover = 1.8f

    var vVisualizerYPos = 0.845f
    // موقعیت افقی ویزولایزر
    var vVisualizerXPos = 0.228f
    var vVisualizerCircleRotation = 570
    // عرض ویزولایزر
    var vVisualizerWidth = 0.625f

    var vSongICon_YPos = 0.6f

    // موقعیت عمودی ناوبری
    var vNavi_YPos = -0.13f
    // موقعیت افقی ناوبری
    var vNavi_XPos = -0.12f
    // زاویه شروع ناوبری
    var vNaviStartAngle = 270
    var vNaviStartMax = 360
    // عرض ناوبری
    var vNavi_width = 1.00f
    // ارتفاع ناوبری
    var vNavi_height = 7.2f


    // موقعیت عمودی نام خواننده
    var vArtistNameYPos = 0.6f

    // موقعیت عمودی تایمر
    var vTimerTxYPos = 0.722f

    // موقعیت عمودی عنوان موزیک
    var vMusicNameYPos = 0.65f

    // موقعیت عمودی RJ Tag
    var vRjBelowTagYPos = 0.668f

    var vRjTextYPos = 0.81f

    var vRjTextXPos = 0.4842f

    // فونت تگ RJ
    var vRjTagFontSize = 14

    // فونت نام موزیک
    var vMusicTitleFontSize = 14

    // فونت نام خواننده
    var vMusicArtistFontSize = 12

    /**
     * Timer text size as a fraction of BaseBoard.canvasWidth. With 1080 px and 0.025 this gives 27
     * px.
     */
    var vTimeSize = 0.025f

    var vBackCoverY = 0.03f
    var vBackCoverX = 0.03f
    var vBackCoverWidth = 0.94f

    /**
     * All four default to zero, so the subtitle backdrop built in lyricsSetup has no width or
     * height unless a layout preset sets them.
     */
    var vBelowSubXPos = 0f
    var vBelowSUbYPos = 0f
    var vBelowSubWidth = 0f
    var vBelowSubHeight = 0f


    /**
     * Passed to BarRenderer2 as its bar count. Each preset lowers it to 90.
     */
    var vVisualizerNumberOfData = 120

    var hRectShapeX = 0.13f
    var hRectShapeY = 0.1f

    var decreaseShapeX = 0.165f
    var decreaseShapeY = 0.095f

    var decreaseShape2Y = 0.095f

    var mainCoverX = 0.475f
    var mainCoverY = 0.58f
    var coverX = 0.415f
    var coverY = 0.1f

    var vLyricsAndMusicAYPos = 0.55f
    var vLyricsAndMusicYPos = 0.5f


    /**
     * Sets ratios that scaleToRatio applies as width * 16 / 9, so a 1080 px width gives a 1920 px
     * scaledHeight. The position fractions below are tuned to that height.
     */
    fun applyLayout16x9() {
        hRatio = 16f
        wRatio = 9f

        vRjTextYPos = 0.98f
        vRjTextXPos = 0.5f
        vTimerTxYPos = 0.59f

        vArtistNameYPos = 0.4f
        vMusicNameYPos = 0.42f

        vRjBelowTagYPos = 0.711f

        vLyricsAndMusicAYPos = 0.505f
        vLyricsAndMusicYPos = 0.485f
        vRjTagFontSize = 6
        vMusicTitleFontSize = 8
        vMusicArtistFontSize = 25
        vTimeSize = 0.035f
        vBitmap_rect_ypos = 0.088f
        vStrokeCircleY = -0.4f
        vStrokeCircleX = 0.74f
        vStrokeCircleRadius = 0.9f
        vBackBoxX = 0.33f
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.34f
        vTopCoverHeight = 0.34f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f

        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f


        vBelowSubXPos = 0.13f
        vBelowSUbYPos = 0.63f
        vBelowSubWidth = 0.74f
        vBelowSubHeight = 0.06f

        hRectShapeX = 0.13f
        hRectShapeY = 0.365f

        decreaseShapeX = 0.1653f
        decreaseShapeY = 0.3631f
        decreaseShape2Y = 0.3631f

        mainCoverX = 0.475f
        mainCoverY = 0.52f
        coverX = 0.415f
        coverY = 0.365f

        vNavi_YPos = 0.49f
        vNavi_XPos = 0.471f
        vNaviStartAngle = 250
        vNaviStartMax = 230
        vNavi_width = 0.388f

        vVisualizerYPos = 0.55f
        vVisualizerXPos = 0.65f
        vVisualizerWidth = 0.2f

        vVisualizerNumberOfData = 90

    }


    /**
     * The square preset makes scaledHeight equal to the width, so a 1080 px width gives 1080. The
     * debug log marks which preset ran.
     */
    fun applyLayout1x1() {
        hRatio = 1f
        wRatio = 1f
        VisualUtils.logDebug("1*1")

        vRjTextYPos = 0.98f
        vRjTextXPos = 0.5f
        vTimerTxYPos = 0.665f

        vArtistNameYPos = 0.37f
        vMusicNameYPos = 0.4f

        vRjBelowTagYPos = 0.711f

        vLyricsAndMusicAYPos = 0.53f
        vLyricsAndMusicYPos = 0.5f
        vRjTagFontSize = 6
        vMusicTitleFontSize = 8
        vMusicArtistFontSize = 25
        vTimeSize = 0.025f
        vBitmap_rect_ypos = 0.088f
        vStrokeCircleY = -0.4f
        vStrokeCircleX = 0.74f
        vStrokeCircleRadius = 0.9f
        vBackBoxX = 0.33f
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.34f
        vTopCoverHeight = 0.34f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f

        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f


        vBelowSubXPos = 0.2f
        vBelowSUbYPos = 0.75f
        vBelowSubWidth = 0.6f
        vBelowSubHeight = 0.06f

        hRectShapeX = 0.13f
        hRectShapeY = 0.27f

        decreaseShapeX = 0.1655f
        decreaseShapeY = 0.267f
        decreaseShape2Y = 0.2672f

        mainCoverX = 0.475f
        mainCoverY = 0.54f
        coverX = 0.415f
        coverY = 0.27f

        vNavi_YPos = 0.5045f
        vNavi_XPos = 0.471f
        vNaviStartAngle = 250
        vNaviStartMax = 230
        vNavi_width = 0.390f

        vVisualizerYPos = 0.6f
        vVisualizerXPos = 0.65f
        vVisualizerWidth = 0.2f

        vVisualizerNumberOfData = 90


    }

    /**
     * With hRatio 9 and wRatio 16, a 1080 px width gives a 607 px scaledHeight (607.5 truncated).
     * The shape and cover fractions here match the class defaults.
     */
    fun applyLayout9x16() {
        hRatio = 9f
        wRatio = 16f

        vRjTextYPos = 0.98f
        vRjTextXPos = 0.5f
        vTimerTxYPos = 0.830f

        vArtistNameYPos = 0.250f
        vMusicNameYPos = 0.315f

        vRjBelowTagYPos = 0.711f

        vLyricsAndMusicAYPos = 0.56f
        vLyricsAndMusicYPos = 0.5f
        vRjTagFontSize = 6
        vMusicTitleFontSize = 8
        vMusicArtistFontSize = 25
        vTimeSize = 0.025f
        vBitmap_rect_ypos = 0.088f
        vStrokeCircleY = -0.4f
        vStrokeCircleX = 0.74f
        vStrokeCircleRadius = 0.9f
        vBackBoxX = 0.33f
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.34f
        vTopCoverHeight = 0.34f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f

        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f


        vBelowSubXPos = 0.2f
        vBelowSUbYPos = 0.92f
        vBelowSubWidth = 0.6f
        vBelowSubHeight = 0.04f

        hRectShapeX = 0.13f
        hRectShapeY = 0.1f

        decreaseShapeX = 0.165f
        decreaseShapeY = 0.095f
        decreaseShape2Y = 0.095f


        mainCoverX = 0.475f
        mainCoverY = 0.58f
        coverX = 0.415f
        coverY = 0.1f

        vNavi_YPos = 0.509f
        vNavi_XPos = 0.471f
        vNaviStartAngle = 250
        vNaviStartMax = 230
        vNavi_width = 0.390f

        vVisualizerYPos = 0.700f
        vVisualizerXPos = 0.65f
        vVisualizerWidth = 0.2f

        vVisualizerNumberOfData = 90

    }

    /**
     * Multiplies x by hRatio / wRatio and drops the fraction toward zero. The result is a
     * whole-number float, so later toInt calls on it lose nothing. For example, 1080 with 16 and 9
     * gives 1920.0.
     */
    fun scaleToRatio(x: Float): Float {
        return ((x * hRatio / wRatio).toInt()).toFloat()
    }

    /**
     * Must run after BaseBoard.canvasWidth is set, because the marker position and several text
     * sizes read it; init keeps this order. The method also creates the objects that onPrepare,
     * drawExtras, buildSettingsItems and the bitmap callback use.
     */
    fun setupScene(time: Long) {
        needsRedraw = true
        analyzerConfig = AnalyzerConfig(3, 4, 0).apply {
            rawOutput = false
        }
        // These go into the companion object, so a second instance running setupScene changes the
        // sizes that every instance draws and resizes with.
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()

        scaledHeight = scaleToRatio(screenWidth)

        VisualUtils.logDebug((scaledHeight / BaseBoard.canvasWidth).toString() + "  nesbat")
        deffont = Typeface.createFromAsset(context.getAssets(), "typefaces/Yolissa Demo.otf")
        scaledHeight = scaleToRatio(screenWidth).toInt().toFloat()
        // The renderer covers the full scaled canvas. onPrepare resizes it to the same
        // dimensions using the current sizeScale.
        shapeManager =
            BlurredBitmapRenderer(
                context,
                0,
                0,
                (screenWidth * MainVisualizer.sizeScale).toInt(),
                (scaledHeight * MainVisualizer.sizeScale).toInt(),
                secondBitmap
            ).apply {
                motionEnabled = true
                centered = false
                blurRadius = 180f
            }

        val time1 = time.toFloat()

        val baseParams = AnimationParams(0f)
        baseParams.setType(0)
        baseParams.startTime = time1
        baseParams.enabled = true

        glowEffect = GlowEffect(context)

        // The manager is kept in visualizerState. onZoomProgress and updateTimer drive it through
        // that field.
        val manager = AnimationManager(1500)
        visualizerState = manager

        val config = manager.config
        config.type = 1
        config.duration = 300
        config.interval = 800


        // The duration is captureInterval divided by 1000; for example, 1500 gives 1.5. The same
        // pattern, with a multiplier, sets every duration below.
        var light_params = AnimationParams(VisualizerVer1.captureInterval / 1000f * 1f)
        light_params.enabled = true
        light_params.setType(0)
        light_params.setStart(time1)
        viewModel = createBitmapItem(
            2131231118,
            -0.5f,
            -(0.4f),
            2f,
            2f, "light", light_params
        )

        // The light item is added with the extra argument 0 and then passed to drawWithFade.
        textManager.addSticker(viewModel, 0)
        drawWithFade(viewModel)


        // Animation type 2 with step 15 and a travel distance of one screen width. The back box
        // below uses these parameters.
        var back_box_event_params =
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 0.1f)
        back_box_event_params.setType(2)
        back_box_event_params.enabled = true
        back_box_event_params.step = 15f
        back_box_event_params.setDistance(screenWidth.toInt())
        back_box_event_params.startTime = time1
        back_box_event_params.enabled = true

        var back_box_flip_params = AnimationParams(VisualizerVer1.captureInterval / 1000f * 2f)
        back_box_flip_params.setType(5)
        back_box_flip_params.enabled = true
        back_box_flip_params.step = 15f
        back_box_flip_params.setDistance(screenWidth.toInt())
        back_box_flip_params.startTime = time1
        back_box_flip_params.enabled = true


        var backBox = createBitmapItemFromBitmap(
            null, vBackBoxX, vBackBoxY, vBackBoxWidth,
            vBackBoxHeight, "backBox",
            back_box_event_params
        )
        var shadowEffig = ShadowEffect(50, 1).apply {
            enabled = true
            color = Color.argb(255, 76, 56, 43)
        }

        backBox.applyState(shadowEffig)

        var center_marker_params = AnimationParams(0f)
        center_marker_params.setType(1)
        center_marker_params.startTime = 90f
        center_marker_params.startValue = -100
        center_marker_params.enabled = true
        center_marker_params.maxAlpha = 255

        var circleStrokeGrade = ShadowEffect(10, 1).apply {
            enabled = true
            color = Color.parseColor("#272627")
        }

        var circleStroke = ShadowEffect(10, 1)
        circleStroke.color = Color.parseColor("#272627")

        // Centered on the canvas, for example (540, 960) on a 1080 by 1920 canvas. drawExtras
        // draws it only when showCenterMarker is true, and applyVisibilityFlags sets that to
        // false.
        centerMarker = CenterMarker(
            BaseBoard.canvasWidth / 2, (scaledHeight / 2f).toInt(),
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                style = Paint.Style.FILL
            }
        )
        // The subtitle backdrop created in lyricsSetup captures these parameters.
        var m1ani =
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 2f).apply {
                setType(4)
                enabled = true
                step = 25f
                setDistance(screenWidth.toInt())
                startTime = time1
                enabled = true
            }


        // The subtitle backdrop is added only when setupLyrics calls this. If setupLyrics runs
        // before setupScene, lyricsSetup is still null and no backdrop is added. Each call's
        // "subBg" shape replaces the previous one.
        lyricsSetup = object : LyricsSetupCallback {
            override fun onSetup() {

                val m1ba = createTintedBitmap(
                    vBelowSubXPos, vBelowSUbYPos, vBelowSubWidth, vBelowSubHeight,
                    "subBg", m1ani, Color.argb(150, 0, 0, 0)
                ).apply {
                    alpha = 150
                    maxAlpha = 150
                }

                textManager.replaceSticker(m1ba)
            }
        }

        // The indicator's vertical position comes from scaledHeight, while its x and width come
        // from screenWidth. With 1080 px, the 16:9 preset and sizeScale 1, this gives width 419, x
        // 508 and y 940.
        val navi_position_y = scaledHeight * vNavi_YPos

        var visualizerRect_params =
            AnimationParams(VisualizerVer1.captureInterval * 1.2f / 1000f)
        visualizerRect_params.setType(1)
        visualizerRect_params.enabled = true
        visualizerRect_params.startTime = time1
        visualizerRect_params.maxAlpha = 254

        indicator = LineIndicator(
            visualizerRect_params, context, (vNavi_width * screenWidth * MainVisualizer.sizeScale).toInt(),
            (navi_position_y * MainVisualizer.sizeScale).toInt()
        ).apply {
            setPrimaryColor(Color.argb(255, 40, 44, 44))
            setSecondaryColor(Color.argb(255, 255, 0, 0))
            setX((vNavi_XPos * screenWidth * MainVisualizer.sizeScale).toInt())
            setEnabled(false)
            primaryPaint.strokeCap = Paint.Cap.SQUARE
            secondaryPaint.strokeCap = Paint.Cap.SQUARE
            // The stroke is one percent of the scaled width, truncated to whole pixels; 1080 px
            // gives 10.
            setStrokeWidth(
                (screenWidth * 0.01 * MainVisualizer.sizeScale).toInt().toFloat()
            )
        }

        var square_border_params =
            AnimationParams(VisualizerVer1.captureInterval * 0.4f / 1000f)
        square_border_params.setStart(time1)
        square_border_params.setType(1)
        square_border_params.enabled = true

        // The snow bitmaps are reloaded in onPrepare. The board is drawn only while showParticles
        // is true.
        val maket_visualizer_border = SnowFlake.load(context, "snow", 4, 15, 45)
        fallingBoard = FallingBoard(context, maket_visualizer_border, BoardConfig(context, 8, 20, 5))

        // barY is multiplied by sizeScale only when it is passed to the renderer, while barX and
        // barWidth already include it. With 1080 by 1920 and the 16:9 preset this gives y 1056, x
        // 702 and width 216 for 90 bars.
        val barY = scaledHeight * vVisualizerYPos
        val barX = (vVisualizerXPos * screenWidth * MainVisualizer.sizeScale).toInt().toFloat()
        val barWidth = (screenWidth * vVisualizerWidth * MainVisualizer.sizeScale).toInt().toFloat()
        val parametersArcP =
            AnimationParams(VisualizerVer1.captureInterval / 1000 * 2f).apply {
                enabled = true
                setType(5)
                setDistance(2000)
                setStart(time1)
            }
        bitmapLayer =
            BarRenderer2(
                context,
                (barY *
                        MainVisualizer.sizeScale
                        ).toInt(),
                barX.toInt(),
                barWidth, vVisualizerNumberOfData,
                parametersArcP
            ).apply {
                // Renderer progress is sent to onZoomProgress, which updates visualizerState and
                // the snow speed.
                setListener {
                    onZoomProgress(it)
                }
                sizeFactor = 0.1f
                refreshStroke()
                drawReflection = false
            }

        // This same params object is passed to allRect here and to allRect2 and decPath3 in the
        // bitmap callback, so all three share one animation state.
        val textSelection = AnimationParams(VisualizerVer1.captureInterval * 0.35f / 1000f)
        textSelection.setStart(time1)
        textSelection.setType(8)
        textSelection.setShift(-500)
        textSelection.easeType = 8
        textSelection.step = 10f
        textSelection.enabled = true
        textSelection.enabled = true

        val rect_open_params_text =
            AnimationParams(VisualizerVer1.captureInterval * 0.5f / 1000f).apply {
                setStart(time1)
                setType(0)
                setShift(-500)
                enabled = true
            }


        // A dark translucent panel with a 25 dp corner radius, placed at the hRectShape fractions.
        var m1bd = createTintedBitmap(
            hRectShapeX, hRectShapeY, 0.33f, 0.45f,
            "hRectShape", square_border_params, Color.argb(120, 0, 0, 0)
        ).apply {
            shadow.radius = Dimens.dpToPx(25f)
        }
        textManager.addSticker(m1bd)

        // Only the third argument to roundedCorners is nonzero, so just one corner of this panel
        // is rounded.
        val m1bddd = createTintedBitmap(
            0.415f, 0.49f, 0.45f, 0.23f,
            "allRect", textSelection, Color.argb(120, 0, 0, 0)
        ).apply {
            shadow.radii = ClipPaths.roundedCorners(0, 0, Dimens.dpToPx(25), 0)

        }


        val noneSymetric =
            ClipPaths.getClipPath(m1bddd)
        // This shape is never added to textManager. It exists only to provide the path that is cut
        // out of allRect.
        val m1bdddd = createTintedBitmap(
            decreaseShapeX, decreaseShapeY, 0.3f, 0.455f,
            "decPath", rect_open_params_text, Color.argb(60, 0, 255, 0)
        ).apply {
            shadow.radius = Dimens.dpToPx(25f)

        }

        val symetric = ClipPaths.getClipPath(m1bdddd)

        // Cut the decrease shape out of the rounded rectangle
        val result = Path()
        // DIFFERENCE keeps the parts of noneSymetric that lie outside symetric, leaving the
        // rounded rectangle with the decrease shape removed.
        result.op(noneSymetric, symetric, Path.Op.DIFFERENCE)
        // The cut path is stored as allRect's clip path before the item is added.
        m1bddd.shadow.clipPath = result
        textManager.addSticker(m1bddd)

        textLayer = RotatableTextOverlay(context)

        val musicTitleX = (screenWidth * 0.155f * MainVisualizer.sizeScale).toInt()
        // The start is moved four capture intervals before time1. With an interval of 1500 this is
        // 6 units earlier, and the duration is 3.75.
        var lyricsAndMusicParams =
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 2.5f, -300, 0).apply {
                setStart(time1 - 4 * (VisualizerVer1.captureInterval / 1000f))
                setType(5)
                enabled = true
            }
        // The song name is uppercased with the device's default locale, while the label further
        // down uses Locale.ROOT.
        val musicTitle = TextItem(
            context,
            AppPrefs.instance.songName.uppercase(Locale.getDefault()),
            musicTitleX,
            (scaledHeight * vMusicNameYPos).toInt(),
            0, lyricsAndMusicParams,
        ).apply {
            // Text size follows canvasWidth: 1080 px gives 27 px.
            style.textSize = BaseBoard.canvasWidth * 0.025f
            style.color = Color.parseColor("#d5c9c4")
            style.fontName = "atmospheric.ttf"
            style.align = Paint.Align.LEFT
            setTag("music_title")
        }
        textManager.addText(musicTitle)


        // Uses BaseBoard.canvasWidth, while musicTitleX uses screenWidth. init sets both from the
        // same screen-width call.
        val artistX = (BaseBoard.canvasWidth * 0.155f * MainVisualizer.sizeScale).toInt()
        textManager.addText(
            TextItem(
                context,
                MainVisualizer.savedNameTwo.uppercase(Locale.getDefault()),
                artistX,
                (scaledHeight.toInt() * vArtistNameYPos * MainVisualizer.sizeScale).toInt(),
                0, AnimationParams((VisualizerVer1.captureInterval / 1000).toFloat()).apply {
                    setStart(time1)
                    setType(2)
                    enabled = true
                }

            ).apply {
                style.textSize = BaseBoard.canvasWidth * 0.025f
                VisualUtils.spToPx(context, vMusicArtistFontSize.toFloat())
                style.color = Color.parseColor("#ffffff")
                style.fontName = "atmospheric.ttf"
                VisualUtils.logDebug(
                    artistX.toString() + " ssf " + musicTitleX + " " + musicTitle.getBounds(context).width()
                )
                style.align = Paint.Align.LEFT
                setTag("artist")

            }
        )
        // showMillis is turned off before the timer text is created.
        showMillis = false

        var our_numbers_params =
            AnimationParams((2f) * (VisualizerVer1.captureInterval / 1000)).apply {
                setType(1)
                enabled = true
                setStart(time1)
            }
        // The "00:00" text is only the starting string. Its x comes from screenWidth and its y
        // from canvasHeight times vTimerTxYPos.
        textManager.addText(
            TextItem(
                context,
                "00:00",
                (screenWidth * 0.65f).toInt(),
                (BaseBoard.canvasHeight * vTimerTxYPos).toInt(),
                0, our_numbers_params
            ).apply {
                style.color = -1
                style.textSize = vTimeSize * BaseBoard.canvasWidth
                style.fontName = "Calculator.ttf"
                style.align = Paint.Align.LEFT
                setTag("timer")
            }
        )

        var framLyric_params =
            AnimationParams((2.8 * (VisualizerVer1.captureInterval / 1000)).toFloat()).apply {
                setStart(time1)
                setType(5)
                enabled = true
            }
        textManager.addText(
            TextItem(
                context,
                "Lyrics&Music".uppercase(Locale.ROOT),
                (BaseBoard.canvasWidth * 0.155f * MainVisualizer.sizeScale).toInt(),
                (scaledHeight * vLyricsAndMusicYPos * MainVisualizer.sizeScale).toInt(),
                0, framLyric_params
            ).apply {
                style.textSize = BaseBoard.canvasWidth * 0.023f
                style.color = Color.parseColor("#ffffff")
                style.fontName = "atmospheric.ttf"
                style.align = Paint.Align.LEFT
                setTag("lyricsAndMusic")
            }
        )



        var framLyric2_params =
            AnimationParams(3f * (VisualizerVer1.captureInterval / 1000)).apply {
                setStart(time1)
                setType(5)
                enabled = true
            }
        // Shares the "lyricsAndMusic" tag with the label above and shows the same savedNameTwo
        // text as the artist line.
        textManager.addText(
            TextItem(
                context,
                MainVisualizer.savedNameTwo.uppercase(Locale.ROOT),
                (BaseBoard.canvasWidth * 0.155f * MainVisualizer.sizeScale).toInt(),
                (scaledHeight * vLyricsAndMusicAYPos * MainVisualizer.sizeScale).toInt(),
                0, framLyric2_params
            ).apply {
                style.textSize = BaseBoard.canvasWidth * 0.023f
                style.color = Color.parseColor("#d5c9c4")
                style.fontName = "atmospheric.ttf"
                style.align = Paint.Align.LEFT
                setTag("lyricsAndMusic")
            }
        )


        // Rebuilds the cover items each time a new cover bitmap arrives
        bitmapCallback = BitmapCallback { resizedBitmap: Bitmap? ->
            val allRect2 = createTintedBitmap(
                coverX, coverY, 0.45f, 0.225f,
                "allRect2", textSelection, Color.argb(120, 0, 0, 0)
            )
            // The rounded panel minus the decPath3 shape becomes coverClip. Neither allRect2 nor
            // decPath3 is added to textManager; both only supply paths.
            allRect2.shadow.radii = ClipPaths.roundedCorners(Dimens.dpToPx(25), 0, Dimens.dpToPx(0), 0)
            val coverPath = ClipPaths.getClipPath(allRect2)
            val decPath3 = createTintedBitmap(
                decreaseShapeX, decreaseShape2Y, 0.3f, 0.455f,
                "decPath3", textSelection, Color.argb(255, 0, 255, 0)
            )
            decPath3.shadow.radius = Dimens.dpToPx(25f)
            val decPath = ClipPaths.getClipPath(decPath3)
            val coverClip = Path()
            coverClip.op(coverPath, decPath, Path.Op.DIFFERENCE)

            // The cover bitmap is clipped by coverClip through its shadow settings. The shadow is
            // applied and then disabled on the item.
            var circleStroke = createBitmapItemFromBitmap(
                resizedBitmap,
                coverX,
                coverY, 0.45f, 0.45f,
                "coverRect", AnimationParams((VisualizerVer1.captureInterval * 0.5 / 1000).toFloat()).apply {
                    setStart(time1)
                    setType(2)
                    enabled = true
                    easeType = 8
                    step = 20f
                    enabled = true
                }
            ).apply {
                shadow.apply {
                    clipPath = coverClip
                    shape = 2
                }
                applyState(shadow)
                shadow.enabled = false
            }

            // A second, smaller copy of the same bitmap at the mainCover fractions, with its own
            // ease type 7 animation.
            var circleStroke22 = createBitmapItemFromBitmap(
                resizedBitmap,
                mainCoverX,
                mainCoverY, 0.16f, 0.16f,
                "mainCover", AnimationParams((VisualizerVer1.captureInterval * 2 / 1000).toFloat()).apply {
                    setStart(time1)
                    setType(4)
                    enabled = true
                    easeType = 7
                    enabled = true
                }
            ).apply {
                shadow.apply {
                    shape = 2
                }
                applyState(shadow)
            }
            // replaceSticker is used so that a repeated bitmap updates coverRect and mainCover
            // instead of stacking them.
            textManager.replaceSticker(circleStroke)
            textManager.replaceSticker(circleStroke22)

            // The indicator and bar renderer are added each time the callback runs, not just on
            // the first bitmap.
            textManager.addIndicator(indicator)
            textManager.addRenderer(
                bitmapLayer,
                0
            )

        }

        // Must run after bitmapLayer is assigned above, because it casts bitmapLayer to
        // BarRenderer2.
        buildSettingsItems()

    }

    /**
     * drawExtras reads only showParticles and showCenterMarker from these flags, so particles and
     * the center marker end up hidden.
     */
    fun applyVisibilityFlags() {

        showCenterMarker = false
        showVisualizer = true
        showText = true
        showParticles = false
        showBackground = true

    }

    /**
     * Each call adds three more entries to texts. The setters cast the incoming value, so
     * smoothWindow truncates a float such as 4.7 to 4.
     */
    fun buildSettingsItems() {
        val v = bitmapLayer as BarRenderer2
        texts.add(
            SettingItem(scale, "اندازه کل ویژوالایزر") { any: Any -> scale = any as Float }
                .setMin(1).setMax(200).setDivider(100f)
        )

        texts.add(
            SettingItem(v.smoothWindow, "تاثیر روی اطراف") { p: Any -> v.smoothWindow = (p as Float).toInt() }
                .setMin(1).setMax(20)
        )

        texts.add(
            SettingItem(v.decayFactor, "نرمی حرکت") { p: Any -> v.decayFactor = p as Float }
                .setMin(10).setMax(60).setDivider(10f)
        )
    }

    /**
     * This constructor applies no layout preset, so the default fractions and the 5:4 ratio stay
     * in use.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    /**
     * Presets are chosen by exact float equality. Any other aspectRatio keeps the defaults.
     */
    constructor(context: Context) : super(context) {

        when (MainVisualizer.aspectRatio) {
            16f / 9f -> applyLayout16x9()
            9f / 16f -> applyLayout9x16()
            1f -> applyLayout1x1()
        }
    }


    /**
     * Uses the companion sizes from the last setupScene, so it must run after init. It reloads the
     * snow bitmaps, indicator strokes, text sizes and textManager items for the current sizeScale.
     */
    override fun onPrepare() {
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0, 0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (scaledHeight * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )
        // onPrepare reuses the sizes stored by the last setupScene, so only a change in
        // sizeScale alters the result.
        fallingBoard.loadBitmaps()
        indicator.updateStrokeWidths()
        textLayer.updateTextSize()
        textManager.refresh()
    }

    /**
     * Order matters: canvasWidth and canvasHeight are set before setupScene reads them. The int
     * passed in becomes the start time for every animation.
     */
    override fun init(i: Int) {
        super.init(i)

        BaseBoard.canvasWidth = VisualUtils.getScreenWidth(context)
        BaseBoard.canvasHeight = (scaleToRatio(BaseBoard.canvasWidth.toFloat()).toInt())
        VisualUtils.logDebug(BaseBoard.canvasWidth.toString() + " o_o " + scaledHeight)
        applyVisibilityFlags()
        setupScene(i.toLong())
    }

    /**
     * The scene is painted before super.onDraw, so anything the base class draws lands on top.
     */
    override fun onDraw(canvas: Canvas) {
        drawExtras(canvas)
        super.onDraw(canvas)
    }

    /**
     * Replaces the height spec with scaleToRatio of the given width and keeps the width's mode.
     * For example, a 1080 width with the 9:16 preset measures 607 high.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                scaleToRatio(View.MeasureSpec.getSize(widthMeasureSpec).toFloat()).toInt(),
                View.MeasureSpec.getMode(widthMeasureSpec)
            )
        )
    }

    /**
     * Layers stack in call order: overlay, color fill, blurred renderer, optional snow, optional
     * marker, textManager items, then lyrics. scaledHeight stays 0 until setupScene runs, and
     * until then only the overlay is drawn.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)
        if (scaledHeight > 0) {

            canvas.drawColor(textColor) // بکگراند کلی


            shapeManager.draw(canvas)
            if (showParticles) {
                fallingBoard.draw(canvas)

            }


            if (showCenterMarker) {
                centerMarker?.draw(canvas)
            }

            // Scaling happens around the canvas center, by scale times sizeScale. When scale is
            // exactly 1 no transform is applied, even if sizeScale differs. For example, scale 1.5
            // with sizeScale 1 draws the items 1.5 times larger about the center.
            if (scale != 1f) {
                canvas.save()
                canvas.scale(
                    scale * MainVisualizer.sizeScale,
                    scale * MainVisualizer.sizeScale,
                    canvas.width / 2f,
                    canvas.height / 2f
                )
            }
            textManager.draw(canvas)
            // The restore runs under the same condition as the save, so the canvas save stack
            // stays balanced.
            if (scale != 1f) {
                canvas.restore()
            }

            // lyrics stays null until setupLyrics assigns a SyncTextBoard.
            lyrics?.draw(canvas)
        }
    }

    /**
     * The same bitmap becomes both mainBitmap and secondBitmap. It rebuilds the cover items
     * through the callback installed by setupScene, then goes to the blurred renderer with the
     * flag true.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap
        bitmapCallback.onBitmap(rectMainBitmap)
        shapeManager.setBitmap(secondBitmap, true)
    }

    /**
     * The backdrop callback runs first. After that come the default geometry, then the font
     * choice, and last the per-preset overrides. bodySize is assigned twice, and the later 5 dp
     * value is the one kept.
     */
    override fun setupLyrics(lyrics: String) {
        lyricsSetup?.onSetup()
        this.lyrics = SyncTextBoard(context, lyrics, BaseBoard.canvasWidth, BaseBoard.canvasHeight).apply {

            offsetX = (BaseBoard.canvasWidth * 0.15f).toInt()
            offsetY = (scaledHeight * 0.8f).toInt()
            bodySize = VisualUtils.dpToPx(10f).toInt()

            lineWidth = (BaseBoard.canvasWidth * 0.7f).toInt()
            // LyricsLayer.itemWidth and itemHeight are set on LyricsLayer itself rather than on
            // this board's instance.
            LyricsLayer.itemWidth = (BaseBoard.canvasWidth * 0.7f).toInt()
            LyricsLayer.itemHeight = (scaledHeight * 0.13f).toInt()

            titleSize = VisualUtils.dpToPx(12f).toInt()
            bodySize = VisualUtils.dpToPx(5f).toInt()
            backgroundPaint.setColor(Color.argb(0, 0, 0, 0))

            // An exact match on the returned string "Farsi" selects the Neirizi font; any other
            // result uses gothic.
            if (LyricsService.api.detectLanguage(lyrics) == "Farsi") {
                textPaint.setTypeface(Typeface.createFromAsset(context.assets, "typefaces/Neirizi.ttf"))
            } else {
                textPaint.setTypeface(Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf"))
            }

            when (MainVisualizer.aspectRatio) {
                // With 1080 by 1920 this gives offsetY 1152, offsetX 108, itemHeight 192 and a
                // line width of 864.
                16f / 9f -> {
                    this.offsetY = (0.6f * scaledHeight).toInt()
                    this.offsetX = (BaseBoard.canvasWidth * 0.1f).toInt()
                    LyricsLayer.itemHeight = (scaledHeight * 0.1f).toInt()
                    lineWidth = (BaseBoard.canvasWidth * 0.8f).toInt()
                    LyricsLayer.itemWidth = (BaseBoard.canvasWidth * 0.8f).toInt()
                    this.titleSize = VisualUtils.dpToPx(18f).toInt()
                }

                // Portrait keeps offsetX at 15% of the width, itemHeight at 13% of scaledHeight and the
                // 70% max width from above.
                9f / 16f -> {
                    this.offsetY = (scaledHeight * 0.89f).toInt()
                    this.titleSize = VisualUtils.dpToPx(8f).toInt()
                }

                // Square layouts keep the 70% width from above but move the block to 73.5% of the
                // height. With 1080 px this gives offsetY 793 and itemHeight 108.
                1f -> {
                    this.offsetY = (0.735f * scaledHeight).toInt()
                    this.offsetX = (BaseBoard.canvasWidth * 0.15f).toInt()
                    LyricsLayer.itemHeight = (scaledHeight * 0.1f).toInt()
                }

            }
        }
    }

    /**
     * Runs the base handling, then rebuilds the cover items from the same bitmap, which may be
     * null. The return value is always 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap?): Int {
        super.setHeldBitmap(bitmap)

        bitmapCallback.onBitmap(bitmap)
        return 1
    }


    /**
     * Integer division turns millis into whole seconds, so 65432 becomes 65. textManager and
     * visualizerState receive seconds plus p2 and plain seconds, and the base class receives
     * seconds rather than millis.
     */
    override fun updateTimer(millis: Int, p2: Int) {
        var millistoSecond = millis / 1000
        textManager.update(millistoSecond + p2, millistoSecond)

        visualizerState?.update(millistoSecond + p2, millistoSecond)
        super.updateTimer(millistoSecond, p2)
    }


    /**
     * Shared by every TtlRed instance. setupScene writes these values, and onPrepare, drawExtras,
     * setupLyrics and the positioning code read them.
     */
    companion object {

        private var screenWidth = 0.0f
        private var screenHeight = 0.0f

        private var scaledHeight = 0.0f


    }


}
