/*
 * Builds and draws an animated music scene on a View. The scene has a blurred background,
 * cover-art stickers, title and artist text, a line indicator, two radial waves, a watermark and
 * an optional lyrics layer. The constructor picks one of three layout presets from
 * MainVisualizer.aspectRatio. init then sizes BaseBoard's canvas, raises the flags and calls
 * onCreateScene, which builds the layers and registers the radial-wave settings. Items that need
 * the cover image are built in a bitmap callback fired by setRectMainBitmap and setHeldBitmap, and
 * updateTimer advances text and animation state each tick while onDraw layers everything through
 * drawExtras before the parent draws.
 */
package calrador.photog.future.ir.visualizer.ver2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import app.animation.AnimationManager
import app.audio.Dimens
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.falling.SnowFlake
import app.visualizer.shapes.LineIndicator
import lyrics.LyricsService
import app.lyrics.LyricsLayer
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import app.animation.AnimationParams
import params.ColorLuma
import app.visualizer.BlurredBitmapRenderer
import app.settings.SettingItem
import visualizer.shape.BaseShape
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.effect.ShadowEffect
import app.visualizer.text.TextItem
import app.visualizer.text2.SyncTextBoard
import app.videoencoder.VisualUtils
import app.visualizer2.RadialWave

class BottomGradientColorWithCircleVisualizer : BaseBoard {
    /**
     * Set to true at the start of onCreateScene.
     */
    var initialized = false
    /**
     * readyFlag, drawFlag and useFrame start false and are raised together by setupFlags, which
     * init calls before onCreateScene.
     */
    var readyFlag = false
    var drawFlag = false
    var useFrame = false
    /**
     * Cleared at the end of the bitmap callback each time a cover bitmap is delivered.
     */
    var textureStyle = false
    /**
     * Passed to fallingBoard.setSpeed on every onZoomProgress call; nothing in this class assigns
     * it after its 0f initializer.
     */
    var currentLevel = 0f

    private var bottomRect: BaseShape? = null

    private var defaultTypeface: Typeface? = null
    /**
     * Height-to-width factors for scaleByRatio; with these defaults a 1080-wide canvas becomes
     * 1080 * 5 / 4 = 1350 tall.
     */
    var hRatio: Float = 5f
    var wRatio: Float = 4f
    /**
     * Layout fractions: the defaults below stay in effect only when the constructor matches none
     * of the three presets, or when the attrs constructor is used.
     */
    var vBitmap_rect_Xpos: Float = 0.090f
    var vBitmap_rect_ypos: Float = 0.170f

    var vBackBoxX: Float = 0.15f
    var vBackBoxY: Float = 0.15f
    var vStrokeCircleX: Float = -0.11f
    var vStrokeCircleY: Float = 0.70f
    var vStrokeCircleRadius: Float = 1.22f
    var vBackBoxShadowY: Float = 0.135f
    var vBackBoxShadowHeight: Float = 0.73f
    var vBackBoxWidth: Float = 0.70f
    var vBackBoxHeight: Float = 0.70f
    var vTopCoverHeight: Float = 0.70f
    var vSliceCover: Float = 1.8f
    var vVisualizerYPos: Float = 0.845f
    var vVisualizerXPos: Float = 0.228f
    var vVisualizerCircleRotation: Int = 570
    var vVisualizerWidth: Float = 0.625f
    var vNavi_YPos: Float = -0.13f
    var vNavi_XPos: Float = -0.12f

    var vNaviStartAngle: Int = 270
    var vNaviStartMax: Int = 360
    var vNavi_width: Float = 0.685f
    var vNavi_height: Float = 7.2f
    var vTimerTxYPos: Float = 0.722f
    var vMusicNameYPos: Float = 0.650f
    var vRjBelowTagYPos: Float = 0.668f
    var vRjTextYPos: Float = 0.810f
    var vRjTextXPos: Float = 0.4842f
    var vRjTagFontSize: Int = 14
    var vMusicTitleFontSize: Int = 14
    var vMusicArtistFontSize: Int = 12
    var vBackCoverWidth: Float = 0.940f
    var vBackCoverHeight: Float = 0.940f
    var vGradientYPos: Float = 0.50f
    var vGradientHeight: Float = 0.60f

    constructor(context: Context) : super(context) {
        val aspectRatio = MainVisualizer.aspectRatio
        // The comparisons are exact float equality, so a ratio that is close to, but not exactly,
        // one of these three values keeps the defaults.
        if (aspectRatio == 1.7777778f) {
            setup16x9()
        } else if (aspectRatio == 0.5625f) {
            setup9x16()
        } else if (aspectRatio == 1.0f) {
            setup1x1()
        }
    }


