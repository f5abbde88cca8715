/*
 * Builds and draws a music-visualizer board: a blurred backdrop of the cover bitmap, a rotating
 * cover, an arc indicator, a ring wave, title, artist, timer and PLAYING texts, optional falling
 * flakes and scrolling lyrics. The constructor picks layout fractions by aspect ratio, then init
 * sizes the canvas and calls setupScene, which builds the items and ends by registering the
 * adjustable settings. Items that need the cover are built in bitmapCallback, which runs each time
 * setRectMainBitmap or setHeldBitmap delivers a bitmap. onDraw goes through drawExtras, and
 * updateTimer pushes elapsed seconds into the text and animation managers.
 */
package calrador.photog.future.ir.visualizer.ver2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.util.AttributeSet
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.visualizer.BlurredBitmapRenderer
import app.visualizer.shapes.ArcIndicator
import app.visualizer.text.RotatableTextOverlay
import app.visualizer.text2.ScrollTextBoard
import app.visualizer2.RingWave
import app.audio.AppPrefs
import app.audio.Dimens
import app.videoencoder.VisualUtils
import lyrics.LyricsService
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import app.animation.AnimationParams
import app.effect.ShadowEffect
import app.animation.AnimationManager
import app.effect.GlowEffect
import app.marker.CenterMarker
import app.falling.SnowFlake
import app.settings.SettingItem
import app.visualizer.text.TextItem
import app.lyrics.LyricsLayer
import java.util.Locale

class BottomLyricsBeat : BaseBoard {
    /**
     * Frame threshold for the cover's rotation in bitmapCallback: rotation changes only for frame
     * values above it. setupScene sets it to 100, and the settings let it range from 100 to 3000.
     */
    var maxValue = 0
    var isForward = false
    var flagR = false
    var flagS = false
    var flagU = false
    /**
     * Holds the value passed to setupScene; setupLyrics uses it as the lyrics animation delay. The
     * large default applies only if lyrics are set up before setupScene.
     */
    var allFrameNumbers: Long = 1000000000
    var deffont: Typeface? = null
    var lyricsSetup: LyricsSetupListener? = null
    /**
     * The v* and similar fields are fractions of the screen or scaled height, multiplied in
     * setupScene and setupLyrics. The defaults here stay in effect unless the constructor's
     * aspect-ratio check calls a setup method.
     */
    var decreaseShape2Y: Float = 0.095f
    var decreaseShapeX: Float = 0.165f
    var decreaseShapeY: Float = 0.095f
    /**
     * hRatio over wRatio is the factor scaleWidth applies; with these defaults, 5/4 turns 1000
     * into 1250.
     */
    var hRatio: Float = 5f
    var hRectShapeX: Float = 0.13f
    var hRectShapeY: Float = 0.1f
    var mainCoverHeight: Float = 0.1f
    var mainCoverWidth: Float = 0.415f
    var mainCoverX: Float = 0.475f
    var mainCoverY: Float = 0.58f
    var vArtistNameXPos: Float = 0.09f
    var vArtistNameYPos: Float = 0.6f
    var vBackBoxHeight: Float = 0.7f
    var vBackBoxShadowHeight: Float = 0.73f
    var vBackBoxShadowY: Float = 0.135f
    var vBackBoxWidth: Float = 0.7f
    var vBackBoxX: Float = 0.15f
    var vBackBoxY: Float = 0.15f
    var vBackCoverWidth: Float = 0.94f
    var vBackCoverX: Float = 0.03f
    var vBackCoverY: Float = 0.03f
    var vBelowSUbYPos: Float = 0f
    var vBelowSubHeight: Float = 0f
    var vBelowSubWidth: Float = 0f
    var vBelowSubXPos: Float = 0f
    var vBitmap_rect_Xpos: Float = 0.09f
    var vBitmap_rect_ypos: Float = 0.17f
    var vLyricsAndMusicAYPos: Float = 0.55f
    var vLyricsAndMusicYPos: Float = 0.5f
    var vMusicArtistFontSize: Float = 0.03f
    var vMusicNameXPos: Float = 0.09f
    var vMusicNameYPos: Float = 0.65f
    var vMusicTitleFontSize: Float = 0.045f
    /**
     * Passed to the ArcIndicator as its start angle and sweep; both setup methods replace 270 and
     * 360 with 55.
     */
    var vNaviStartAngle: Int = 270
    var vNaviStartMax: Int = 360
    var vNavi_XPos: Float = -0.12f
    var vNavi_YPos: Float = -0.13f
    var vNavi_height: Float = 0.025f
    var vNavi_width: Float = 1f
    var vPlayingTextFontSize: Float = 0.036f
    var vPlayingXPos: Float = 0.12f
    var vPlayingYPos: Float = 0.509f
    var vRectShapeHeight: Float = 0.06f
    var vRectShapeWidth: Float = 0.2f
    var vRectShapeX: Float = 0.09f
    var vRectShapeY: Float = 0.487f
    var vRjBelowTagYPos: Float = 0.668f
    var vRjTagFontSize: Int = 14
    var vSliceCover: Float = 1.8f
    var vSongICon_YPos: Float = 0.6f
    var vStrokeCircleRadius: Float = 1.22f
    var vStrokeCircleX: Float = -0.11f
    var vStrokeCircleY: Float = 0.7f
    var vTimeSize: Float = 0.025f
    var vTimerTxYPos: Float = 0.722f
    var vTopCoverHeight: Float = 0.7f
    var vVisualizerCircleRotation: Int = 570
    var vVisualizerNumberOfData: Int = 120
    var vVisualizerWidth: Float = 0.625f
    var vVisualizerXPos: Float = 0.228f
    var vVisualizerYPos: Float = 0.845f
    var wRatio: Float = 4f

