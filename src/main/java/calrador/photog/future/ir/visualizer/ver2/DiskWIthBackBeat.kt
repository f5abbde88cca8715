/*
 * Builds and draws a music visualizer scene on top of BaseBoard. Layout fields hold fractions of
 * the screen size, and the Context constructor swaps in a 16:9 or 9:16 set. init derives the
 * canvas size, resets the flags and calls setupScene, which creates the blurred background, flare,
 * glass rectangle, line indicator, snow, peak renderer and text items. The album cover layers are
 * built later: setupScene stores a bitmap callback, and setRectMainBitmap or setHeldBitmap fire it
 * so addCoverLayers can use the received bitmap. Each frame, drawExtras paints the background
 * layers first and the scaled text layers after them, while updateTimer feeds converted time into
 * textManager and visualizerState.
 */
package calrador.photog.future.ir.visualizer.ver2

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.util.AttributeSet
import app.animation.AnimationParams
import app.visualizer.BlurredBitmapRenderer
import app.audio.AppPrefs
import app.audio.Dimens
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import lyrics.LyricsService
import app.visualizer.text2.ScrollTextBoard
import app.lyrics.LyricsLayer
import app.marker.CenterMarker
import app.visualizer.shapes.LineIndicator
import app.visualizer.text.RotatableTextOverlay
import app.visualizer2.PeakRenderer
import app.settings.SettingItem
import app.effect.ShadowEffect
import app.falling.SnowFlake
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.animation.AnimationManager
import app.videoencoder.VisualUtils

/**
 * setupScene multiplies the layout fields below by the screen width or by the ratio-derived height
 * when it places each layer, so they must hold their final values before setupScene runs.
 */
class DiskWIthBackBeat : BaseBoard {
    var isAnimating = false
    var isReady = false
    var isVisible = false
    var isVisibleFlag = false
    /**
     * Height-over-width factors used by scaleByRatio. The defaults 5 and 4 make the height 1.25
     * times the width; the layout methods replace them with 16/9 or 9/16.
     */
    var hRatio = 5f
    var wRatio = 4f
    var vBackBoxX = 0.15f      //from left
    var vBackBoxY = 0.15f         //from top
    var vBackBoxWidth = 0.7f
    var vBackBoxHeight = 0.7f
    var vVisualizerYPos = 0.845f    //this number multiply with height of screen
    var vVisualizerXPos = 0.228f
    var vVisualizerWidth = 0.625f
    var vNavi_YPos = -0.13f    //this number multiply with height of screen
    var vNavi_XPos = -0.12f
    var vNaviStartAngle = 270
    var vNaviStartMax = 360
    var vNavi_width = 1f
    var vNavi_height = 0.025f
    var vArtistNameYPos = 0.6f
    var vArtistNameXPos = 0.09f

    var vTimerTxYPos = 0.722f
    var vMusicNameYPos = 0.65f
    var vMusicNameXPos = 0.09f

    var vMusicTitleFontSize = 0.045f
    var vMusicArtistFontSize = 0.03f
    var vTimeSize = 0.025f
    /**
     * Number of values passed to PeakRenderer: 120 by default and 45 after either layout method.
     */
    var vVisualizerNumberOfData = 120

    //cd layers
    var mainCoverX = 0.475f      //from left
    /**
     * Three stacked cover layers (the received bitmap, a translucent disk, and a glass piece below
     * them) each take their own position and size fractions. Only addCoverLayers reads these
     * fields.
     */
    var mainCoverY = 0.58f         //from top
    var middleMainCoverX = 0.475f      //from left
    var middleMainCoverY = 0.58f         //from top
    var belowMainCoverX = 0.475f      //from left
    var belowMainCoverY = 0.58f         //from top
    var mainCoverWidth = 0.415f
    var mainCoverHeight = 0.1f
    var middleMainCoverWidth = 0.415f
    var middleMainCoverHeight = 0.1f
    var belowMainCoverWidth = 0.415f
    var belowMainCoverHeight = 0.1f

    //reactangle of glass
    var rectangleGlassXPos = -0.2f
    /**
     * The defaults equal the values applyTallLayout sets, so only applyWideLayout changes the
     * glass rectangle.
     */
    var rectangleGlassYPos = 0.07f
    var rectangleGlassWidth = 1.5f
    var rectangleGlassHeight = .5f