    /**
     * Height = width * hRatio / wRatio, truncated toward zero and returned as a Float: with the
     * 9x16 preset, 1080 * 9 / 16 = 607.5 gives 607.
     */
    fun scaleByRatio(width: Float): Float {
        return (width * hRatio / wRatio).toInt().toFloat()
    }

    /**
     * Makes the height 16/9 of the width (1080 becomes 1920) and overwrites the layout fractions.
     * Compared with setup1x1, it differs in visualizer position and width, back-box geometry,
     * title and artist font sizes, and gradient placement.
     */
    fun setup16x9() {
        hRatio = 16f
        wRatio = 9f
        VisualUtils.logDebug("16*9")

        vBitmap_rect_ypos = 0.088f

        vNavi_YPos = 0.8354167f
        vNavi_XPos = 0.450f
        vNaviStartAngle = 250
        vNaviStartMax = 360
        vNavi_width = 0.450f
        vTimerTxYPos = 0.760f
        vMusicNameYPos = 0.730f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.980f
        vRjTextXPos = 0.5f

        vStrokeCircleY = -0.40f
        vStrokeCircleX = 0.74f
        vStrokeCircleRadius = 0.90f

        vVisualizerYPos = 0.439f
        vVisualizerXPos = 0.5f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.270f

        vBackBoxX = 0.25f
        vBackBoxY = 0.30f
        vBackBoxWidth = 0.50f
        vTopCoverHeight = 0.50f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.190f

        vBackCoverWidth = 0.940f
        vBackCoverHeight = 0.940f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 26
        vMusicArtistFontSize = 19
        vGradientYPos = 0.45f
        vGradientHeight = 1f
    }

    /**
     * Equal ratios, so scaleByRatio returns the width unchanged; this preset uses the widest
     * visualizer (0.363), the largest back box (0.65) and the largest fonts (44 and 28).
     */
    fun setup1x1() {
        hRatio = 1f
        wRatio = 1f
        VisualUtils.logDebug("1*1")

        vBitmap_rect_ypos = 0.088f

        vNavi_YPos = 0.8354167f
        vNavi_XPos = 0.450f
        vNaviStartAngle = 250
        vNaviStartMax = 360
        vNavi_width = 0.450f
        vTimerTxYPos = 0.760f
        vMusicNameYPos = 0.730f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.980f
        vRjTextXPos = 0.5f

        vStrokeCircleY = -0.40f
        vStrokeCircleX = 0.74f
        vStrokeCircleRadius = 0.90f

        vVisualizerYPos = 0.475f
        vVisualizerXPos = 0.5f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.363f

        vBackBoxX = 0.175f
        vBackBoxY = 0.150f
        vBackBoxWidth = 0.650f
        vTopCoverHeight = 0.650f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.190f

        vBackCoverWidth = 0.940f
        vBackCoverHeight = 0.940f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 44
        vMusicArtistFontSize = 28
        vGradientYPos = 0.5f
        vGradientHeight = 0.6f
    }

    /**
     * Makes the height 9/16 of the width and places the visualizer lower, at 0.570, with the back
     * box at y 0.120.
     */
    fun setup9x16() {
        hRatio = 9f
        wRatio = 16f
        VisualUtils.logDebug("9*16")

        vBitmap_rect_ypos = 0.088f

        vNavi_YPos = 0.8354167f
        vNavi_XPos = 0.450f
        vNaviStartAngle = 250
        vNaviStartMax = 360
        vNavi_width = 0.450f
        vTimerTxYPos = 0.760f
        vMusicNameYPos = 0.730f
        vRjBelowTagYPos = 0.711f
        vRjTextYPos = 0.980f
        vRjTextXPos = 0.5f

        vStrokeCircleY = -0.40f
        vStrokeCircleX = 0.74f
        vStrokeCircleRadius = 0.90f

        vVisualizerYPos = 0.570f
        vVisualizerXPos = 0.5f
        vVisualizerCircleRotation = 555
        vVisualizerWidth = 0.270f

        vBackBoxX = 0.25f
        vBackBoxY = 0.120f
        vBackBoxWidth = 0.50f
        vTopCoverHeight = 0.50f
        vBackBoxHeight = 0.18f
        vSliceCover = 1.8f
        vBackBoxShadowY = 0.465f
        vBackBoxShadowHeight = 0.190f

        vBackCoverWidth = 0.940f
        vBackCoverHeight = 0.940f
        vRjTagFontSize = 8
        vMusicTitleFontSize = 26
        vMusicArtistFontSize = 19
        vGradientYPos = 0.6f
        vGradientHeight = 0.6f
    }