    companion object {
        // Screen sizes shared by all instances, computed in setupScene
        private var screenWidth: Float = 0f
        /**
         * Stays 0 until setupScene runs, and drawExtras draws nothing but the overlay while it is
         * 0.
         */
        private var screenHeight: Float = 0f
        private var scaledHeight: Float = 0f
    }

    /**
     * The aspect ratio is compared with exact float equality, so any other value, such as 1:1,
     * keeps the field defaults and the 5/4 ratio.
     */
    constructor(context: Context) : super(context) {
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            setupLandscape16x9()
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
            setupPortrait9x16()
        }
    }

    /**
     * This constructor skips the aspect-ratio setup, so the board uses the default fractions and
     * ratio.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )


    /**
     * Multiplies by hRatio/wRatio and truncates to a whole number. With the 16:9 setup, 1080
     * becomes 1080 × 16 / 9 = 1920; with the 9:16 setup, 1080 × 9 / 16 = 607.5 becomes 607.
     */
    fun scaleWidth(height: Float): Float {
        return (height * hRatio / wRatio).toInt().toFloat()
    }

    /**
     * Sets the landscape fractions; for example vNavi_width 1.15 gives an arc width of 1242 px on
     * a 1080 px wide screen at sizeScale 1.
     */
    fun setupLandscape16x9() {
        hRatio = 16f
        wRatio = 9f
        vTimerTxYPos = 1.59f

        vArtistNameYPos = 0.58f
        vArtistNameXPos = 0.09f
        vMusicNameYPos = 0.62f
        vMusicNameXPos = 0.09f
        vRjBelowTagYPos = 0.711f

        vLyricsAndMusicAYPos = 0.505f
        vLyricsAndMusicYPos = 0.485f
        vPlayingTextFontSize = 0.036f
        vPlayingXPos = 0.12f
        vPlayingYPos = 0.509f

        vRjTagFontSize = 6
        vMusicTitleFontSize = 0.045f
        vMusicArtistFontSize = 0.03f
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
        mainCoverX = -0.24f
        mainCoverY = -0.1f
        mainCoverWidth = 1.1f
        mainCoverHeight = 1.1f

        vRectShapeX = 0.09f
        vRectShapeY = 0.487f
        vRectShapeWidth = 0.2f
        vRectShapeHeight = 0.06f

        vNavi_YPos = -0.097530f
        vNavi_XPos = -0.2192f
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 1.15f
        vNavi_height = 0.025f

        vVisualizerYPos = 0.21f
        vVisualizerXPos = 0.31f
        vVisualizerWidth = 0.55f

        vVisualizerNumberOfData = 90
    }

    /**
     * Sets the portrait fractions. Most values match setupLandscape16x9; the ratio, text positions
     * and sizes, main cover, round rect, arc and ring-wave geometry differ.
     */
    fun setupPortrait9x16() {
        hRatio = 9f
        wRatio = 16f
        vTimerTxYPos = 1.59f

        vArtistNameYPos = 0.22f
        vArtistNameXPos = 0.56f
        vMusicNameYPos = 0.3f
        vMusicNameXPos = 0.56f
        vRjBelowTagYPos = 0.711f

        vLyricsAndMusicAYPos = 0.505f
        vLyricsAndMusicYPos = 0.485f
        vPlayingTextFontSize = 0.028f
        vPlayingXPos = 0.118f
        vPlayingYPos = 0.827f

        vRjTagFontSize = 6
        vMusicTitleFontSize = 0.035f
        vMusicArtistFontSize = 0.026f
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
        mainCoverX = -0.1f
        mainCoverY = -0.15f
        mainCoverWidth = 0.56f
        mainCoverHeight = 0.56f

        vRectShapeX = 0.09394f
        vRectShapeY = 0.7769f
        vRectShapeWidth = 0.14f
        vRectShapeHeight = 0.042f

        vNavi_YPos = -0.1f
        vNavi_XPos = -0.0563f
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 0.56f
        vNavi_height = 0.016f

        vVisualizerYPos = 0.347f
        vVisualizerXPos = 0.183f
        vVisualizerWidth = 0.28f

        vVisualizerNumberOfData = 90
    }

    interface LyricsSetupListener {
        fun onSetup()
    }

    /**
     * Its onSetup does nothing, and setupScene installs it, so setupLyrics triggers no extra work
     * unless lyricsSetup is replaced afterwards.
     */
    private class DefaultLyricsSetup : LyricsSetupListener {
        override fun onSetup() {
            // Default, empty implementation.
        }
    }

    /**
     * Needs canvasWidth set first, since the center marker, text sizes and artist position read
     * it; init sets it before calling here. It replaces the shared screen sizes, the renderers and
     * every item, and it must run before setupSettings, which it calls last, because that casts
     * bitmapLayer to RingWave.
     */
    fun setupScene(fn: Long) {
        maxValue = 100
        allFrameNumbers = fn
        isForward = true
        analyzerConfig = AnalyzerConfig(1, 2, 0)
        analyzerConfig.rawOutput = false
        // These write the companion fields, so every instance sees the sizes from the latest call.
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        scaledHeight = scaleWidth(screenWidth)
        VisualUtils.logDebug((scaledHeight / canvasWidth).toString() + "  nesbat")
        deffont = Typeface.createFromAsset(context.assets, "typefaces/Yolissa Demo.otf")
        val params1 = AnimationParams(0f)
        params1.setType(0)
        params1.delay = fn.toFloat()
        params1.enabled = true

        // The blurred renderer covers screenWidth × scaledHeight scaled by sizeScale and starts
        // with whatever secondBitmap holds; setRectMainBitmap later swaps in the delivered bitmap.
        glowEffect = GlowEffect(context)

        scaledHeight = scaleWidth(screenWidth).toInt().toFloat()

        shapeManager = BlurredBitmapRenderer(
            context,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (scaledHeight * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )
        shapeManager.motionEnabled = true
        shapeManager.centered = false
        shapeManager.blurRadius = 180f
        visualizerState = AnimationManager(1500)
        val config = visualizerState.config
        config.mode = 0
        config.delay = 300
        config.duration = 800
        val light = AnimationParams(1.0f * (VisualizerVer1.captureInterval / 1000f))
        light.enabled = true
        light.setType(0)
        light.setDelay(fn.toFloat())
        // The light bitmap is added as sticker 0 and faded in before any cover arrives.
        viewModel = createBitmapItem(
            R.drawable.light,
            -0.5f,
            -0.4f,
            2.0f,
            2.0f,
            "light",
            light
        )
        viewModel.index = 0
        textManager.addSticker(viewModel, 0)
        drawWithFade(viewModel)

        val rectInitialShape = AnimationParams(0.1f * (VisualizerVer1.captureInterval / 1000f))
        rectInitialShape.setType(2)
        rectInitialShape.enabled = true
        rectInitialShape.step = 15f
        rectInitialShape.setDistance(screenWidth.toInt())
        rectInitialShape.delay = fn.toFloat()
        rectInitialShape.enabled = true

        val rectInitialShape2 =
            AnimationParams(2f * (VisualizerVer1.captureInterval / 1000f))
        rectInitialShape2.setType(5)
        rectInitialShape2.enabled = true
        rectInitialShape2.step = 15f
        rectInitialShape2.setDistance(screenWidth.toInt())
        rectInitialShape2.delay = fn.toFloat()
        rectInitialShape2.enabled = true

        val backBoxParams = rectInitialShape
        // The back box uses rectInitialShape (type 2) and gets a 50-radius shadow in a dark brown.
        val backBox = createBitmapItemFromBitmap(
            null,
            vBackBoxX,
            vBackBoxY,
            vBackBoxWidth,
            vBackBoxHeight,
            "backBox",
            backBoxParams
        )
        val backBoxState =
            ShadowEffect(50, 1)
        backBoxState.enabled = true
        backBoxState.color = Color.argb(255, 76, 56, 43)
        backBox.applyState(backBoxState)
        val not1 = Paint()
        not1.isAntiAlias = true
        not1.color = Color.BLACK

        not1.style = Paint.Style.FILL
        // The center marker is black and placed at the middle of canvasWidth × scaledHeight; it
        // draws only while showCenterMarker is true, which resetFlags turns off.
        centerMarker = CenterMarker(
            (canvasWidth / 2),
            (scaledHeight / 2f).toInt(),
            not1
        )


        val initial = AnimationParams(0.0f)
        initial.setType(1)
        initial.delay = 3f * 30F
        initial.startValue = -100
        initial.enabled = true
        initial.alpha = 255
        val bBlurState = ShadowEffect(10, 1)
        bBlurState.enabled = true
        bBlurState.color = Color.parseColor("#272627")
        val blurState = ShadowEffect(10, 1)
        blurState.color = Color.parseColor("#272627")
        val flashParams = AnimationParams(
            .5f * VisualizerVer1.captureInterval / 1000f
        )
        flashParams.setType(8)
        flashParams.step = 20f
        flashParams.delay = fn.toFloat()
        flashParams.enabled = true
        flashParams.alpha = 255
        val flash = AnimationParams(
            2f * (VisualizerVer1.captureInterval / 1000f)
        )
        flash.setType(4)
        flash.enabled = true
        flash.step = 25f
        flash.setDistance(screenWidth.toInt())
        flash.delay = fn.toFloat()
        flash.enabled = true
        lyricsSetup = DefaultLyricsSetup()
        // Arc geometry in pixels: w from scaledHeight, the others from screenWidth, all times
        // sizeScale. In landscape with a 1080 px width, 1920 scaled height and sizeScale 1: w =
        // −187, wC = −236, wD = 1242, wE = 27.0 and wF = 27.
        val w = (scaledHeight * vNavi_YPos * MainVisualizer.sizeScale).toInt()
        val wC = (vNavi_XPos * screenWidth * MainVisualizer.sizeScale).toInt()
        val wD = (vNavi_width * screenWidth * MainVisualizer.sizeScale).toInt()
        val wE = screenWidth * vNavi_height * MainVisualizer.sizeScale
        val wF = (screenWidth * vNavi_height * MainVisualizer.sizeScale).toInt()
        val params = AnimationParams(
            VisualizerVer1.captureInterval * 1.2f / 1000f
        )
        params.setType(1)
        params.enabled = true
        params.delay = fn.toFloat()
        params.alpha = 254
        // indicator and bitmapLayer are only created here; bitmapCallback adds them to textManager
        // when a bitmap arrives.
        indicator = ArcIndicator(
            params,
            context,
            wD,
            w

        )
        indicator.setPrimaryColor(Color.parseColor("#bfffffff"))
        indicator.setSecondaryColor(Color.parseColor("#ffffffff"))
        indicator.setX(wC)
        (indicator as ArcIndicator).reversed = true
        (indicator as ArcIndicator).fullSweep = vNaviStartMax
        (indicator as ArcIndicator).arcStartAngle = vNaviStartAngle
        (indicator as ArcIndicator).ringSweep = vNaviStartMax.toFloat()
        (indicator as ArcIndicator).ringStartAngle = vNaviStartAngle.toFloat()
        indicator.setStrokeWidth(wE)
        indicator.setPrimaryWidth(wF.toFloat())
        indicator.setSecondaryWidth(wF.toFloat())
        indicator.primaryPaint.strokeCap = Paint.Cap.ROUND
        indicator.secondaryPaint.strokeCap = Paint.Cap.ROUND



        val rectShape = AnimationParams(
            1.0f * VisualizerVer1.captureInterval / 1000f
        )
        rectShape.setDelay(fn.toFloat())
        rectShape.setType(1)
        rectShape.enabled = true
        // The falling board is built here but draws only while showFalling is true, and
        // onZoomProgress keeps its speed at fallSpeed.
        val snowFlake = SnowFlake.load(context, "snow", 4, 15, 45)
        val fallingConfig = BoardConfig(context, 8, 20, 5)
        fallingBoard = FallingBoard(context, snowFlake, fallingConfig)
        // k and k2 are the ring wave's vertical and horizontal pixel positions, and w2 its size.
        // Portrait at 1080 px width and 607 scaled height: k = 210.6 → 210, k2 = 197.6 → 197, w2 =
        // 302.
        val k = scaledHeight * vVisualizerYPos * MainVisualizer.sizeScale
        val ellipticParams = AnimationParams(
            2f * (VisualizerVer1.captureInterval / 1000)
        )
        ellipticParams.enabled = true
        ellipticParams.setType(5)
        ellipticParams.setDistance(2000)
        ellipticParams.setDelay(fn.toFloat())
        val k2 = vVisualizerXPos * screenWidth * MainVisualizer.sizeScale

        val w2 = (vVisualizerWidth * screenWidth * MainVisualizer.sizeScale).toInt()
        val e = RingWave(
            context,
            k.toInt(),
            k2.toInt(),
            w2.toFloat(),
            180,
            ellipticParams
        )
        bitmapLayer = e
        // Each ring-wave progress value goes to onZoomProgress, which forwards it to
        // visualizerState and refreshes the falling speed.
        bitmapLayer.setListener { onZoomProgress(it) }
        bitmapLayer.spread = 3
        (bitmapLayer as RingWave).flagK = true
        bitmapLayer.mode = 0
        bitmapLayer.mirrored = false
        bitmapLayer.startOffset = 358
        bitmapLayer.sizeFactor = .18f


        bitmapLayer.setListener { onZoomProgress(it) }


        val params1_ = AnimationParams(
            .35f * VisualizerVer1.captureInterval / 1000f
        )
        params1_.setDelay(fn.toFloat())
        params1_.setType(8)
        params1_.setShift(-500)
        params1_.step = 10f
        params1_.enabled = true
        params1_.enabled = true

        textLayer = RotatableTextOverlay(context)
        // The title's x uses screenWidth × sizeScale, but its y uses scaledHeight without
        // sizeScale. Portrait at 1080 × 607 and sizeScale 1: x = 604, y = 182, size 1080 × 0.035 =
        // 37.8.
        val s = (screenWidth * vMusicNameXPos * MainVisualizer.sizeScale).toInt()
        val ssf = 1 * (VisualizerVer1.captureInterval / 1000f)
        val xParams = AnimationParams(
            ssf,
            -300,
            0
        )
        // This ends four capture intervals, in seconds, before fn. The PLAYING label below uses
        // three.
        xParams.setDelay(fn.toFloat() - (4 * (VisualizerVer1.captureInterval / 1000f)))
        xParams.setType(5)
        xParams.enabled = true

        val text = TextItem(
            context,
            AppPrefs.instance.songName.uppercase(Locale.getDefault()),
            s,
            (scaledHeight * vMusicNameYPos).toInt(),
            0,
            xParams
        )
        val titleSize = canvasWidth * vMusicTitleFontSize
        val style = text.style
        style.textSize = titleSize
        style.color = Color.parseColor("#ffffff")
        text.style.fontName = "atmospheric.ttf"
        text.style.align = Paint.Align.LEFT
        text.setTag("music_title")
        textManager.addText(text)

        // The artist's x uses canvasWidth and its y includes sizeScale, unlike the title above.
        val p1s = (canvasWidth * vArtistNameXPos * MainVisualizer.sizeScale).toInt()
        val params2 = AnimationParams(1.5f * (VisualizerVer1.captureInterval / 1000))
        params2.setDelay(fn.toFloat())
        params2.setType(5)
        params2.enabled = true
        val p1 = TextItem(
            context,
            MainVisualizer.savedNameTwo.uppercase(Locale.getDefault()),
            p1s,
            (scaledHeight * vArtistNameYPos * MainVisualizer.sizeScale).toInt(),
            0,
            params2
        )
        val ts1 = p1.style
        val nw = canvasWidth * vMusicArtistFontSize
        ts1.textSize = nw
        ts1.color = Color.parseColor("#ffffff")
        p1.style.fontName = "atmospheric.ttf"
        VisualUtils.logDebug("$p1s ssf $s ${text.getBounds(context).width()}")
        p1.style.align = Paint.Align.LEFT
        p1.setTag("artist")
        textManager.addText(p1)

        val bitmapRatio_w2 = (1) * (VisualizerVer1.captureInterval / 1000)
        showMillis = false
        val ffp = 2f * bitmapRatio_w2
        val ffp_ = AnimationParams(
            ffp
        )
        ffp_.enabled = true
        ffp_.setType(1)
        ffp_.setDelay(fn.toFloat())

        // The timer's y uses canvasHeight × vTimerTxYPos (1.59 in both setups), and its x is fixed
        // at 65% of the screen width. It starts as "00:00" and carries the "timer" tag.
        val timerY = (canvasHeight * vTimerTxYPos).toInt()
        val timerX = (screenWidth * 0.65f).toInt()
        val timer = TextItem(
            context,
            "00:00",
            timerX,
            timerY,
            0,
            ffp_
        )
        val timerStyle = timer.style
        timerStyle.color = Color.WHITE
        timerStyle.textSize = canvasWidth * vTimeSize
        timer.style.fontName = "Calculator.ttf"
        timer.style.align = Paint.Align.LEFT
        timer.setTag("timer")
        textManager.addText(timer)

        // t2 is only configured here; bitmapCallback adds it through addTextOnce.
        val p2w = (screenWidth * vPlayingXPos * MainVisualizer.sizeScale).toInt()
        val p2 = AnimationParams(
            1.0f * (VisualizerVer1.captureInterval / 1000f),
            -300,
            0
        )
        // This ends three capture intervals, in seconds, before fn. The title uses four.
        p2.setDelay(fn.toFloat() - (3 * (VisualizerVer1.captureInterval / 1000f)))
        p2.setType(5)
        p2.enabled = true
        val t2 = TextItem(
            context,
            "PLAYING",
            p2w,
            (scaledHeight * vPlayingYPos).toInt(),
            0,
            p2
        )
        val t2Style = t2.style
        t2Style.textSize = canvasWidth * vPlayingTextFontSize
        t2Style.color = Color.parseColor("#2e1414")
        t2.style.fontName = "ub.ttf"
        t2.style.align = Paint.Align.LEFT
        t2.setTag("musicPlayingLblDit")
        // Every bitmap delivered through setRectMainBitmap or setHeldBitmap runs this. Each run
        // creates a new cover and round rect that replace the previous run's, and adds the
        // indicator, the ring wave and the PLAYING label once. Those items are added only here,
        // so none of them draws until the first bitmap arrives.
        bitmapCallback = object : BitmapCallback {
            override fun onBitmap(bitmap: Bitmap) {
                val coverParams = AnimationParams(
                    (.1 * VisualizerVer1.captureInterval / 1000).toFloat()
                )
                coverParams.setDelay(fn.toFloat())
                coverParams.setType(4)
                coverParams.enabled = true
                coverParams.enabled = true
                coverParams.setMode(3)
                // Each run builds a new cover from the delivered bitmap at the mainCover
                // fractions. visualizerState.replace and textManager.replaceSticker swap it in for
                // the previous one.
                val mainCover = createBitmapItemFromBitmap(
                    bitmap,
                    mainCoverX,
                    mainCoverY,
                    mainCoverWidth,
                    mainCoverHeight,
                    "mainCover",
                    coverParams
                )

                visualizerState.replace(mainCover)

                // Frame values at or below maxValue leave the rotation as it was. Above it, the
                // rotation is value / 7000, so 14000 gives 2.0.
                mainCover.setFrameListener {
                    if (maxValue < it) {
                        mainCover.rotation = it / 1000f / 7f
                    }
                }

                // The cover's shadow is set to style 3 with a 25 dp radius and applied before the
                // sticker is swapped in.
                mainCover.shadow.style = 3
                mainCover.shadow.radius = Dimens.dpToPx(25f)
                mainCover.applyState(mainCover.shadow)
                mainCover.parent = mainCover
                textManager.replaceSticker(mainCover)

                textManager.addIndicator(indicator)
                textManager.addRenderer(bitmapLayer, 0)


                // The tint argument −1 is the ARGB int for opaque white. This reuses the single
                // rectShape params built in setupScene for every new round rect.
                val roundRect = createTintedBitmap(
                    vRectShapeX,
                    vRectShapeY,
                    vRectShapeWidth,
                    vRectShapeHeight,
                    "roundRect",
                    rectShape,
                    -1,
                )
                textManager.replaceSticker(roundRect)
                // The shadow radius is set after replaceSticker, on the same item that was just
                // registered.
                roundRect.shadow.radius = 5f
                textManager.addTextOnce(t2)
            }
        }


        setupSettings()

    }

    /**
     * Each SettingItem starts from the current value, and its callback casts the incoming value to
     * Float. Integer fields such as maxValue and startOffset truncate it.
     */
    fun setupSettings() {
        texts.add(
            SettingItem(
                scale,
                "\u0627\u0646\u062f\u0627\u0632\u0647 \u06a9\u0644 \u0648\u06cc\u0698\u0648\u0627\u0644\u0627\u06cc\u0632\u0631"
            ) { value -> scale = value as Float }
                .setMin(1).setMax(200).setDivider(100f)
        )
        texts.add(
            SettingItem(
                maxValue,
                "\u062d\u0633\u0627\u0633\u06cc\u062a \u0628\u06cc\u062a \u0647\u0627"
            ) { value -> maxValue = (value as Float).toInt() }
                .setMin(100).setMax(3000)
        )
        // The cast holds only after setupScene has assigned a RingWave to bitmapLayer; this method
        // is called at the end of setupScene.
        val visualizer = bitmapLayer as RingWave
        texts.add(
            SettingItem(
                visualizer.smoothRadius,
                "\u062a\u0627\u062b\u06cc\u0631 \u0631\u0648\u06cc \u0627\u0637\u0631\u0627\u0641"
            ) { value -> visualizer.smoothRadius = (value as Float).toInt() }
                .setMin(1).setMax(20)
        )
        texts.add(
            SettingItem(
                visualizer.decay2,
                "\u0646\u0631\u0645\u06cc \u062d\u0631\u06a9\u062a"
            ) { value -> visualizer.decay2 = value as Float }
                .setMin(10).setMax(60).setDivider(10f)
        )
        texts.add(
            SettingItem(
                visualizer.startOffset,
                "\u0686\u0631\u062e\u0634 \u062f\u0627\u06cc\u0631\u0647"
            ) { value -> visualizer.startOffset = (value as Float).toInt() }
                .setMin(0).setMax(1000)
        )
    }

    /**
     * Hides the center marker and the falling board and raises the three flags; init calls it
     * before setupScene.
     */
    fun resetFlags() {
        showCenterMarker = false
        flagS = true
        flagR = true
        showFalling = false
        flagU = true
    }

    /**
     * The progress is truncated to an Int before it reaches the animation manager.
     */
    override fun onZoomProgress(it: Float) {
        visualizerState?.setProgress(it.toInt())
        fallingBoard.setSpeed(fallSpeed)
    }

    /**
     * Layer order: overlay, then a full fill with textColor, the blurred backdrop, the falling
     * board, the center marker, the text manager, and the lyrics last. Nothing after the overlay
     * draws until scaledHeight is positive.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)

        if (scaledHeight > 0) {
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)
            if (showFalling) fallingBoard.draw(canvas)
            if (showCenterMarker) centerMarker?.draw(canvas)
            // The scale transform, scale × sizeScale around the canvas center, applies only when
            // scale differs from 1. It wraps only textManager, so the lyrics stay unscaled; with
            // scale exactly 1, sizeScale is not applied here.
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
            if (scale != 1f) canvas.restore()
            lyrics?.draw(canvas)
        }
    }


    override fun onPrepare() {
        // The renderer is reconfigured with the current screen sizes and bitmap before the other
        // layers refresh. textManager.prepare runs last.
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (scaledHeight * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )

        // These refresh the cached bitmaps and sizes of the falling board, the indicator and the
        // text layer.
        fallingBoard.loadBitmaps()
        indicator.updateStrokeWidths()
        textLayer.updateTextSize()
        textManager.prepare()
    }


    /**
     * canvasHeight gets the same ratio scaling as scaledHeight, so a 1080 px width gives 1920 in
     * 16:9 and 607 in 9:16. The debug log runs before setupScene, so it shows the scaledHeight
     * from any earlier call.
     */
    override fun init(fn: Int) {
        super.init(fn)
        canvasWidth = VisualUtils.getScreenWidth(context)
        canvasHeight = scaleWidth(canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug("$canvasWidth o_o $scaledHeight")

        resetFlags()

        setupScene(fn.toLong())

    }

    /**
     * The board's own layers draw first and super.onDraw draws on top of them.
     */
    override fun onDraw(canvas: Canvas) {
        drawExtras(canvas)
        super.onDraw(canvas)
    }

    /**
     * The height spec is derived from the width spec with the width's mode, so the view keeps the
     * hRatio:wRatio proportion; a 1080 px width in 9:16 measures 607 high.
     */
    override fun onMeasure(n: Int, n2: Int) {
        super.onMeasure(n, MeasureSpec.makeMeasureSpec(scaleWidth(MeasureSpec.getSize(n).toFloat()).toInt(), MeasureSpec.getMode(n)))
    }

    /**
     * The callback builds the new cover before the renderer receives the bitmap through setBitmap.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        this.mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap
        bitmapCallback.onBitmap(rectMainBitmap)
        shapeManager.setBitmap(secondBitmap, true)
    }

    /**
     * lyricsSetup is invoked first, and then a new ScrollTextBoard replaces this.lyrics. The
     * defaults below are set first; each matching aspect-ratio branch then overwrites some of
     * them, and any other ratio keeps them.
     */
    override fun setupLyrics(lyrics: String) {
        val s = AnimationParams(
            1.0f * VisualizerVer1.captureInterval / 1000
        )
        s.setDelay(allFrameNumbers.toFloat())
        s.setType(1)
        s.enabled = true
        lyricsSetup?.onSetup()

        val textBoard = ScrollTextBoard(context, lyrics, canvasWidth, canvasHeight)
        this.lyrics = textBoard
        textBoard.offsetX = (.15f * canvasWidth).toInt()
        textBoard.offsetY = (.8f * scaledHeight).toInt()
        textBoard.lineWidth = (.7f * canvasWidth).toInt()
        textBoard.lineSpacing = Dimens.dpToPx(12f)
        // itemWidth and itemHeight are set on LyricsLayer itself, not on this board's textBoard.
        LyricsLayer.itemWidth = (.7f * canvasWidth).toInt()
        textBoard.reverse = true
        textBoard.speed = 4.0f
        LyricsLayer.itemHeight = (.1f * scaledHeight).toInt()
        textBoard.titleSize = VisualUtils.dpToPx(10f).toInt()
        // The background paint is fully transparent, so the lyrics draw without a backing box.
        textBoard.backgroundPaint.color = Color.argb(0, 0, 0, 0)
        textBoard.alignment = Layout.Alignment.ALIGN_OPPOSITE
        // Only the exact result "Farsi" selects
        // the Arabic-script typeface; every other result uses gothic.
        val lng = LyricsService.detectLanguage(lyrics)
        if (lng == "Farsi") {
            textBoard.textPaint.setTypeface(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "typefaces/Kohinoor Arabic Semibold.ttf"
                )
            )
        } else {
            textBoard.textPaint.setTypeface(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "typefaces/gothic.ttf"
                )
            )
        }

        if (MainVisualizer.aspectRatio == 16f / 9f) {
            textBoard.offsetY = (.64f * scaledHeight).toInt()
            textBoard.offsetX = (.1f * canvasWidth).toInt()
            LyricsLayer.itemHeight = (.3f * scaledHeight).toInt()
            textBoard.lineWidth = (.8f * canvasWidth).toInt()
            LyricsLayer.itemWidth = (.8f * canvasWidth).toInt()
            textBoard.titleSize = VisualUtils.dpToPx(15f).toInt()
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
            textBoard.offsetY = (.36f * scaledHeight).toInt()
            textBoard.offsetX = (canvasWidth * .56f).toInt()
            LyricsLayer.itemHeight = (.6f * scaledHeight).toInt()
            textBoard.lineSpacing = Dimens.dpToPx(5f)
            textBoard.lineWidth = (.4f * canvasWidth).toInt()
            textBoard.titleSize = VisualUtils.dpToPx(10f).toInt()
        } else if (MainVisualizer.aspectRatio == 1f) {
            textBoard.offsetY = (.735f * scaledHeight).toInt()
            textBoard.offsetX = (.15f * canvasWidth).toInt()
            LyricsLayer.itemHeight = (.25f * scaledHeight).toInt()
        }
    }

    /**
     * The bitmap goes to the base class and then through the same callback as setRectMainBitmap;
     * the result is always 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        super.setHeldBitmap(bitmap)
        bitmapCallback.onBitmap(bitmap)
        return 1
    }

    /**
     * timeMs is reduced to whole seconds by integer division, so 65432 gives 65. The managers get
     * offsetMs + 65 and 65, and the base class gets seconds in place of timeMs.
     */
    override fun updateTimer(timeMs: Int, offsetMs: Int) {
        val totMs = timeMs / 1000

        textManager.update(offsetMs + totMs, totMs)
        visualizerState?.update(offsetMs + totMs, totMs)
        super.updateTimer(totMs, offsetMs)
    }

}
