/*
 * Builds and draws an animated music-visualizer board: two radial waveform curves over a blurred
 * copy of the cover bitmap, an arc ring, glowing bitmap stickers, title, artist and tag texts,
 * optional falling particles and synced lyrics. The one-argument constructor picks a layout preset
 * from MainVisualizer.aspectRatio. init then sizes the canvas and calls initViews, which builds
 * every layer from the preset fractions and the screen width and keeps the shared sizes in the
 * companion. Incoming bitmaps rebuild the top cover through bitmapCallback, updateTimer passes the
 * elapsed time to each layer, and drawExtras paints the layers back to front.
 */
package calrador.photog.future.ir.visualizer.ver2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import app.animation.AnimationManager
import app.visualizer.BlurredBitmapRenderer
import app.clip.ClipPaths
import app.visualizer2.RadialWave
import app.lyrics.LyricsLayer
import app.effect.GlowEffect
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.visualizer.shapes.ArcIndicator
import app.visualizer.text.RotatableTextOverlay
import app.animation.AnimationParams
import app.falling.SnowFlake
import app.effect.ShadowEffect
import visualizer.shape.BaseShape
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.settings.SettingItem
import app.visualizer.text2.SyncTextBoard
import app.videoencoder.VisualUtils
import java.util.Locale

/**
 * The layout fields below are fractions that initViews multiplies by screenWidth (X, width) or
 * boardHeight (Y). The applyRatio presets overwrite them, so each one's default holds only when no
 * preset sets it.
 */
class TwoVisualizerInCircleEnergy : BaseBoard {
    var bottomRect: BaseShape? = null
    var showBitmap = false
    var showCurves = false
    var showIndicator = false
    var speed = 0f
    var deffont: Typeface? = null
    /**
     * hRatio and wRatio feed scaleHeight. The defaults 5 and 4 equal the 4x5 preset, so the
     * two-argument constructor, which applies no preset, behaves like 4x5 in height.
     */
    var hRatio = 5f
    var wRatio = 4f

    var vBitmap_rect_Xpos = 0.09f
    var vBitmap_rect_ypos = 0.17f
    var vBackBoxX = 0.15f
    var vBackBoxY = 0.15f

    //animatable circle
    var vStrokeCircleX = -0.11f
    var vStrokeCircleY = 0.7f
    var vStrokeCircleRadius = 1.22f

    //top border
    var vBackBoxShadowY = 0.135f
    var vBackBoxShadowHeight = 0.73f
    var vBackBoxWidth = 0.7f
    var vBackBoxHeight = 0.7f

    //top cover
    var vTopCoverHeight = 0.7f
    var vSliceCover = 1.8f

    //main visualizer
    var vVisualizerYPos = 0.845f
    var vVisualizerXPos = 0.228f
    var vVisualizerCircleRotation = 570
    var vVisualizerWidth = 0.625f

    //song icon
    var vSongICon_YPos = 0.6f

    //navigation ring
    var vNavi_YPos = -0.13f
    var vNavi_XPos = -0.12f
    var vNaviStartAngle = 270
    var vNaviStartMax = 360
    var vNavi_width = 0.685f
    var vNavi_height = 7.2f

    //music names title and subtitle and below
    var vArtistNameYPos = 0.6f
    var vTimerTxYPos = 0.722f
    var vMusicNameYPos = 0.65f
    var vRjBelowTagYPos = 0.668f
    var vRjTextYPos = 0.81f
    var vRjTextXPos = 0.4842f

    //music names size
    var vRjTagFontSize = 14
    var vMusicTitleFontSize = 14
    var vMusicArtistFontSize = 12

    var vBackCoverY = 0.03f
    var vBackCoverX = 0.03f
    var vBackCoverWidth = 0.94f
    var vBackCoverHeight = 0.94f