    /**
     * Runs no preset, so hRatio/wRatio stay 5/4 and every layout field keeps its declared default.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Must run after BaseBoard.canvasWidth is set, as init does, because the debug line divides by
     * it; scene items are created here, but the cover-dependent ones wait for bitmapCallback.
     */
    fun onCreateScene(animStart: Long) {
        initialized = true
        analyzerConfig = AnalyzerConfig(3, 4, 0).also { it.rawOutput = false }
        // These go into the companion object, so the values are shared by every instance of this
        // class.
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        canvasHeight2 = scaleByRatio(screenWidth)
        VisualUtils.logDebug("${canvasHeight2 / BaseBoard.canvasWidth}  nesbat")

        defaultTypeface =
            Typeface.createFromAsset(
                context.assets, "typefaces/Yolissa Demo.otf"
            )
        canvasHeight2 = scaleByRatio(screenWidth).toInt().toFloat()
        // drawing background
        this.shapeManager = BlurredBitmapRenderer(
            context,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(),
            (canvasHeight2 * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        ).also {
            it.motionEnabled = true
            it.centered = false
            it.blurRadius = 120f
        }
        // mainEffect is the same object later handed to the gradient and both rounded-rect covers
        // inside the callback.
        val mainEffect = AnimationParams(0.0f)
        mainEffect.setType(0)
        mainEffect.startTime = animStart.toFloat()
        mainEffect.enabled = true
        // add animation group
        val anim = AnimationManager(1500).also { visualizerState = it }
        val animSettings = anim.config
        animSettings.mode = 1
        animSettings.delay = 300
        animSettings.duration = 800

        val shadowParams = AnimationParams(1.0f * (VisualizerVer1.captureInterval / 1000.0f))
        shadowParams.enabled = true
        shadowParams.setType(0)
        shadowParams.setStart(animStart.toFloat())

        val light = createBitmapItem(
            2131231118,
            -0.5f,
            -0.4f,
            2.0f,
            2.0f,
            "light",
            shadowParams
        )
        // viewModel holds the same light item that was added as a sticker and then passed to
        // drawWithFade.
        viewModel = light
        this.textManager.addSticker(light)
        drawWithFade(viewModel)

        // The distance set here is overwritten in the callback with -topCover.offsetX; backBox and
        // topCover both receive this same AnimationParams object.
        val backBoxEffect = AnimationParams(0.2f * (VisualizerVer1.captureInterval / 1000.0f)).apply {
            setType(4)
            setDirection(7)
            enabled = true
            speed = 10.0f
            setDistance(screenWidth.toInt())
            startTime = animStart.toFloat()
            enabled = true
        }
        val backBoxX = vBackBoxX
        val backBoxY = vBackBoxY
        val backBoxWidth = vBackBoxWidth
        val backBoxHeight = vBackBoxHeight
        // Created with a null bitmap; its appearance comes from the ShadowEffect applied next,
        // with the opaque color argb(255, 76, 56, 43).
        val backBox = createBitmapItemFromBitmap(
            null,
            backBoxX, backBoxY, backBoxWidth, backBoxHeight,
            "backBox",
            backBoxEffect
        )
        val backBoxStyle = ShadowEffect(50, 1)
        backBoxStyle.enabled = true
        backBoxStyle.color = Color.argb(255, 76, 56, 43)
        backBox.applyState(backBoxStyle)
        val strokeCircleEffect =
            AnimationParams(5 * (VisualizerVer1.captureInterval / 1000).toFloat()).apply {
                enabled = true
                setType(7)
                setDistance(2000)
                setStart(animStart.toFloat())
            }
        val strokeCircle = createBitmapItemFromBitmap(
            null,
            vStrokeCircleX,
            vStrokeCircleY,
            vStrokeCircleRadius,
            vBackBoxHeight,
            "strokeCircle",
            strokeCircleEffect
        )
        val strokeCircleStyle = ShadowEffect(50, 3).apply {
            enabled = true
            color = Color.argb(20, 255, 255, 255)
            outlined = true
        }

        strokeCircle.applyState(strokeCircleStyle)
        // These fixed sizes replace the radius and height arguments passed to
        // createBitmapItemFromBitmap above.
        strokeCircle.width = 20f
        strokeCircle.height = 20f
        this.textManager.addSticker(strokeCircle)
        // the cover items and titles are built once the cover bitmap arrives
        this.bitmapCallback = BaseBoard.BitmapCallback {
            val topCover = createBitmapItemFromBitmap(
                mainBitmap,
                vBackBoxX, vBackBoxY, vBackBoxWidth, vTopCoverHeight,
                "topCover",
                backBoxEffect
            )
            // The negated offset of the top cover becomes the shared effect's distance, so the
            // value set from screenWidth earlier no longer applies.
            backBoxEffect.setDistance(-topCover.offsetX.toInt())
            val imageStyle = topCover.shadow
            imageStyle.shape = 3
            topCover.applyState(imageStyle)
            textManager.replaceSticker(topCover)

            val gradient = createTintedBitmap(-0.1f, vGradientYPos, 1.3f, vGradientHeight, "gradient", mainEffect, Color.BLACK)
            gradient.shadow.radius = Dimens.dpToPx(40f)
            this.textManager.replaceSticker(gradient)
            // left and top are read only after the sticker has been handed to replaceSticker.
            val gradientLeft = gradient.left
            val gradientTop = gradient.top.toFloat()
            // Vertical gradient from transparent at top to black at top * 1.3, clamped past the
            // ends: a top of 1000 fades over y 1000 to 1300 and stays black below.
            gradient.shadow.shadowPaint.shader = LinearGradient(
                gradientLeft,
                gradientTop,
                gradientLeft,
                gradientTop * 1.3f,
                Color.TRANSPARENT,
                Color.BLACK,
                Shader.TileMode.CLAMP
            )
            gradient.shadow.gradient = true

            // Each coordinate is one of three candidates chosen by ColorLuma.select; the rounded
            // cover and its stroke frame take the same path.
            val roundRectX = ColorLuma(0.1f, 0.1f, 0.08541f).select()
            val roundRectY = ColorLuma(0.6145f, 0.6145f, 0.5932f).select()
            val roundRectWidth = ColorLuma(0.29f, 0.29f, 0.22f).select()
            val roundRectHeight = ColorLuma(0.29f, 0.29f, 0.22f).select()
            val roundRectCover = createBitmapItemFromBitmap(
                mainBitmap,
                roundRectX,
                roundRectY,
                roundRectWidth,
                roundRectHeight,
                "roundRectCover",
                mainEffect
            )
            // The stroke frame slightly exceeds the cover on every side: with the first candidates
            // it starts 0.1 - 0.09583 = 0.00417 further left and ends 0.39483 against 0.39 on the
            // right.
            val strokeRoundRectCover = createTintedBitmap(
                ColorLuma(0.09583333f, 0.09583333f, 0.0804f).select(),
                ColorLuma(0.60833335f, 0.60833335f, 0.59057f).select(),
                ColorLuma(0.299f, 0.299f, 0.228f).select(),
                ColorLuma(0.299f, 0.299f, 0.228f).select(),
                "strokeRoundRectCover",
                mainEffect, 0
            )
            // A 1.2dp white stroke with the same 25dp corner radius as the cover, so the outline
            // follows the image corners.
            strokeRoundRectCover.shadow.setStroke(true, Dimens.dpToPx(1.2f).toInt(), Color.WHITE)
            val strokeStyle = strokeRoundRectCover.shadow
            strokeStyle.shape = 1
            strokeStyle.radius = Dimens.dpToPx(25f)
            strokeRoundRectCover.shadow.enabled = true
            val coverStyle = roundRectCover.shadow
            coverStyle.shape = 1
            coverStyle.radius = Dimens.dpToPx(25f)
            roundRectCover.applyState(roundRectCover.shadow)
            // The stroke frame is registered first; its shadow color is then set to 0, fully
            // transparent ARGB, with the gradient disabled. It is re-prepared and re-applied
            // before the cover image itself is registered.
            textManager.replaceSticker(strokeRoundRectCover)
            val strokeStyleAfter = strokeRoundRectCover.shadow
            strokeStyleAfter.color = 0
            strokeStyleAfter.gradient = false
            strokeStyleAfter.prepare()
            strokeRoundRectCover.applyState(strokeRoundRectCover.shadow)
            textManager.replaceSticker(roundRectCover)

            // This reference is filled in further down in onCreateScene, so the callback must not
            // fire before onCreateScene has finished.
            textManager.addIndicator(indicator)
            //music name
            val titleX = ColorLuma(0.43f, 0.43f, 0.35f).select()
            val titleY = ColorLuma(0.73f, 0.73f, 0.64162f).select()
            val titleSize = ColorLuma(44.0f, 26.0f, 44.0f).select()

            // Horizontal text position in pixels: with screenWidth 1080, titleX 0.43 and sizeScale
            // 1, px is 464.
            val px = (screenWidth * titleX * MainVisualizer.sizeScale).toInt()

            val animInfo = AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.0f)
            animInfo.setStart(animStart.toFloat())
            animInfo.setType(2)
            animInfo.enabled = true

            // Unlike the artist line, this vertical position is not multiplied by sizeScale.
            val height = (canvasHeight2 * titleY).toInt()
            val flags = 0

            val musicTitle = TextItem(
                context, MainVisualizer.savedNameOne, px, height,
                flags, animInfo
            )
            musicTitle.style.textSize = VisualUtils.spToPx(context, titleSize)
            musicTitle.style.color = Color.WHITE
            musicTitle.style.fontName = "Metropolitano-Bold.ttf"
            val align = Paint.Align.LEFT
            musicTitle.style.align = align
            musicTitle.setTag("music_title")
            // Title and artist go through addTextOnce, while the watermark below uses addText.
            textManager.addTextOnce(musicTitle)

            //music artist name
            val artistX = ColorLuma(0.44f, 0.44f, 0.36f).select()
            val artistY = ColorLuma(0.7939583f, 0.7939583f, 0.690504f).select()
            val artistSize = ColorLuma(28.0f, 19.0f, 28.0f).select()

            val px2 = (screenWidth * artistX * MainVisualizer.sizeScale).toInt()

            val animInfo2 = AnimationParams(VisualizerVer1.captureInterval / 1000 * 1.5f)
            animInfo2.setStart(animStart.toFloat())
            animInfo2.setType(2)
            animInfo2.enabled = true

            // With canvasHeight2 1920, artistY 0.7939583 and sizeScale 1, height2 is 1524.
            val height2 = (canvasHeight2 * artistY * MainVisualizer.sizeScale).toInt()
            val flags2 = 0

            val musicArtist =
                TextItem(context, MainVisualizer.savedNameTwo, px2, height2, flags2, animInfo2)
            musicArtist.style.textSize = VisualUtils.spToPx(context, artistSize)
            musicArtist.style.color = Color.parseColor("#ffe828")
            musicArtist.style.fontName = "Metropolitano-Bold.ttf"
            VisualUtils.logDebug("$px2 ssf $px " + musicTitle.getBounds(context).width())
            musicArtist.style.align = align
            musicArtist.setTag("artist")
            textManager.addTextOnce(musicArtist)
            textureStyle = false
        }

        val flashEffect = AnimationParams(1.1f * (VisualizerVer1.captureInterval / 1000.0f)).apply {
            setType(1)
            startTime = animStart.toFloat()
            enabled = true
        }
        val naviX = ColorLuma(0.45f, 0.45f, 0.35625f).select()
        val naviY = ColorLuma(0.8354167f, 0.8354167f, 0.7104338f).select()
        val naviHeight = canvasHeight2 * naviY
        val scale = MainVisualizer.sizeScale
        // Indicator width: with vNavi_width 0.45 (the value in all three presets), screenWidth
        // 1080 and scale 1, naviWidth is 486.
        val naviWidth = (vNavi_width * screenWidth * scale).toInt()

        val naviParams = AnimationParams(VisualizerVer1.captureInterval / 1000.0f).apply {
            setType(5)
            enabled = true
            startTime = animStart.toFloat()
            maxAlpha = 254
        }

        indicator = LineIndicator(
            naviParams,
            context,
            naviWidth,
            (naviHeight * scale).toInt()
        )
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        indicator.setPrimaryColor(-1)
        indicator.setSecondaryColor(Color.parseColor("#ab9645"))
        indicator.setX((naviX * screenWidth * scale).toInt())
        indicator.dotRadius = Dimens.dpToPx(7f)
        // Stroke widths as fractions of screen width: 1080 * 0.006 = 6.48 truncates to 6, and 1080
        // * 0.005 = 5.4 to 5.
        indicator.setPrimaryWidth((screenWidth * 0.006 * scale).toInt().toFloat())
        indicator.setSecondaryWidth((screenWidth * 0.005 * scale).toInt().toFloat())
        val cap = Paint.Cap.SQUARE
        indicator.primaryPaint.strokeCap = cap
        indicator.secondaryPaint.strokeCap = cap
        //snow intro
        val snowAnim = AnimationParams(1.0f).apply {
            setStart(animStart.toFloat())
            setType(1)
            enabled = true
        }
        val snowFlakes = SnowFlake.load(context, "snow", 4, 15, 45)

        val config = BoardConfig(context, 8, 20, 5)
        // setupFlags sets showFalling to false before this runs, so drawExtras skips this board
        // unless showFalling is turned on elsewhere; onPrepare and onZoomProgress still call it.
        this.fallingBoard = FallingBoard(context, snowFlakes, config)

        // Centre and radius: with the 16x9 preset, screenWidth 1080, canvasHeight2 1920 and scale
        // 1, centerY = 842, centerX = 540 and radius = 1080 * 0.270 = 291.
        val visualizerY = canvasHeight2 * vVisualizerYPos
        val visualizerScale = MainVisualizer.sizeScale
        val visualizerX = (vVisualizerXPos * screenWidth * visualizerScale).toInt().toFloat()
        val visualizerWidth = (screenWidth * vVisualizerWidth * visualizerScale).toInt().toFloat()

        val animParams2 = AnimationParams(VisualizerVer1.captureInterval / 1000 * 1.0f).apply {
            enabled = true
            setType(5)
            setStart(animStart.toFloat())
        }
        val centerY = (visualizerY * visualizerScale).toInt()
        val centerX = visualizerX.toInt()
        val radius = visualizerWidth.toInt().toFloat()
        // Both waves report progress to onZoomProgress, so either one can move the animation
        // manager.
        this.bitmapLayer = RadialWave(context, centerY, centerX, radius, 380, animParams2).apply {
            setListener { progress ->
                this@BottomGradientColorWithCircleVisualizer.onZoomProgress(progress)
            }
        }
        bitmapLayer.spread = 3
        (bitmapLayer as RadialWave).clipInner = true
        bitmapLayer.sizeFactor = 0.13f
        bitmapLayer.mirrored = false
        bitmapLayer.startOffset = 190

        // The assignments made through this alias run after the ones above, so the effective
        // values are startOffset 241 and mirrored true.
        val radialWave1 = this.bitmapLayer as RadialWave
        radialWave1.decay2 = 2.2f
        radialWave1.startOffset = 241
        radialWave1.smoothRadius = 3
        radialWave1.mode = 1
        radialWave1.mirrored = true
        radialWave1.inverted = false

        overlayLayer = RadialWave(context, centerY, centerX, radius, 100, animParams2)
            .apply {
                setListener { progress ->
                    this@BottomGradientColorWithCircleVisualizer.onZoomProgress(
                        progress
                    )
                }
            }
        overlayLayer.spread = 3
        // Set the color before calling applyColor below, which is also the order the settings
        // color item follows.
        overlayLayer.colors.color = Color.parseColor("#e8ac7e")
        (overlayLayer as RadialWave).clipInner = true
        overlayLayer.mode = 0
        overlayLayer.sizeFactor = 0.1f
        overlayLayer.mirrored = false
        overlayLayer.startOffset = 110

        // startOffset ends at 298, overriding the 110 assigned just above.
        val radialWave2 = overlayLayer as RadialWave
        radialWave2.decay2 = 1.5f
        radialWave2.startOffset = 298
        radialWave2.applyColor()
        radialWave2.smoothRadius = 6
        radialWave2.inverted = false
        // Both waves are registered at the same index, the overlay first.
        textManager.addRenderer(overlayLayer, 0)
        textManager.addRenderer(bitmapLayer, 0)

        // watermark
        val rju = vRjTextXPos
        val rjv = vRjTextYPos
        // Centred watermark: with rju 0.5, screenWidth 1080 and scale 1, pxu is 540, and with
        // canvasHeight2 1920, pxv is 1920 * 0.98 = 1881.
        val pxu = (screenWidth * rju * MainVisualizer.sizeScale).toInt()
        val animParams5 = AnimationParams((VisualizerVer1.captureInterval / 1000 * 2).toFloat()).apply {
            setStart(animStart.toFloat())
            setType(5)
            enabled = true
        }
        val pxv = (canvasHeight2 * rjv * MainVisualizer.sizeScale).toInt()
        val flags5 = 0
        val tiWm = TextItem(context, "Created by Visualizer", pxu, pxv, flags5, animParams5)
        tiWm.style.textSize = VisualUtils.spToPx(context, vRjTagFontSize.toFloat())
        tiWm.style.color = Color.WHITE
        tiWm.style.fontName = "Bebas Neue Pro Bold.otf"
        tiWm.style.align = Paint.Align.CENTER
        tiWm.setTag("rjTag")
        textManager.addText(tiWm)
        // Called last, because addSettings casts bitmapLayer and overlayLayer to RadialWave, and
        // the casts throw ClassCastException if either holds another type.
        addSettings()
    }