    /**
     * Becomes the blurRadius of the background renderer: 10 by default and in the tall set, 50 in
     * the wide set.
     */
    var vBackBlurry = 10
    /**
     * setupScene sets this to an object whose setup does nothing, and setupLyrics calls it before
     * building the lyric layer.
     */
    var lyricsSetup: LyricsSetup? = null
    var deffont: Typeface? = null
    /**
     * Holds the frame count given to setupScene. setupLyrics uses it as the lyric delay, so if
     * setupLyrics runs before setupScene it uses this initial value.
     */
    var allFrameNumbers: Long = 1000000000

    /**
     * These are exact float comparisons: the aspect ratio must be the same 16f / 9f or 9f / 16f
     * quotient. Any other value, such as 1f, leaves the declared defaults in place.
     */
    constructor(context: Context) : super(context) {
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            applyWideLayout()
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
            applyTallLayout()
        }
    }

    /**
     * This constructor runs neither layout method, so the board keeps the declared defaults and
     * the 5:4 ratio.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Multiplies by hRatio / wRatio and truncates toward zero. An input of 1080 gives 1350 with
     * the defaults, 1920 after applyWideLayout, and 607 (from 607.5) after applyTallLayout.
     */
    fun scaleByRatio(v: Float): Float {
        return (v * hRatio / wRatio).toInt().toFloat()
    }

    /**
     * Sets a 16:9 ratio and moves the text, covers, glass, indicator and peak renderer for that
     * shape. It runs from the constructor, before init calls setupScene, because setupScene reads
     * these fields only once while building the layers.
     */
    fun applyWideLayout() {
        hRatio = 16f
        wRatio = 9f
        vTimerTxYPos = 0.46f
        vArtistNameYPos = 0.35f
        vMusicNameYPos = 0.37f
        vMusicNameXPos = 0.45f

        vArtistNameXPos = 0.45f
        vMusicTitleFontSize = 0.02f
        vMusicArtistFontSize = 0.036f
        vTimeSize = 0.017f

        vBackBoxX = 0.33f
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.34f
        vBackBoxHeight = 0.18f

        mainCoverX = 0.1147f
        mainCoverY = 0.33f         //from top

        middleMainCoverX = 0.1143f
        middleMainCoverY = 0.329f         //from top
        belowMainCoverX = 0.1f
        belowMainCoverY = 0.323f         //from top

        mainCoverWidth = 0.21f
        mainCoverHeight = 0.21f

        middleMainCoverWidth = 0.215f
        middleMainCoverHeight = 0.215f

        belowMainCoverWidth = 0.24f
        belowMainCoverHeight = 0.24f

        //reactangle of glass
        rectangleGlassXPos = -0.1f  //x position of rectangle
        rectangleGlassYPos = 0.14f  //y position of rectangle

        rectangleGlassWidth = 1.23f
        rectangleGlassHeight = 1.2f

        vNavi_YPos = 0.44f
        vNavi_XPos = 0.45f
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 0.43f
        vNavi_height = 0.016f

        vVisualizerYPos = 0.43f
        vVisualizerXPos = 0.45f
        vVisualizerWidth = 0.44f
        vVisualizerNumberOfData = 45

        vBackBlurry = 50
    }

    /**
     * Assigns the same fields as applyWideLayout with a 9:16 ratio. The values differ in the text
     * and indicator Y positions, belowMainCoverY (0.3 against 0.323), the glass rectangle (back to
     * its defaults) and the blur, which is 10.
     */
    fun applyTallLayout() {
        hRatio = 9f
        wRatio = 16f
        vTimerTxYPos = 0.67f
        vArtistNameYPos = 0.39f
        vMusicNameYPos = 0.43f
        vMusicNameXPos = 0.45f

        vArtistNameXPos = 0.45f
        vMusicTitleFontSize = 0.02f
        vMusicArtistFontSize = 0.036f
        vTimeSize = 0.017f

        vBackBoxX = 0.33f
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.34f
        vBackBoxHeight = 0.18f

        mainCoverX = 0.1147f
        mainCoverY = 0.33f         //from top

        middleMainCoverX = 0.1143f
        middleMainCoverY = 0.329f         //from top
        belowMainCoverX = 0.1f
        belowMainCoverY = 0.3f         //from top

        mainCoverWidth = 0.21f
        mainCoverHeight = 0.21f

        middleMainCoverWidth = 0.215f
        middleMainCoverHeight = 0.215f

        belowMainCoverWidth = 0.24f
        belowMainCoverHeight = 0.24f

        //reactangle of glass
        rectangleGlassXPos = -0.2f  //x position of rectangle
        rectangleGlassYPos = 0.07f  //y position of rectangle
        rectangleGlassWidth = 1.5f
        rectangleGlassHeight = .5f

        vNavi_YPos = 0.62f
        vNavi_XPos = 0.45f
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 0.43f
        vNavi_height = 0.016f

        vVisualizerYPos = 0.6f
        vVisualizerXPos = 0.45f
        vVisualizerWidth = 0.44f
        vVisualizerNumberOfData = 45
        vBackBlurry = 10
    }

    /**
     * Creates every layer except the cover layers. allFrames serves as the start time or delay of
     * most animations, so they begin together. The method relies on init having set canvasWidth
     * and canvasHeight, because font sizes, the center marker and the timer position read them.
     */
    fun setupScene(allFrames: Long) {
        allFrameNumbers = allFrames
        needsRedraw = true
        analyzerConfig = AnalyzerConfig(
            1,
            2,
            0
        )
        analyzerConfig!!.rawOutput = false
        // Writes the companion sizes that all instances share. scaledHeight comes from the screen
        // width alone, so a width of 1080 in the wide set gives 1920 whatever the real screen
        // height is.
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        scaledHeight = scaleByRatio(screenWidth)
        VisualUtils.logDebug((scaledHeight / canvasWidth).toString() + "  nesbat")
        deffont = Typeface.createFromAsset(context.assets, "typefaces/Yolissa Demo.otf")
        scaledHeight = scaleByRatio(screenWidth).toInt().toFloat()

        val scale = MainVisualizer.sizeScale
        // The background renderer spans from the origin to the sizeScale-scaled width and height,
        // and it starts with whatever secondBitmap holds at this point. setRectMainBitmap later
        // gives it the cover bitmap, and onPrepare resizes it for the current sizeScale.
        shapeManager = BlurredBitmapRenderer(
            context,
            0,
            0,
            (screenWidth * scale).toInt(),
            (scaledHeight * scale).toInt(),
            secondBitmap
        )
        shapeManager.motionEnabled = true
        shapeManager.centered = false
        shapeManager.blurRadius = vBackBlurry.toFloat()
        val glassAnim = AnimationParams(0f)
        glassAnim.setType(0)
        glassAnim.startTime = allFrames.toFloat()
        glassAnim.enabled = true
        glowEffect = GlowEffect(context)
        // addCoverLayers hands mainCover to visualizerState; onZoomProgress and updateTimer then
        // drive it.
        visualizerState = AnimationManager(1500)
        visualizerState.config.delay = 0
        visualizerState.config.duration = 300
        visualizerState.config.endDuration = 800
        val animationLIght = AnimationParams(
            (VisualizerVer1.captureInterval / 1000f * 1f)
        )
        animationLIght.enabled = true
        animationLIght.setType(0)
        animationLIght.setDelay(allFrames.toFloat())
        // The flare uses a -0.5 and -0.4 offset with 2 by 2 size factors, which are larger than
        // the unit fractions used elsewhere. It is registered with index 0 and slot 0, then passed
        // to drawWithFade.
        viewModel = createBitmapItem(
            R.drawable.flare6,
            -.5f,
            -.4f,
            2f,
            2f,
            "light",
            animationLIght
        )
        viewModel.index = 0
        textManager.addSticker(viewModel, 0)
        drawWithFade(viewModel)
        val animation5 =
            AnimationParams((VisualizerVer1.captureInterval / 1000f * 0.1f))
        animation5.setType(2)
        animation5.enabled = true
        animation5.step = 15f
        animation5.setDistance(screenWidth.toInt())
        animation5.startTime = allFrames.toFloat()
        animation5.enabled = true
        val animation6 =
            AnimationParams((VisualizerVer1.captureInterval / 1000f * 2f))
        animation6.setType(5)
        animation6.enabled = true
        animation6.step = 15f
        animation6.setDistance(screenWidth.toInt())
        animation6.startTime = allFrames.toFloat()
        animation6.enabled = true
        val borderItem = createBitmapItemFromBitmap(
            null, vBackBoxX,
            vBackBoxY, vBackBoxWidth,
            vBackBoxHeight,
            "backBox",
            animation5
        )
        val shadowEffect = ShadowEffect(50, 1)
        shadowEffect.enabled = true
        shadowEffect.color = Color.argb(255, 76, 56, 43)
        borderItem.applyState(shadowEffect)

        val black = Paint()
        black.isAntiAlias = true
        black.color = Color.BLACK
        black.style = Paint.Style.FILL
        // The marker sits at half of canvasWidth and half of scaledHeight. It is drawn only while
        // showCenterMarker is true, and resetFlags sets that flag to false.
        centerMarker =
            CenterMarker(canvasWidth / 2, (scaledHeight / 2).toInt(), black)
        val slideAnim = AnimationParams(0f)
        slideAnim.setType(1)
        slideAnim.startTime = 90f
        slideAnim.startValue = -100
        slideAnim.enabled = true
        slideAnim.alpha = 255
        val shadowEffect1 = ShadowEffect(10, 1)
        shadowEffect1.enabled = true
        shadowEffect1.color = Color.parseColor("#272627")
        ShadowEffect(10, 1).color = Color.parseColor("#272627")
        val animation7 =
            AnimationParams((VisualizerVer1.captureInterval * 0.5f / 1000f))
        animation7.setType(8)
        animation7.step = 20f
        animation7.startTime = allFrames.toFloat()
        animation7.enabled = true
        animation7.alpha = 255
        val animation8 =
            AnimationParams(
                (VisualizerVer1.captureInterval / 1000f * 2f)
            )
        animation8.setType(4)
        animation8.enabled = true
        animation8.step = 25f
        animation8.setDistance(screenWidth.toInt())
        animation8.startTime = allFrames.toFloat()
        animation8.enabled = true

        lyricsSetup = object : LyricsSetup {
            override fun setup() {
            }
        }
        // The glass rectangle uses glassAnim, whose start time is allFrames, and is given index
        // 130.
        val rectItem = createBitmapItem(
            R.drawable.glass_rectangle,
            rectangleGlassXPos,
            rectangleGlassYPos,
            rectangleGlassWidth,
            rectangleGlassHeight,
            "rectangle_glass",
            glassAnim
        )
        rectItem.index = 130


        textManager.addSticker(rectItem)
        // The indicator's Y is scaledHeight times vNavi_YPos, and it is multiplied by sizeScale
        // again when passed to LineIndicator. X, length and thickness come from screenWidth times
        // sizeScale. With the wide set, a width of 1080 and a scale of 1, this gives xx 486, bb
        // 464, dd 17, a stroke of 17.28 and a secondary width of 5.1.
        val centerY = scaledHeight * vNavi_YPos
        val scala = MainVisualizer.sizeScale
        val xx = (screenWidth * vNavi_XPos * scala).toInt()
        val bb = (screenWidth * vNavi_width * scala).toInt()
        val strokeWidth = screenWidth * vNavi_height * scala
        val dd = (screenWidth * vNavi_height * scala).toInt()
        val linerParams =
            AnimationParams((VisualizerVer1.captureInterval * 1.2f / 1000f))
        linerParams.setType(1)
        linerParams.enabled = true
        linerParams.startTime = allFrames.toFloat()
        linerParams.alpha = 254
        indicator =
            LineIndicator(linerParams, context, bb, (centerY * scala).toInt())
        // The primary color has zero alpha and the secondary color is opaque white. The indicator
        // starts disabled, and addCoverLayers is what adds it to textManager.
        indicator.setPrimaryColor(Color.parseColor("#00ffffff"))
        indicator.setSecondaryColor(Color.parseColor("#ffffffff"))
        indicator.setX(xx)
        indicator.enabled = false

        (indicator as LineIndicator).startHighlight(Dimens.dpToPx(2), Dimens.dpToPx(0.3f), Color.WHITE)
        indicator.setStrokeWidth(strokeWidth)
        indicator.setPrimaryWidth(dd.toFloat())
        indicator.setSecondaryWidth(dd * 0.3f)
        indicator.primaryPaint.strokeCap = Paint.Cap.ROUND
        indicator.secondaryPaint.strokeCap = Paint.Cap.ROUND

        val animForSnow = AnimationParams((VisualizerVer1.captureInterval * 1f / 1000f))
        animForSnow.setDelay(allFrames.toFloat())
        animForSnow.setType(1)
        animForSnow.enabled = true

        // The falling board is built here but drawn only while showFalling is true, which
        // resetFlags sets to false.
        val snowFlakes = SnowFlake.load(context, "snow", 4, 15, 45)
        val config = BoardConfig(context, 8, 20, 5)
        fallingBoard = FallingBoard(context, snowFlakes, config)

        // Y is scaledHeight times vVisualizerYPos times sizeScale. With the wide set, a width of
        // 1080 and a scale of 1, the height 1920 gives Y 825, X 486 and width 475, with 45 values.
        // The renderer is added to textManager only in addCoverLayers.
        val centerYY = scaledHeight * vVisualizerYPos
        val scaleB = MainVisualizer.sizeScale
        val xxS = (vVisualizerXPos * screenWidth * scaleB).toInt()
        val sizeS = (screenWidth * vVisualizerWidth * scaleB).toInt()
        val animation = AnimationParams((VisualizerVer1.captureInterval / 1000 * 2f))
        animation.enabled = true
        animation.setType(5)
        animation.setDuration(2000)
        animation.setDelay(allFrames.toFloat())
        bitmapLayer = PeakRenderer(
            context,
            (centerYY * scaleB).toInt(),
            xxS,
            sizeS.toFloat(),
            vVisualizerNumberOfData,
            animation
        )
        bitmapLayer.sizeFactor = 0.2f
        // Progress reported by the renderer goes to onZoomProgress, which moves visualizerState
        // and resets the snow speed.
        bitmapLayer.setListener(
            { progress: Float ->
                onZoomProgress(
                    progress
                )
            })

        val params = AnimationParams(
            (VisualizerVer1.captureInterval * 0.35f / 1000f)
        )
        params.setDelay(allFrames.toFloat())
        params.setType(8)
        params.setShift(-500)
        params.step = 10f
        params.reversed = true
        params.enabled = true
        // onPrepare refreshes this overlay's text size.
        textLayer = RotatableTextOverlay(context)

        // The title's X uses screenWidth times sizeScale, while its Y below is scaledHeight times
        // vMusicNameYPos without sizeScale, unlike artistY.
        val ly = (screenWidth * vMusicNameXPos * MainVisualizer.sizeScale).toInt()
        val titleAnim = AnimationParams(
            (1 * (VisualizerVer1.captureInterval / 1000f)),
            -300,
            0
        )
        // The delay is allFrames minus four capture intervals expressed in seconds, so the title
        // starts ahead of the items delayed by allFrames.
        titleAnim.setDelay(allFrames - 4 * (VisualizerVer1.captureInterval / 1000f))
        titleAnim.setType(5)
        titleAnim.enabled = true
        val nameY = (scaledHeight * vMusicNameYPos).toInt()

        val overlay =
            TextItem(
                context,
                AppPrefs.instance.songName,
                (ly), nameY, 0, titleAnim
            )



        // The font size is a fraction of canvasWidth: 0.02 × 1080 = 21.6 in either layout set.
        overlay.style.textSize = vMusicTitleFontSize * canvasWidth
        overlay.style.color = Color.parseColor("#ffffff")
        overlay.style.fontName = "atmospheric.ttf"
        overlay.style.align = Paint.Align.LEFT
        overlay.setTag("music_title")
        textManager.addText(overlay)
        // canvasWidth is the screen width set in init, so the artist uses the same base as the
        // title, and its Y below also includes sizeScale.
        val artistX = (canvasWidth * vArtistNameXPos * MainVisualizer.sizeScale).toInt()
        val animation67 =
            AnimationParams((VisualizerVer1.captureInterval / 1000 * 1.5f))
        animation67.setDelay(allFrames.toFloat())
        animation67.setType(5)
        animation67.enabled = true
        val artistY = (scaledHeight * vArtistNameYPos * MainVisualizer.sizeScale).toInt()

        val artistOverlay =
            TextItem(
                context,
                MainVisualizer.savedNameTwo,
                artistX,
                artistY,
                0,
                animation67
            )
        artistOverlay.style.textSize = vMusicArtistFontSize * canvasWidth
        artistOverlay.style.color = Color.parseColor("#ffffff")
        artistOverlay.style.fontName = "atmospheric.ttf"
        artistOverlay.style.align = Paint.Align.LEFT
        VisualUtils.logDebug(artistX.toString() + " ssf " + ly + " " + overlay.getBounds(context).width())
        artistOverlay.setTag("artist")
        textManager.addText(artistOverlay)

        isVisibleFlag = false
        val timerAnim =
            AnimationParams(2f * (VisualizerVer1.captureInterval / 1000))
        timerAnim.setType(1)
        timerAnim.enabled = true
        timerAnim.setDelay(allFrames.toFloat())
        // The timer's Y uses canvasHeight, which init derives through scaleByRatio, and its X is
        // fixed at 83% of screenWidth. It starts as "00:00" with the tag "timer".
        val ty = (canvasHeight * vTimerTxYPos).toInt()
        val startTimeText =
            TextItem(
                context,
                "00:00",
                (screenWidth * 0.83f).toInt(), ty, 0, timerAnim
            )
        startTimeText.style.color = Color.WHITE
        startTimeText.style.textSize =
            vTimeSize * canvasWidth
        startTimeText.style.fontName = "atmospheric.ttf"
        startTimeText.style.align = Paint.Align.LEFT
        startTimeText.setTag("timer")
        textManager.addText(startTimeText)
        // cover layers are built once the cover bitmap arrives
        bitmapCallback = BitmapCallback { mainBitmap: Bitmap? ->
            addCoverLayers(
                allFrames,
                animForSnow,
                mainBitmap
            )
        }
        // Appends to texts each time setupScene runs.
        setupSliders()
    }

    /**
     * Runs through bitmapCallback for every bitmap delivered. ef is the snow animation built in
     * setupScene. The two local animations are identical except for the reversed flag, and the
     * cover and the disk each get one of them.
     */
    private fun addCoverLayers(
        allFrames: Long,
        ef: AnimationParams,
        mainBitmap: Bitmap?
    ) {

        val animation =
            AnimationParams((VisualizerVer1.captureInterval * 0.1 / 1000.0).toFloat())
        animation.setDelay(allFrames.toFloat())
        animation.setType(4)
        animation.enabled = true
        animation.setRepeatMode(3)
        val animation2 =
            AnimationParams((VisualizerVer1.captureInterval * 0.1 / 1000.0).toFloat())
        animation2.setDelay(allFrames.toFloat())
        animation2.setType(4)
        animation2.enabled = true
        animation2.reversed = true
        animation2.setRepeatMode(3)
        val mainCover = createBitmapItemFromBitmap(
            mainBitmap, mainCoverX,
            mainCoverY, mainCoverWidth,
            mainCoverHeight,
            "mainCover",
            animation2
        )
        val middleDisk = createBitmapItem(
            R.drawable.disk,
            middleMainCoverX,
            middleMainCoverY,
            middleMainCoverWidth,
            middleMainCoverHeight,
            "middleDisk",
            animation
        )
        // 0.1 × 255 is 25.5, which truncates to 25; mainCover below gets the same alpha.
        middleDisk.alpha = (0.1f * 255).toInt()

        val belowCoverGlass = createBitmapItem(
            R.drawable.rectangle_track_vertical_for_cd,
            belowMainCoverX,
            belowMainCoverY,
            belowMainCoverWidth,
            belowMainCoverHeight,
            "glassBelowCover",
            ef
        )
        // visualizerState tracks mainCover, and the cover's frame listener feeds updateZoom, which
        // drives the background renderer's zoom.
        visualizerState.replace(mainCover)
        mainCover.setFrameListener { t: Int -> updateZoom(t) }
        mainCover.shadow.style = 3
        mainCover.shadow.radius = Dimens.dpToPx(25f)
        mainCover.applyState(mainCover.shadow)
        mainCover.alpha = (0.1f * 255).toInt()
        mainCover.effectEnabled = true

        // The stickers are replaced in the order below, main, middle. The indicator and peak
        // renderer are registered here, so they appear only after a bitmap has arrived.
        textManager.replaceSticker(belowCoverGlass)
        textManager.replaceSticker(mainCover)
        textManager.replaceSticker(middleDisk)
        textManager.addIndicator(indicator)
        textManager.addRenderer(bitmapLayer, 0)
    }

    /**
     * Zooms only once the frame value exceeds durationMs. With p 3000 and durationMs 1500, the
     * result is 1 + 3 / 6 = 1.5. At or below the threshold, zoomScale keeps its last value.
     */
    private fun updateZoom(p: Int) {
        if (p > durationMs) shapeManager.zoomScale = 1f + (p / 1000f) / 6
    }

    /**
     * The first item is bound to scale with min 100, max 200 and divider 1, and it reports through
     * setAmplitude. The second is bound to durationMs with max 3000 and divider 100, and it
     * reports through setSensitivity.
     */
    fun setupSliders() {
        texts.add(
            SettingItem(
                scale, "اندازه کل ویژوالایزر"
            ) { `object`: Any? ->
                setAmplitude(
                    `object`!!
                )
            }
                .setDivider(1f)
                .setMax(200)
                .setMin(100)
        )
        texts.add(
            SettingItem(
                durationMs,
                "حساسیت بیت ها"
            ) { `object`: Any? ->
                setSensitivity(
                    `object`!!
                )
            }
                .setDivider(100f)
                .setMax(3000)
        )
    }

    /**
     * The value must be a non-null Float: !! throws on null, and the cast throws for any other
     * type. The fraction is truncated, so 2.7 becomes 2.
     */
    private fun setSensitivity(`object`: Any?) {
        durationMs = (`object`!! as Float).toInt()
    }

    /**
     * A null or non-Float value makes this cast throw. drawExtras multiplies the canvas scale by
     * this value.
     */
    private fun setAmplitude(`object`: Any?) {
        scale = `object` as Float
    }

    /**
     * init calls this before setupScene. It hides the center marker and the snow and marks the
     * board ready, visible and animating.
     */
    fun resetFlags() {
        showCenterMarker = false
        isReady = true
        isVisible = true
        showFalling = false
        isAnimating = true
    }

    /**
     * The progress is truncated to Int, so 0.9 becomes 0. The snow speed is set back to fallSpeed
     * on every report.
     */
    override fun onZoomProgress(progress: Float) {
        if (visualizerState != null) visualizerState.setProgress(progress.toInt())
        fallingBoard.setSpeed(fallSpeed)
    }

    /**
     * Nothing below drawOverlay is drawn until setupScene has made scaledHeight positive. The
     * background color, blurred renderer, snow and marker are drawn unscaled before the text
     * layers.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)
        if (scaledHeight > 0) {
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)
            if (showFalling) fallingBoard.draw(canvas)
            if (showCenterMarker && centerMarker != null) {
                centerMarker!!.draw(canvas)
            }
            // save and restore use the same test and must stay paired, or the canvas save stack
            // goes out of balance. For example, scale 1.2 with sizeScale 1 enlarges textManager's
            // layers by 1.2 around the canvas center. The lyrics are drawn after restore, so they
            // are unscaled.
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
            if (scale != 1f) {
                canvas.restore()
            }
            if (lyrics != null) lyrics!!.draw(canvas)
        }
    }

    /**
     * Resizes the background renderer to the current sizeScale, reloads the snow bitmaps,
     * refreshes the stroke widths and text size, and clears textManager last.
     */
    override fun onPrepare() {
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (scaledHeight * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )
        fallingBoard.loadBitmaps()
        indicator.updateStrokeWidths()
        textLayer.updateTextSize()
        textManager.clear()
    }

    /**
     * The int passed in becomes allFrames for setupScene, so it sets every delay built there.
     * canvasHeight comes from the width through scaleByRatio, not from the real screen height.
     */
    override fun init(listener: Int) {
        super.init(listener)
        canvasWidth = VisualUtils.getScreenWidth(context)
        canvasHeight = scaleByRatio(canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug("$canvasWidth o_o $scaledHeight")
        resetFlags()
        setupScene(listener.toLong())
    }

    /**
     * drawExtras runs first, so whatever super.onDraw paints ends up on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        drawExtras(canvas)
        super.onDraw(canvas)
    }

    /**
     * The height is forced from the width: 1080 gives 1920 in the wide set. The height spec reuses
     * the width's mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = scaleByRatio(width.toFloat()).toInt()
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, widthMode)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Stores the bitmap in mainBitmap and secondBitmap, fires the callback that builds the cover
     * layers, and then gives the same bitmap to the background renderer. setupScene must already
     * have set bitmapCallback.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap
        bitmapCallback.onBitmap(rectMainBitmap)
        shapeManager.setBitmap(secondBitmap, true)
    }

    /**
     * lp is built with allFrameNumbers as its delay. The lyric layer first gets default geometry
     * and then overrides for each aspect ratio.
     */
    override fun setupLyrics(lyrics: String) {
        val lp =
            AnimationParams((VisualizerVer1.captureInterval * 1f / 1000)).also {
                it.setDelay(allFrameNumbers.toFloat())
                it.setType(1)
                it.enabled = true
            }
        lyricsSetup?.setup()

        val lyricLayer = ScrollTextBoard(context, lyrics, canvasWidth, canvasHeight).apply {
            offsetX = (canvasWidth * 0.15f).toInt()
            offsetY = (scaledHeight * 0.8f).toInt()
            lineWidth = (canvasWidth * 0.7f).toInt()
        }
        // itemWidth and itemHeight are set on LyricsLayer itself rather than on lyricLayer.
        this.lyrics = lyricLayer
        lyricLayer.lineSpacing = Dimens.dpToPx(12f)
        LyricsLayer.itemWidth = (canvasWidth * 0.7f).toInt()
        lyricLayer.reverse = true
        lyricLayer.speed = 4f
        LyricsLayer.itemHeight = (scaledHeight * 0.1f).toInt()
        lyricLayer.titleSize = VisualUtils.dpToPx(10f).toInt()

        lyricLayer.backgroundPaint.color = Color.argb(0, 0, 0, 0)
        this.lyrics.alignment = Layout.Alignment.ALIGN_OPPOSITE

        // The typeface depends on whether detectLanguage returns exactly "Farsi".
        if (LyricsService.api.detectLanguage(lyrics) == "Farsi") {
            lyricLayer.textPaint.setTypeface(Typeface.createFromAsset(context.assets, "typefaces/Kohinoor Arabic Semibold.ttf"))
        } else {
            lyricLayer.textPaint.setTypeface(Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf"))
        }

        // The same exact float comparisons as in the constructor apply. The 1:1 branch moves only
        // the offsets and itemHeight and keeps the default line width and alignment.
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            this.lyrics.offsetY = (0.47f * scaledHeight).toInt()
            this.lyrics.offsetX = (canvasWidth * 0.1f).toInt()
            LyricsLayer.itemHeight = (scaledHeight * 0.3f).toInt()
            lyricLayer.lineWidth = (canvasWidth * 0.8f).toInt()
            this.lyrics.alignment = Layout.Alignment.ALIGN_CENTER
            LyricsLayer.itemWidth = (canvasWidth * 0.8f).toInt()
            lyricLayer.titleSize = VisualUtils.dpToPx(15f).toInt()
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
            this.lyrics.offsetY = (0.62f * scaledHeight).toInt()
            this.lyrics.offsetX = (canvasWidth * 0.45f).toInt()
            LyricsLayer.itemHeight = (scaledHeight * 0.2f).toInt()
            lyricLayer.lineSpacing = Dimens.dpToPx(5f)
            lyricLayer.lineWidth = (canvasWidth * 0.5f).toInt()
            lyricLayer.titleSize = (canvasWidth * 0.018f).toInt()
        } else if (MainVisualizer.aspectRatio == 1f) {
            this.lyrics.offsetY = (0.735f * scaledHeight).toInt()
            this.lyrics.offsetX = (canvasWidth * 0.15f).toInt()
            LyricsLayer.itemHeight = (scaledHeight * 0.25f).toInt()
        }
    }

    /**
     * Fires the same cover-building callback as setRectMainBitmap, then always returns 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        super.setHeldBitmap(bitmap)
        bitmapCallback.onBitmap(bitmap)
        return 1
    }

    /**
     * Converts currentMillis to whole seconds and passes second + elapsedMillis together with
     * second. For example, 2500 ms with 40 elapsed gives 42 and 2. The superclass receives
     * seconds, not milliseconds.
     */
    override fun updateTimer(currentMillis: Int, elapsedMillis: Int) {
        val second = currentMillis / 1000
        textManager.update(second + elapsedMillis, second)
        if (visualizerState != null) visualizerState.update(
            second + elapsedMillis,
            second
        )
        super.updateTimer(second, elapsedMillis)
    }

    /**
     * setupLyrics calls setup before building the lyric layer.
     */
    interface LyricsSetup {
        fun setup()
    }

    /**
     * These are shared by every instance, so each setupScene call overwrites the sizes that the
     * other instances read in drawExtras and onPrepare.
     */
    companion object {
        private var screenWidth = 0f
        private var screenHeight = 0f
        private var scaledHeight = 0f
    }
}