    /**
     * Floats are compared exactly, so only values equal to 16f/9f, 9f/16f or 1f pick those
     * presets. Any other value, including one close to these, falls through to the 4x5 layout.
     */
    constructor(context: Context) : super(context) {
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            applyRatio16x9()
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
            applyRatio9x16()
        } else if (MainVisualizer.aspectRatio == 1f) {
            applyRatio1x1()
        } else {
            applyRatio4x5()
        }
    }

    /**
     * Leaves every layout field at its declared default, because no applyRatio preset runs here.
     */
    constructor(context: Context, paramAttributeSet: AttributeSet?) : super(
        context, paramAttributeSet
    )

    // height for the given width in the current aspect ratio
    fun scaleHeight(v: Float): Float {
        // Truncates to a whole pixel. A width of 1080 gives 1080 * 5 / 4 = 1350 under 4x5, 1920
        // under 16x9 and 607 (from 607.5) under 9x16.
        return (v * hRatio / wRatio).toInt().toFloat()
    }

    /**
     * Uses hRatio 16 and wRatio 9, so the board is 16/9 times as tall as it is wide. It differs
     * from applyRatio1x1 in its ratio, navigation and back-box Y positions, music-name Y and
     * stroke-circle placement.
     */
    fun applyRatio16x9() {
        hRatio = 16f
        wRatio = 9f
        VisualUtils.logDebug("16*9")
        vBitmap_rect_ypos = 0.088f
        vNavi_YPos = 0.285f
        vNavi_XPos = -0.16f
        vNaviStartAngle = 250
        vNaviStartMax = 230
        vNavi_width = 0.68f
        vTimerTxYPos = 0.76f
        vArtistNameYPos = 0.39f
        vMusicNameYPos = 0.35f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.98f
        vRjTextXPos = 0.5f
        vStrokeCircleX = 0.74f
        vStrokeCircleY = -0.1f
        vStrokeCircleRadius = 1.2f
        vVisualizerYPos = 0.475f
        vVisualizerXPos = 0.18f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.363f
        vBackBoxX = -0.15f
        vBackBoxY = 0.292f
        vBackBoxWidth = 0.66f
        vTopCoverHeight = 0.65f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f
        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f
        vBackCoverHeight = 0.94f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 30
        vMusicArtistFontSize = 25

    }

    /**
     * Square board: scaleHeight returns the width unchanged.
     */
    fun applyRatio1x1() {
        hRatio = 1f
        wRatio = 1f
        VisualUtils.logDebug("1*1")
        vBitmap_rect_ypos = 0.088f
        vNavi_YPos = 0.135f
        vNavi_XPos = -0.16f
        vNaviStartAngle = 250
        vNaviStartMax = 230
        vNavi_width = 0.68f
        vTimerTxYPos = 0.76f
        vArtistNameYPos = 0.39f
        vMusicNameYPos = 0.33f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.98f
        vRjTextXPos = 0.5f
        vStrokeCircleX = 0.74f
        vStrokeCircleY = -0.4f
        vStrokeCircleRadius = 0.9f
        vVisualizerYPos = 0.475f
        vVisualizerXPos = 0.18f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.363f
        vBackBoxX = -0.15f
        vBackBoxY = 0.15f
        vBackBoxWidth = 0.65f
        vTopCoverHeight = 0.65f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f
        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f
        vBackCoverHeight = 0.94f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 30
        vMusicArtistFontSize = 25

    }

    /**
     * Does not set vNavi_width, so the ring keeps the default 0.685 of the width.
     */
    fun applyRatio4x5() {
        hRatio = 5f
        wRatio = 4f
        VisualUtils.logDebug("4*5")
        vBitmap_rect_ypos = 0.088f
        vNavi_YPos = -0.135f
        vNavi_XPos = -0.16f
        vNaviStartAngle = 255
        vNaviStartMax = 240
        vTimerTxYPos = 0.76f
        vArtistNameYPos = 0.39f
        vMusicNameYPos = 0.29f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.98f
        vRjTextXPos = 0.77f
        vStrokeCircleX = 0.76f
        vStrokeCircleY = -0.6f
        vStrokeCircleRadius = 0.8f
        vVisualizerYPos = 0.475f
        vVisualizerXPos = 0.228f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.363f
        vBackBoxX = -0.1f
        vBackBoxY = -0.1f
        vBackBoxWidth = 0.65f
        vTopCoverHeight = 0.65f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f
        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f
        vBackCoverHeight = 0.94f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 30
        vMusicArtistFontSize = 25

    }

    /**
     * Uses hRatio 9 and wRatio 16, so the board is wider than it is tall. It differs from
     * applyRatio4x5 only in the ratio and the ring angles. It sets neither vNavi_XPos nor
     * vNavi_width, so those keep their defaults of -0.12 and 0.685.
     */
    fun applyRatio9x16() {
        hRatio = 9f
        wRatio = 16f
        VisualUtils.logDebug("9*16")
        vBitmap_rect_ypos = 0.088f
        vNavi_YPos = -0.135f
        vNaviStartAngle = 305
        vNaviStartMax = 115
        vTimerTxYPos = 0.76f
        vArtistNameYPos = 0.39f
        vMusicNameYPos = 0.29f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.98f
        vRjTextXPos = 0.77f
        vStrokeCircleX = 0.76f
        vStrokeCircleY = -0.6f
        vStrokeCircleRadius = 0.8f
        vVisualizerYPos = 0.475f
        vVisualizerXPos = 0.228f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.363f
        vBackBoxX = -0.1f
        vBackBoxY = -0.1f
        vBackBoxWidth = 0.65f
        vTopCoverHeight = 0.65f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.19f
        vSongICon_YPos = 0.6f
        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f
        vBackCoverHeight = 0.94f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 30
        vMusicArtistFontSize = 25

    }

    /**
     * The companion fields are shared by every instance, so the last initViews call on any board
     * sets the sizes that onPrepare, drawExtras and setupLyrics read.
     */
    companion object {
        private var screenWidth = 0f
        private var screenHeight = 0f
        /**
         * Stays 0 until initViews runs, and drawExtras draws none of its layers while it is 0.
         */
        private var boardHeight = 0f

        /**
         * Both curve listeners send their progress to the same onZoomProgress, so either curve can
         * move the animation manager.
         */
        private fun onFirstCurveProgress(board: TwoVisualizerInCircleEnergy, progress: Float) {
            board.onZoomProgress(progress)
        }

        private fun onSecondCurveProgress(board: TwoVisualizerInCircleEnergy, progress: Float) {
            board.onZoomProgress(progress)
        }

        /**
         * Builds the "topCover" item from board.mainBitmap rather than from the parameter, so
         * mainBitmap must already hold the new image when this runs.
         */
        private fun applyTopCover(
            board: TwoVisualizerInCircleEnergy,
            borderAnim: AnimationParams,
            bitmap: Bitmap
        ) {
            // Runs on every setRectMainBitmap and setHeldBitmap call, and each new cover replaces
            // the previous one's item in glowEffect.
            val coverItem = board.createBitmapItemFromBitmap(
                board.mainBitmap, board.vBackBoxX, board.vBackBoxY,
                board.vBackBoxWidth, board.vTopCoverHeight, "topCover", borderAnim
            )

            // borderAnim is the same object that animates the "backBox" item in initViews. This
            // call therefore replaces the screenWidth shift set there for both items, with the
            // negated top of the cover.
            borderAnim.setShift(-coverItem.baseY.toInt())

            val coverShadow = ShadowEffect(
                ClipPaths.roundedCorners(
                    VisualUtils.dpToPx(1500f).toInt(),
                    VisualUtils.dpToPx(0f).toInt(),
                    VisualUtils.dpToPx(1500f).toInt(),
                    VisualUtils.dpToPx(0f).toInt()
                )
            )

            // Enabled again here because the same AnimationParams is reused for each new cover.
            borderAnim.enabled = true

            coverShadow.mode = 2
            coverItem.applyState(coverShadow)
            // replaceItem is keyed by the "topCover" tag, so later covers swap the glow item
            // instead of stacking more of them.
            board.glowEffect.replaceItem(coverItem, coverItem.getTag())
        }

        /**
         * Slider values arrive as Any? and are cast straight to Float. A value of another type
         * throws here, and fractions are truncated, so 7.9 sets a radius of 7.
         */
        private fun setFirstCurveSideInfluence(renderer: RadialWave, value: Any?) {
            renderer.smoothRadius = (value as Float).toInt()
        }

        /**
         * Passes the value through unchanged. Any scaling by the slider's divider has to be done
         * by SettingItem before this callback.
         */
        private fun setFirstCurveSmoothness(renderer: RadialWave, value: Any?) {
            renderer.decay2 = value as Float
        }

        private fun setFirstCurveRotation(renderer: RadialWave, value: Any?) {
            renderer.startOffset = (value as Float).toInt()
        }

        private fun setSecondCurveRotation(renderer: RadialWave, value: Any?) {
            renderer.startOffset = (value as Float).toInt()
        }

        private fun setSecondCurveSideInfluence(renderer: RadialWave, value: Any?) {
            renderer.smoothRadius = (value as Float).toInt()
        }

        private fun setSecondCurveSmoothness(renderer: RadialWave, value: Any?) {
            renderer.decay2 = value as Float
        }

        /**
         * Sets colors.color and then calls applyColor, the same order initViews uses when it first
         * colors overlayLayer.
         */
        private fun setSecondCurveColor(renderer: RadialWave, value: Any?) {
            val colorItem = value as SettingItem.ColorItem
            renderer.colors.color = colorItem.color
            renderer.applyColor()
        }

    }

    /**
     * Must run after init has set canvasWidth, because the debug log divides by it. It must also
     * run before any bitmap arrives, since it installs the bitmapCallback that builds the top
     * cover.
     */
    fun initViews(duration: Long) {
        needsRedraw = true
        analyzerConfig = AnalyzerConfig(3, 4, 0)
        analyzerConfig.rawOutput = false

        //set up ratio and board params
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        // The companion fields come from the device screen, not from this view's measured size.
        // For example, a screen width of 1080 gives a boardHeight of 1350 under 4x5.
        boardHeight = scaleHeight(screenWidth)

        VisualUtils.logDebug(
            ((boardHeight / canvasWidth).toString() + "  nesbat")
        )
        //set bitmap of main visualizer -----------------------------------------------------------
        deffont = Typeface.createFromAsset(context.assets, "typefaces/Yolissa Demo.otf")
        boardHeight = scaleHeight(screenWidth).toInt().toFloat()

        // The blur renderer covers the whole board scaled by sizeScale: 1080 x 1350 at a scale of
        // 0.5 becomes 540 x 675. secondBitmap is its source until setRectMainBitmap supplies a new
        // one.
        shapeManager = BlurredBitmapRenderer(
            context,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (boardHeight * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )

        shapeManager.motionEnabled = true
        shapeManager.centered = false
        shapeManager.blurRadius = 120f

        val lightAppearDurationRatio = 1f
        // Captures the parameter before the local val duration further down shadows that name.
        // Every start time below reads globalDuration.
        val globalDuration = duration.toFloat()

        val mainAnim = AnimationParams(0f)
        mainAnim.setType(0)
        mainAnim.startTime = globalDuration
        mainAnim.enabled = true

        //set up the glow effects -----------------------------------------------------------------
        glowEffect = GlowEffect(context)

        // set up main animation
        val manager = AnimationManager(1500)
        // visualizerState is the manager that onZoomProgress and updateTimer drive.
        visualizerState = manager
        val config = manager.config
        config.repeatCount = 1
        config.startDelay = 300
        config.duration = 800

        //set up the light sticker ----------------------------------------------------------------
        val lightDuration =
            VisualizerVer1.captureInterval / 1000f * lightAppearDurationRatio
        // The sticker starts at -0.5, -0.4 with size 2 by 2, so it spreads beyond the board on
        // every side. Its length is captureInterval / 1000 as a float, for example 4000 gives 4.0.
        viewModel = createBitmapItem(
            R.drawable.gold_light, -0.5f, -0.4f,
            2f, 2f, "light", AnimationParams(lightDuration).apply {
                enabled = true
                setType(0)
                setStartTime(globalDuration)
            }
        )
        glowEffect.add(
            viewModel,
            viewModel.getTag()
        )
        drawWithFade(viewModel)

        // set up border behind top cover ----------------------------------------------------------
        val durationRatio = 0.5f
        // Half the light's length: a captureInterval of 4000 gives 2.0.
        val duration = VisualizerVer1.captureInterval / 1000f * durationRatio
        val borderAnim = AnimationParams(duration).apply {
            setType(2)
            enabled = true
            step = 10f
            // Starts one screen width away. applyTopCover replaces this shift once a bitmap
            // arrives.
            setShift(screenWidth.toInt())
            startTime = globalDuration
            enabled = true
        }

        // A null bitmap is passed, so this box relies on its shadow effect for its look.
        val borderCoverItem = createBitmapItemFromBitmap(
            null, vBackBoxX, vBackBoxY, vBackBoxWidth,
            vBackBoxHeight, "backBox",
            borderAnim
        )

        // set border item shadow
        val borderShadow = ShadowEffect(50, 1).apply {
            enabled = true
            color = Color.argb(255, 76, 56, 43)
        }
        borderCoverItem.applyState(borderShadow)

        // set up circle stroke --------------------------------------------------------------------
        val circleDurationRatio = 5
        // Divides by the integer 1000, unlike the float divisions above. If captureInterval is an
        // integer type the fraction is dropped before the multiply: 4500 gives 4 * 5 = 20, not
        // 22.5.
        val circleCaptureDuration = VisualizerVer1.captureInterval / 1000 * circleDurationRatio
        val circleDuration = circleCaptureDuration.toFloat()
        val circleAnim = AnimationParams(circleDuration).apply {
            enabled = true
            setType(7)
            setOffset(2000)
            setStartTime(globalDuration)
        }
        // The width and height computed from vStrokeCircleRadius and vBackBoxHeight are
        // overwritten with 20 after the shadow is applied.
        val circleItem = createBitmapItemFromBitmap(
            null, vStrokeCircleX, vStrokeCircleY,
            vStrokeCircleRadius, vBackBoxHeight, "strokeCircle", circleAnim
        )
        val circleGlow = ShadowEffect(50, 3)
        circleGlow.enabled = true
        circleGlow.color = Color.argb(20, 255, 255, 255)
        circleGlow.outlined = true
        circleItem.applyState(circleGlow)
        // Set after applyState, so these later values are the item's final size.
        circleItem.width = 20f
        circleItem.height = 20f

        glowEffect.add(
            circleItem,
            circleItem.getTag()
        )
        // the top cover is built once a main bitmap arrives
        bitmapCallback =
            BitmapCallback { bitmap -> applyTopCover(this, borderAnim, bitmap) }

        // set up navigation ring -------------------------------------------------------------------
        val visualizerStartDurationRatio = 1.1f
        val vStartDuration = VisualizerVer1.captureInterval / 1000f * visualizerStartDurationRatio

        val visualizerAppearAnim = AnimationParams(vStartDuration).apply {
            setType(1)
            startTime = globalDuration
            enabled = true
        }

        // toInt truncates toward zero. Under 4x5 at width 1080 and scale 1, 1350 * -0.135 =
        // -182.25 becomes -182, which places the ring partly above the board.
        val indicatorY = (boardHeight * vNavi_YPos * MainVisualizer.sizeScale).toInt()
        val indicatorX = (vNavi_XPos * screenWidth * MainVisualizer.sizeScale).toInt()
        val indicatorWidth = (vNavi_width * screenWidth * MainVisualizer.sizeScale).toInt()
        // The stroke and primary widths are 1.2% and 1.4% of the scaled width: 12 and 15 pixels at
        // width 1080.
        val strokeWidth = (screenWidth * 0.012 * MainVisualizer.sizeScale).toInt()
        val priWidth = (screenWidth * 0.014 * MainVisualizer.sizeScale).toInt()

        val hbAnim = AnimationParams(VisualizerVer1.captureInterval / 1000f).apply {
            setType(5)
            enabled = true
            startTime = globalDuration
            maxAlpha = 254
        }

        // ArcIndicator is later read as the concrete type for fullSweep and arcStartAngle, which
        // come from the preset's vNaviStartMax and vNaviStartAngle.
        indicator = ArcIndicator(hbAnim, context, indicatorWidth, indicatorY)

        // A transparent primary color leaves only the secondary gold arc visible.
        indicator.setPrimaryColor(Color.TRANSPARENT)
        indicator.setSecondaryColor(Color.parseColor("#ab9645"))
        indicator.setX(indicatorX)
        (indicator as ArcIndicator).fullSweep = vNaviStartMax
        (indicator as ArcIndicator).arcStartAngle = vNaviStartAngle
        indicator.setStrokeWidth(strokeWidth.toFloat())
        indicator.setPrimaryWidth(priWidth.toFloat())
        indicator.primaryPaint.strokeCap = Paint.Cap.SQUARE
        indicator.secondaryPaint.strokeCap = Paint.Cap.SQUARE

        val fallingEffectAnim = AnimationParams(1f).apply {
            setStartTime(globalDuration)
            setType(1)
            enabled = true
        }

        val flake = SnowFlake.load(context, "snow", 4, 15, 45)
        val boardConfig = BoardConfig(context, 8, 20, 5)

        // Built here but drawn only while showFalling is true, and showDefaultLayers sets it to
        // false.
        fallingBoard = FallingBoard(context, flake, boardConfig)


        //set up main visualizer --------------------------------------------------------------------
        val visualizerDurationRatio = 3
        // Under 4x5 at width 1080 and scale 1, top = 1350 * 0.475 = 641, left = 1080 * 0.228 = 246
        // and width = 1080 * 0.363 = 392. Both curves use these values.
        val visualizerTop = (boardHeight * vVisualizerYPos * MainVisualizer.sizeScale).toInt()
        val visualizerLeft = (screenWidth * vVisualizerXPos * MainVisualizer.sizeScale).toInt()
        val visualizerWidth = (vVisualizerWidth * screenWidth * MainVisualizer.sizeScale).toInt()
        // Uses the same integer division by 1000 as the circle duration above.
        val visualizerDurationMs = VisualizerVer1.captureInterval / 1000 * visualizerDurationRatio
        val visualizerDuration = visualizerDurationMs.toFloat()

        val visualizerAnim = AnimationParams(visualizerDuration).apply {
            enabled = true
            setType(5)
            setOffset(2000)
            setStartTime(globalDuration)
        }

        // Both curves share one visualizerAnim object, so its timing changes reach both of them.
        bitmapLayer = RadialWave(context, visualizerTop, visualizerLeft, visualizerWidth.toFloat(), 240, visualizerAnim)
        bitmapLayer.setListener { progress -> onFirstCurveProgress(this, progress) }
        bitmapLayer.spread = 3
        (bitmapLayer as RadialWave).clipInner = true
        bitmapLayer.mode = 0
        bitmapLayer.sizeFactor = 0.190f
        bitmapLayer.mirrored = false
        // This value is overwritten by the cast assignment of 241 just below. buildControls reads
        // that final 241 as the rotation slider's starting value.
        bitmapLayer.startOffset = 190
        (bitmapLayer as RadialWave).decay2 = 2.2f
        (bitmapLayer as RadialWave).startOffset = 241
        (bitmapLayer as RadialWave).smoothRadius = 3
        (bitmapLayer as RadialWave).outline = true

        // The second curve sits in the same spot but has a slightly larger sizeFactor (0.200
        // against 0.190). Its startOffset of 110 is likewise replaced by 298.
        overlayLayer = RadialWave(context, visualizerTop, visualizerLeft, visualizerWidth.toFloat(), 180, visualizerAnim)
        overlayLayer.setListener { progress -> onSecondCurveProgress(this, progress) }
        overlayLayer.spread = 3
        // Takes effect through the applyColor call that follows the other settings.
        overlayLayer.colors.color = Color.parseColor("#e8ac7e")
        (overlayLayer as RadialWave).clipInner = true
        overlayLayer.mode = 0
        overlayLayer.sizeFactor = 0.200f
        overlayLayer.mirrored = false
        overlayLayer.startOffset = 110
        (overlayLayer as RadialWave).decay2 = 2.3f
        (overlayLayer as RadialWave).startOffset = 298
        (overlayLayer as RadialWave).applyColor()
        (overlayLayer as RadialWave).smoothRadius = 8
        (overlayLayer as RadialWave).outline = false

        textLayer = RotatableTextOverlay(context)

        // music title and artist
        val startX = (screenWidth * 0.77f * MainVisualizer.sizeScale).toInt()
        // Text timings use the same captureInterval / 1000 base, with 2.5 times that for the
        // title.
        val textDuration = VisualizerVer1.captureInterval / 1000f * 2.5f
        val animParam = AnimationParams(textDuration).apply {
            setStartTime(globalDuration)
            setType(2)
            enabled = true
        }
        // With the title centered at startX, its right edge is at startX plus half its width. The
        // artist line below is right-aligned to that edge.
        val startY = (boardHeight * vMusicNameYPos).toInt()
        val textItem = TextItem(
            context, MainVisualizer.savedNameOne, startX, startY, 0,
            animParam
        )
        textItem.style.textSize =
            VisualUtils.spToPx(context, vMusicTitleFontSize.toFloat())
        textItem.style.color = Color.WHITE
        textItem.style.fontName = "Bebas Neue Pro Bold.otf"
        textItem.style.align = Paint.Align.CENTER
        textItem.setTag("music_title")

        textLayer.addItem(textItem)

        // Example at width 1080 and scale 1: startX = 831 and a title 200 wide give endX = 931.
        // That is below 1026 (95% of 1080), so the artist text ends at 931.
        val endX = startX + (textItem.getBounds(context).width() / 2)
        // Caps the artist anchor at 90% of the width when the title would reach past 95% of it.
        val extStartX = if (endX > (screenWidth * 0.95)) {
            (screenWidth * 0.90f * MainVisualizer.sizeScale).toInt()
        } else {
            endX
        }


        val tDuration = (VisualizerVer1.captureInterval / 1000).toFloat()
        val eAnimParam = AnimationParams(tDuration).apply {
            setStartTime(globalDuration)
            setType(2)
            enabled = true
        }
        val eStartY = (boardHeight * vArtistNameYPos * MainVisualizer.sizeScale).toInt()
        // Uppercased with the device's default locale, so the casing rules depend on the user's
        // language.
        val eTextItem = TextItem(
            context, MainVisualizer.savedNameTwo.uppercase(Locale.getDefault()),
            extStartX, eStartY, 0, eAnimParam
        )
        eTextItem.style.textSize =
            VisualUtils.spToPx(context, vMusicArtistFontSize.toFloat())
        eTextItem.style.color = Color.parseColor("#ffe828")
        eTextItem.style.fontName = "Bebas Neue Pro Book.otf"

        VisualUtils.logDebug("$extStartX ssf $startX ${textItem.getBounds(context).width()}")

        eTextItem.style.align = Paint.Align.RIGHT
        eTextItem.setTag("artist")

        textLayer.addItem(eTextItem)

        showMillis = false
        //rj tag
        val u1Start = (screenWidth * vRjTextXPos * MainVisualizer.sizeScale).toInt()
        // Multiplies after the integer division: a captureInterval of 4500 gives 8, not 9.
        val durationU1 = (VisualizerVer1.captureInterval / 1000 * 2).toFloat()
        val u1AnimParam = AnimationParams(durationU1).apply {
            setStartTime(globalDuration)
            setType(5)
            enabled = true
        }
        val u1StartY = (boardHeight * vRjTextYPos * MainVisualizer.sizeScale).toInt()
        val u1TextItem = TextItem(
            context, "Created by Visualizer", u1Start, u1StartY, 0, u1AnimParam
        )

        u1TextItem.style.textSize =
            VisualUtils.spToPx(context, vRjTagFontSize.toFloat())
        u1TextItem.style.color = Color.WHITE
        u1TextItem.style.fontName = "Bebas Neue Pro Bold.otf"
        u1TextItem.style.align = Paint.Align.CENTER
        u1TextItem.setTag("rjTag")

        textLayer.addItem(u1TextItem)

        // Must follow the curve setup, because each slider takes its starting value from the
        // curves' current fields.
        buildControls()
    }

    /**
     * Each call adds seven settings to texts: three for the first curve, then three plus a color
     * for the second. Nothing here clears texts first, so a second call adds another seven.
     */
    fun buildControls() {
        val firstCurve = bitmapLayer as RadialWave
        val secondCurve = overlayLayer as RadialWave
        // The lambdas capture the curve objects themselves, so slider changes go straight to the
        // drawn curves.
        texts.add(SettingItem(firstCurve.smoothRadius, "تاثیر روی اطراف") { p -> setFirstCurveSideInfluence(firstCurve, p) }.setMin(1).setMax(20))
        texts.add(SettingItem(firstCurve.decay2, "نرمی حرکت") { p ->
            setFirstCurveSmoothness(firstCurve, p)
        }.setMin(10).setMax(60).setDivider(10f))
        texts.add(SettingItem(firstCurve.startOffset, "چرخش دایره") { p -> setFirstCurveRotation(firstCurve, p) }.setMin(0).setMax(1000))

        texts.add(SettingItem(secondCurve.startOffset, "چرخش دایره ویژوالایزر دوم") { p -> setSecondCurveRotation(secondCurve, p) }.setMin(0).setMax(1000))
        texts.add(SettingItem(secondCurve.smoothRadius, "تاثیر روی اطراف ویژوالایزر دوم") { p ->
            setSecondCurveSideInfluence(secondCurve, p)
        }.setMin(1).setMax(20))
        texts.add(SettingItem(secondCurve.decay2, "نرمی حرکت ویژوالایزر دوم") { p ->
            setSecondCurveSmoothness(secondCurve, p)
        }.setMin(10).setMax(60).setDivider(10f))
        // Starts from a new ColorItem rather than the curve's current #e8ac7e color.
        texts.add(SettingItem(SettingItem.ColorItem(), "رنگ ویژوالایزر دوم") { color -> setSecondCurveColor(secondCurve, color) })
    }

    /**
     * Called from init before initViews. The layer builders change none of these flags.
     */
    fun showDefaultLayers() {
        showBitmap = true
        showCurves = true
        showFalling = false
        showIndicator = true
    }

    /**
     * The Float progress is truncated before it reaches the manager, so 37.9 becomes 37.
     */
    override fun onZoomProgress(progress: Float) {
        // speed is 0 unless it is set from outside this class.
        visualizerState?.setProgress(progress.toInt())
        fallingBoard.setSpeed(speed)
    }

    /**
     * The paint order sets the stacking: blurred background, falling particles, second curve,
     * first curve, ring, glow items, texts and then lyrics on top.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)

        // Skips every layer until initViews has set the shared boardHeight, so no lateinit layer
        // is touched before it is built.
        if (boardHeight > 0) {
            // drawColor fills the whole clip, so an opaque textColor paints over whatever
            // drawOverlay drew just before.
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)
            if (showFalling) fallingBoard.draw(canvas)
            // overlayLayer is drawn first, so the first curve lies on top of the second.
            if (showCurves) {
                overlayLayer.draw(canvas)
                bitmapLayer.draw(canvas)
            }
            if (showIndicator) {
                indicator.draw(canvas)
            }

            glowEffect.draw(canvas)

            textLayer.draw(canvas)
            lyrics?.draw(canvas)
        }
    }

    /**
     * Uses the shared screenWidth and boardHeight with the current sizeScale to resize the blur
     * renderer. It must therefore come after initViews, which creates every object it refreshes.
     */
    override fun onPrepare() {
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (boardHeight * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )
        fallingBoard.loadBitmaps()
        indicator.updateStrokeWidths()

        glowEffect.prepare()
        textLayer.updateTextSize()
    }

    /**
     * giveHarp becomes the start time of every animation built in initViews.
     */
    override fun init(giveHarp: Int) {
        super.init(giveHarp)
        canvasWidth = VisualUtils.getScreenWidth(context)
        // Under the 16x9 preset a width of 1080 gives a canvas height of 1920.
        canvasHeight = scaleHeight(canvasWidth.toFloat()).toInt()

        // Logged before initViews, so boardHeight is still 0 on the first board, or whatever an
        // earlier board left.
        VisualUtils.logDebug("$canvasWidth o_o $boardHeight")
        showDefaultLayers()
        initViews(giveHarp.toLong())
    }

    /**
     * Extras are drawn before super.onDraw, so the base class paints on top of them.
     */
    override fun onDraw(canvas: Canvas) {
        // An Exception from any layer ends the frame's drawing early and logs only a fixed
        // message, without the exception itself.
        try {
            drawExtras(canvas)
            super.onDraw(canvas)
        } catch (e: Exception) {
            VisualUtils.logDebug("onDraw execution")
        }

    }

    /**
     * Forces the height to scaleHeight of the given width and reuses the width's mode: an exact
     * 1080 under 4x5 becomes an exact 1350.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                scaleHeight(View.MeasureSpec.getSize(widthMeasureSpec).toFloat()).toInt(),
                View.MeasureSpec.getMode(widthMeasureSpec)
            )
        )
    }


    /**
     * mainBitmap must be set before the callback, because applyTopCover reads it from the board
     * rather than from its argument.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        this.mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap

        // The top cover is built only for bitmaps that arrive after initViews has installed this
        // callback.
        bitmapCallback.onBitmap(rectMainBitmap)

        shapeManager.setBitmap(rectMainBitmap, true)
    }

    /**
     * The lyric sizes come from canvasWidth and the shared boardHeight, so init must have run
     * first. LyricsLayer.itemWidth and itemHeight are written on LyricsLayer rather than on this
     * board.
     */
    override fun setupLyrics(lyrics: String) {
        val lyricsBoard = SyncTextBoard(context, lyrics, canvasWidth, canvasHeight).apply {
            LyricsLayer.itemWidth = (canvasWidth * 0.62f).toInt()
            LyricsLayer.itemHeight = (boardHeight * 0.46f).toInt()
            bodySize = VisualUtils.dpToPx(10f).toInt()
            lineWidth = (canvasWidth * 0.35f).toInt()
            // Overwrites the item width and height set two lines above, so 35% of the width and
            // 50% of the height are the values kept.
            LyricsLayer.itemWidth = (canvasWidth * 0.35f).toInt()
            LyricsLayer.itemHeight = (boardHeight * 0.5f).toInt()
            titleSize = VisualUtils.dpToPx(18.66f).toInt()
            backgroundPaint.color = Color.argb(0, 0, 0, 0)
        }
        this.lyrics = lyricsBoard

        // 9:16 and any ratio without a branch here, 4:5 included, keep the values from the apply
        // block. At width 1080 under 16:9 this branch gives an item width of 756, offsetX 162 and
        // offsetY 1920 * 0.7 = 1344.
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            LyricsLayer.itemWidth = (canvasWidth * .7f).toInt()
            LyricsLayer.itemHeight = (boardHeight * .25f).toInt()
            lyricsBoard.lineWidth = (canvasWidth * .7f).toInt()
            lyricsBoard.offsetX = (canvasWidth * .15f).toInt()
            lyricsBoard.offsetY = (boardHeight * .7f).toInt()
            lyricsBoard.titleSize = VisualUtils.dpToPx(30f).toInt()
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
        } else if (MainVisualizer.aspectRatio == 1f) {
            lyricsBoard.offsetY = (boardHeight * .45f).toInt()
            lyricsBoard.offsetX = (canvasWidth * .61f).toInt()
            LyricsLayer.itemHeight = (boardHeight * .23f).toInt()
        }
    }

    /**
     * Rebuilds the top cover for a held bitmap too, and returns 1 on every call.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        super.setHeldBitmap(bitmap)
        bitmapCallback.onBitmap(bitmap)
        return 1
    }


    override fun updateTimer(currentMillis: Int, start: Int) {
        // Integer division gives whole seconds: 12345 ms becomes 12. With start 3, origin is 15.
        val newMillis = currentMillis / 1000
        val origin = start + newMillis
        bitmapLayer.setSize(origin, newMillis)
        overlayLayer.setSize(origin, newMillis)
        textLayer.setOrigin(origin, newMillis)
        glowEffect.updateTime(origin, newMillis)
        visualizerState?.update(origin, newMillis)
        // The base class gets the value already divided by 1000, not the raw currentMillis.
        super.updateTimer(newMillis, start)
    }

}