    // radial wave setting
    fun addSettings() {
        // The lambdas below capture these live layers, so a settings change applies directly to
        // the waves being drawn.
        val radialWave = this.bitmapLayer as RadialWave
        val radialWave2 = this.overlayLayer as RadialWave

        // The callback receives the value as a Float; integer fields truncate it, so 7.8 becomes
        // smoothRadius 7.
        texts.add(
            SettingItem(radialWave.smoothRadius, "تاثیر روی اطراف") { obj ->
                radialWave.smoothRadius = (obj as Float).toInt()
            }.setMin(1).setMax(20)
        )
        texts.add(
            SettingItem(radialWave.decay2, "نرمی حرکت") { obj ->
                radialWave.decay2 = obj as Float
            }.setMin(10).setMax(60).setDivider(10.0f)
        )
        texts.add(
            SettingItem(radialWave.startOffset, "چرخش دایره") { obj ->
                radialWave.startOffset = (obj as Float).toInt()
            }.setMin(0).setMax(1000)
        )
        texts.add(
            SettingItem(radialWave2.startOffset, "چرخش دایره ویژوالایزر دوم") { obj ->
                radialWave2.startOffset = (obj as Float).toInt()
            }.setMin(0).setMax(1000)
        )
        texts.add(
            SettingItem(radialWave2.smoothRadius, "تاثیر روی اطراف ویژوالایزر دوم") { obj ->
                radialWave2.smoothRadius = (obj as Float).toInt()
            }.setMin(1).setMax(20)
        )
        texts.add(
            SettingItem(radialWave2.decay2, "نرمی حرکت ویژوالایزر دوم") { obj ->
                radialWave2.decay2 = obj as Float
            }.setMin(10).setMax(60).setDivider(10.0f)
        )
        texts.add(
            SettingItem(SettingItem.ColorItem(), "رنگ ویژوالایزر دوم") { obj ->
                val colorItem = obj as SettingItem.ColorItem
                // applyColor follows the assignment so the new color takes effect, matching the
                // setup order in onCreateScene.
                radialWave2.colors.color = colorItem.color
                radialWave2.applyColor()
            }
        )
    }

    /**
     * Runs from init before onCreateScene; showFalling false keeps the falling board from being
     * drawn.
     */
    fun setupFlags() {
        readyFlag = true
        drawFlag = true
        showFalling = false
        useFrame = true
    }

    override fun onZoomProgress(fract: Float) {
        val manager = visualizerState
        if (manager != null) {
            // toInt truncates the fraction, so any progress from 0.0 to 0.999 reaches the manager
            // as 0.
            manager.setProgress(fract.toInt())
        }
        fallingBoard.setSpeed(currentLevel)
    }


    /**
     * Draw order: overlay, then (once canvasHeight2 is positive) a full-canvas fill with
     * textColor, background, falling board, stickers and texts, then lyrics; each layer paints
     * over the previous ones. canvasHeight2 stays 0 until onCreateScene, so earlier frames get
     * only the overlay.
     */
    override fun drawExtras(canvas: Canvas) {
        this.drawOverlay(canvas)
        if (canvasHeight2 > 0f) {
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)

            if (this.showFalling)
                fallingBoard.draw(canvas)

            textManager.draw(canvas)
            val lyricsLayer = lyrics
            if (lyricsLayer != null) {
                lyricsLayer.draw(canvas)
            }
        }
    }

    /**
     * Resizes the background to the scaled canvas with secondBitmap before the falling board and
     * text manager are prepared.
     */
    override fun onPrepare() {
        val scale = MainVisualizer.sizeScale
        shapeManager.resize(scale, 0, 0, (screenWidth * scale).toInt(), (canvasHeight2 * scale).toInt(), secondBitmap)
        fallingBoard.prepare()
        textManager.prepare()
    }

    /**
     * Order matters: canvas size is set first so onCreateScene's debug ratio and layout read it,
     * and the flags are set before the scene is built.
     */
    override fun init(animationDelta: Int) {
        super.init(animationDelta)
        BaseBoard.canvasWidth = VisualUtils.getScreenWidth(context)
        // Shared canvas height from the preset: a width of 1080 with the 16x9 preset gives 1920.
        BaseBoard.canvasHeight = scaleByRatio(BaseBoard.canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug("${BaseBoard.canvasWidth} o_o $canvasHeight2")
        setupFlags()
        onCreateScene(animationDelta.toLong())
    }

    /**
     * drawExtras runs first, so whatever super.onDraw paints lands on top of the scene.
     */
    override fun onDraw(canvas: Canvas) {
        this.drawExtras(canvas)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Keeps the parent's width and mode and forces the height through scaleByRatio: an exact
        // 1080 width with the 1x1 preset yields an exact 1080 height.
        val scaledHeight = scaleByRatio(View.MeasureSpec.getSize(widthMeasureSpec).toFloat())
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                scaledHeight.toInt(),
                View.MeasureSpec.getMode(widthMeasureSpec)
            )
        )
    }

    /**
     * mainBitmap is assigned before the callback fires, because the callback builds the covers
     * from mainBitmap; the background then switches to the same bitmap.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap
        bitmapCallback.onBitmap(rectMainBitmap)
        shapeManager.setBitmap(rectMainBitmap, true)
    }

    /**
     * Applies shared defaults first, then per-ratio overrides using the same exact comparisons as
     * the constructor. LyricsLayer.itemWidth and itemHeight are set on the type, not on this layer
     * instance.
     */
    override fun setupLyrics(lyrics: String) {
        val layer = SyncTextBoard(context, lyrics, BaseBoard.canvasWidth, BaseBoard.canvasHeight)
        this.lyrics = layer
        // Default placement: with canvasWidth 1080, offsetX is 669, lineWidth 486 and itemWidth
        // 540.
        layer.offsetX = (BaseBoard.canvasWidth * 0.62f).toInt()
        layer.offsetY = (canvasHeight2 * 0.9f).toInt()
        layer.bodySize = VisualUtils.dpToPx(6f).toInt()
        layer.lineWidth = (BaseBoard.canvasWidth * 0.45f).toInt()
        LyricsLayer.itemWidth = (BaseBoard.canvasWidth * 0.5f).toInt()

        LyricsLayer.itemHeight = (canvasHeight2 * 0.2f).toInt()

        layer.titleSize = VisualUtils.dpToPx(14f).toInt()

        layer.backgroundPaint.color = Color.argb(0, 0, 0, 0)
        val language = LyricsService.api.detectLanguage(lyrics)

        // Only the exact string "Farsi" selects the Arabic-script typeface; any other result,
        // including a different spelling, falls back to the default font.
        if (language == "Farsi")
            layer.textPaint.typeface = Typeface.createFromAsset(
                context.assets,
                "typefaces/Kohinoor Arabic Semibold.ttf"
            )
        else
            layer.textPaint.typeface = Typeface.createFromAsset(
                context.assets,
                "typefaces/gothic.ttf"
            )


        val aspectRatio = MainVisualizer.aspectRatio
        if (aspectRatio == 1.7777778f) {
            // With canvasWidth 1080, the item and line width become 756 and offsetX becomes 162,
            // centring the 70% band.
            LyricsLayer.itemWidth = (BaseBoard.canvasWidth * 0.70f).toInt()
            LyricsLayer.itemHeight = (0.1f * canvasHeight2).toInt()
            layer.lineWidth = (BaseBoard.canvasWidth * 0.70f).toInt()
            this.lyrics.offsetX = (BaseBoard.canvasWidth * 0.15f).toInt()
            this.lyrics.offsetY = (canvasHeight2 * 0.74f).toInt()

            layer.titleSize = VisualUtils.dpToPx(14f).toInt()
        } else if (aspectRatio == 0.5625f) {
            layer.titleSize = VisualUtils.dpToPx(10f).toInt()
            this.lyrics.offsetY = (canvasHeight2 * 0.8f).toInt()
            this.lyrics.offsetX = (BaseBoard.canvasWidth * 0.45f).toInt()
        } else if (aspectRatio == 1.0f) {
            this.lyrics.offsetY = (0.84f * canvasHeight2).toInt()
            this.lyrics.offsetX = (BaseBoard.canvasWidth * 0.45f).toInt()
            LyricsLayer.itemHeight = (canvasHeight2 * 0.15f).toInt()
        }
    }

    override fun setHeldBitmap(bitmap: Bitmap): Int {
        // Always reports 1, whatever super.setHeldBitmap returned.
        super.setHeldBitmap(bitmap)
        // The callback reads mainBitmap rather than the bitmap argument, so it sees whatever
        // super.setHeldBitmap left there.
        bitmapCallback.onBitmap(bitmap)
        return 1
    }

    override fun updateTimer(progressTicks: Int, tick: Int) {
        // Integer division: 999 ticks give a delta of 0 and 2500 give 2. super.updateTimer receives
        // this delta, not progressTicks.
        val deltaTime = progressTicks / 1000
        // With progressTicks 2500 and tick 10, both the text manager and the animation manager get
        // update(12, 2).
        this.textManager.update(tick + deltaTime, deltaTime)
        val manager = this.visualizerState
        if (manager != null) {
            manager.update(tick + deltaTime, deltaTime)
        }
        super.updateTimer(deltaTime, tick)
    }

    companion object {
        /**
         * Companion fields hold one value for all instances, so creating a second scene overwrites
         * the sizes the first one uses.
         */
        private var screenWidth: Float = 0f
        private var screenHeight: Float = 0f
        private var canvasHeight2: Float = 0f
    }

    fun getBottomRect(): BaseShape? {
        return bottomRect
    }

    fun setBottomRect(rect: BaseShape?) {
        this.bottomRect = rect
    }

    /**
     * Exposes defaultTypeface, which onCreateScene loads from assets.
     */
    var deffont: Typeface?
        get() = defaultTypeface
        set(typeface) {
            this.defaultTypeface = typeface
        }
}
