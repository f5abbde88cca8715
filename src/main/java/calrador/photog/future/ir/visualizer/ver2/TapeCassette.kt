/*
 * Builds and draws a cassette-style visualizer scene: two rotating reel bitmaps, a cassette image,
 * a "light" bitmap, a blurred backdrop, a PeakRenderer bar layer, title, artist and timer texts,
 * an optional falling layer and scrolling lyrics. The context-only constructor picks a layout
 * preset from MainVisualizer.aspectRatio. init then sizes the canvas through scaleToRatio and
 * calls setupViews, which creates every item and registers it with textManager. Incoming bitmaps
 * pass through bitmapCallback to rebuild the cover sticker, and updateTimer advances text and
 * animation state each tick. drawExtras paints the layers in a fixed order, and the screen sizes
 * live in the companion object, so every instance shares them.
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
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import app.animation.AnimationParams
import app.audio.Dimens
import app.audio.AppPrefs
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import lyrics.LyricsService
import app.lyrics.LyricsLayer
import app.marker.CenterMarker
import app.settings.SettingItem
import app.effect.ShadowEffect
import app.falling.SnowFlake
import app.visualizer.text.TextItem
import app.animation.AnimationManager
import app.videoencoder.VisualUtils
import app.visualizer.BlurredBitmapRenderer
import app.visualizer.shapes.LineIndicator
import app.visualizer.text.RotatableTextOverlay
import app.visualizer.text2.ScrollTextBoard
import app.visualizer2.PeakRenderer
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1

class TapeCassette : BaseBoard {
    var showTexture = false
    var showOverlay = false
    var showLyrics = false
    var showTextLayer = false
    var fallingSpeed = 0f
    /**
     * hRatio and wRatio set the height-to-width factor used by scaleToRatio. The defaults 5 and 4
     * give a height of 1.25 times the width, and the layout presets replace them.
     */
    var hRatio = 5f
    var wRatio = 4f
    /**
     * These and the cover, reel and glass values below are fractions of the screen size, not
     * pixels. setupViews multiplies them by screenWidth, scaledHeight or canvasWidth, usually with
     * MainVisualizer.sizeScale, so 0.15 on a 1080-wide screen is about 162 px.
     */
    var vBackBoxX = 0.15f;
    var vBackBoxY = 0.15f;
    var vBackBoxWidth = 0.7f;
    var vBackBoxHeight = 0.7f;
    var vVisualizerYPos = 0.845f
    var vVisualizerXPos = 0.228f
    var vVisualizerWidth = 0.625f
    var vNavi_YPos = - 0.13f;
    var vNavi_XPos = - 0.12f;
    var vNaviStartAngle = 270
    var vNaviStartMax = 360
    var vNavi_width = 1f;
    var vNavi_height = 0.025f;

    var vArtistNameYPos = 0.6f
    var vArtistNameXPos = 0.09f
    var vTimerTxYPos = 0.722f
    var vMusicNameYPos = 0.65f
    var vMusicNameXPos = 0.09f
    var vMusicTitleFontSize = 0.045f
    var vMusicArtistFontSize = 0.03f
    var vTimeSize = 0.025f
    /**
     * Passed to PeakRenderer as its data count. Both presets lower it from 120 to 60.
     */
    var vVisualizerNumberOfData = 120


    var mainCoverX = 0.475f
    var mainCoverY = 0.58f
    var roundTapeHandlerX = 0.475f
    var roundTapeHandlerY = 0.58f
    var roundTapeHandler2X = 0.8f
    var roundTapeHandler2Y = 0.58f
    var belowMainCoverX = 0.475f

    var belowMainCoverY = 0.58f
    var mainCoverWidth = 0.415f
    var mainCoverHeight = 0.1f
    var roundTapeHandlerWidth = 0.415f
    var roundTapeHandlerHeight = 0.1f
    var belowMainCoverWidth = 0.415f
    var belowMainCoverHeight = 0.1f

    var rectangleGlassXPos = - 0.2f
    var rectangleGlassYPos = 0.07f
    var rectangleGlassWidth = 1.5f
    var rectangleGlassHeight = 0.5f
    /**
     * Becomes the blur radius of the background renderer in setupViews, so it must be set before
     * that call.
     */
    var vBackBlurry = 10

    /**
     * Holds the frame number handed to init. setupViews and setupLyrics use it as the start point
     * of most animations.
     */
    var allFrameNumbers: Long = 1000000000L
    /**
     * Multiplies by hRatio/wRatio and truncates toward zero. A width of 1080 gives 1920 under the
     * 16:9 preset and 1350 under the defaults. Under the 9:16 preset it gives 607.5, which becomes
     * 607.
     */
    fun scaleToRatio(originalHeight: Float): Float {
        val newHeight = (originalHeight * hRatio / wRatio).toInt().toFloat()
        return newHeight
    }

    /**
     * setupLyrics runs this before building the lyrics board; setupViews installs an object whose
     * run does nothing.
     */
    var lyricsSetup: TapeCassette.LyricsSetup? = null
    /**
     * Loaded from assets in setupViews; stays null until then.
     */
    var deffont: Typeface? = null

    /**
     * A view inflated this way keeps the default layout fields, because no preset is applied here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context) : super(context) {
        // The match is exact float equality against 16f/9f and 9f/16f, so any other ratio, such as
        // 1f, keeps the defaults. Presets must run here, before init, because setupViews reads
        // these fields.
        when(MainVisualizer.aspectRatio){
            16f/9f ->{
                applyWideLayout()
            }
            9f/16f ->{
                applyNarrowLayout()
            }
        }
    }

    /**
     * Overwrites the layout fields for 16:9. hRatio 16 over wRatio 9 makes scaleToRatio stretch
     * the height to 16/9 of the width.
     */
    fun applyWideLayout(){
        hRatio = 16f
        wRatio = 9f
        vTimerTxYPos = 0.4937918F

        vArtistNameYPos = 0.43457496F
        vArtistNameXPos = 0.30220714F
        vMusicNameYPos = 0.4469914F
        vMusicNameXPos = 0.3073005F

        vMusicTitleFontSize = 0.02f
        vMusicArtistFontSize = 0.026f
        vTimeSize = 0.017f

        vBackBoxX = 0.33F
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.1f
        vBackBoxHeight = 0.1f
        mainCoverX = 0.67232597F
        mainCoverY = 0.417383F
        roundTapeHandlerX = 0.318F
        roundTapeHandlerY = 0.46f
        roundTapeHandlerWidth = 0.113F
        roundTapeHandlerHeight = 0.113F


        roundTapeHandler2X = 0.569F
        roundTapeHandler2Y = 0.46f
        belowMainCoverX = 0.100F
        belowMainCoverY = 0.3f
        mainCoverWidth = 0.087F
        mainCoverHeight = 0.076F

        belowMainCoverWidth = 0.24F
        belowMainCoverHeight = 0.24F
        rectangleGlassXPos = 0.15208334F
        rectangleGlassYPos = 0.31343248F
        rectangleGlassWidth = 0.7F
        rectangleGlassHeight = 0.7F

        vNavi_YPos = 0.5377268F
        vNavi_XPos = 0.26F
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 0.48F
        vNavi_height = 0.14F
        vVisualizerYPos = 0.39F
        vVisualizerXPos = 0.26F
        vVisualizerWidth = 0.48F
        vVisualizerNumberOfData = 60
        vBackBlurry = 10
    }

    /**
     * Sets the same fields as applyWideLayout and makes the height 9/16 of the width. Only the
     * timer, name, main cover, glass, navigation Y and visualizer Y positions differ from the wide
     * preset.
     */
    fun applyNarrowLayout(){
        hRatio = 9f
        wRatio = 16f
        vTimerTxYPos = 0.579F

        vArtistNameYPos = 0.39F
        vArtistNameXPos = 0.3F
        vMusicNameYPos = 0.43F
        vMusicNameXPos = 0.3F

        vMusicTitleFontSize = 0.02f
        vMusicArtistFontSize = 0.026f
        vTimeSize = 0.017f

        vBackBoxX = 0.33F
        vBackBoxY = 0.1f
        vBackBoxWidth = 0.1f
        vBackBoxHeight = 0.1f
        mainCoverX = 0.672F
        mainCoverY = 0.3305F
        roundTapeHandlerX = 0.318F
        roundTapeHandlerY = 0.46f
        roundTapeHandlerWidth = 0.113F
        roundTapeHandlerHeight = 0.113F


        roundTapeHandler2X = 0.569F
        roundTapeHandler2Y = 0.46f
        belowMainCoverX = 0.100F
        belowMainCoverY = 0.3f
        mainCoverWidth = 0.087F
        mainCoverHeight = 0.076F

        belowMainCoverWidth = 0.24F
        belowMainCoverHeight = 0.24F
        rectangleGlassXPos = 0.15F
        rectangleGlassYPos = 0.0F
        rectangleGlassWidth = 0.7F
        rectangleGlassHeight = 0.7F

        vNavi_YPos = 0.720F
        vNavi_XPos = 0.26F
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 0.48F
        vNavi_height = 0.14F
        vVisualizerYPos = 0.25F
        vVisualizerXPos = 0.26F
        vVisualizerWidth = 0.48F
        vVisualizerNumberOfData = 60
        vBackBlurry = 10
    }

    /**
     * Must run after the layout preset and after init has set canvasWidth and canvasHeight. It
     * fills the shared screen sizes, then creates each layer and registers it with textManager.
     * Animations that set a start are anchored to the allFrameNumbers argument.
     */
    fun setupViews(allFrameNumbers: Long) {
        this.allFrameNumbers =  allFrameNumbers
        needsRedraw = true
        analyzerConfig = AnalyzerConfig(1,2,0)
        analyzerConfig.rawOutput = false
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        // scaledHeight comes from the screen width, not the screen height, so layouts follow the
        // chosen ratio whatever the real display shape.
        scaledHeight = scaleToRatio(screenWidth)
        VisualUtils.logDebug("${scaledHeight/ BaseBoard.canvasWidth}  nesbat")


        deffont =  Typeface.createFromAsset(
            context.getAssets(), "typefaces/Yolissa Demo.otf"
        )

        // Only the 16:9 case shifts touchY and sets scale to 1.2, which enlarges everything
        // textManager draws. For example, scaledHeight 1920 gives touchY = 1920 * -0.051575933,
        // about -99.
        if(MainVisualizer.aspectRatio == 16f/9f){
            touchY = scaledHeight * -0.051575933f
            scale = 1.2f
            VisualUtils.logDebug("sec $touchY")
        }
        // The blurred background renderer covers the full scaled canvas, for example 1080 x 1920
        // at sizeScale 1. It starts from secondBitmap, which setRectMainBitmap later replaces.
        shapeManager = BlurredBitmapRenderer(context,0,0,(screenWidth  * MainVisualizer.sizeScale).toInt(),(scaledHeight  * MainVisualizer.sizeScale).toInt(), secondBitmap)
        shapeManager.motionEnabled = true
        shapeManager.centered = false
        shapeManager.blurRadius = vBackBlurry.toFloat()
        val lightAnim = AnimationParams(0f)
        lightAnim.setMode(0)
        lightAnim.startTime = allFrameNumbers.toFloat()
        lightAnim.enabled = true

        glowEffect = GlowEffect(context)
        visualizerState = AnimationManager(1500)
        visualizerState!!.config.mode = 0
        visualizerState!!.config.interval = 300
        visualizerState!!.config.duration = 800

        // The light bitmap goes in at index 0 and is also stored as viewModel and passed to
        // drawWithFade.
        val lightItem = createBitmapItem(R.drawable.light,-0.5f,-0.4f,2f,2f,"light",AnimationParams(VisualizerVer1.captureInterval/1000f * 1f).also {
            it.enabled = true
            it.setMode(0)
            it.setStart(allFrameNumbers.toFloat())
        })
        lightItem.index = 0
        textManager.addSticker(lightItem, 0)

        viewModel = lightItem
        drawWithFade(lightItem)

        val backBoxFastAnim = AnimationParams(VisualizerVer1.captureInterval / 1000f * 2f).also { animationParams ->
            animationParams.setMode(5)
            animationParams.enabled = true
            animationParams.step = 15f
            animationParams.distance = screenWidth.toInt()
            animationParams.startTime = allFrameNumbers.toFloat()
            animationParams.enabled = true
        }

        val backBox = createBitmapItemFromBitmap(null, vBackBoxX,vBackBoxY,vBackBoxWidth,vBackBoxHeight,"backBox",AnimationParams(VisualizerVer1.captureInterval / 1000f * 0.1f).also { animationParams ->
            animationParams.setMode(2)
            animationParams.enabled = true
            animationParams.step = 15f
            animationParams.distance = screenWidth.toInt()
            animationParams.startTime = allFrameNumbers.toFloat()
            animationParams.enabled = true
        })
        backBox.applyState(ShadowEffect(50, 1).also {
            it.enabled = true
            it.color = Color.argb(255, 76,56, 43)
        })

        // Sits at the middle of the scaled canvas and is drawn only while showTexture is true.
        centerMarker = CenterMarker(canvasWidth / 2, (scaledHeight / 2).toInt(), Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.FILL
        })

        // This object also serves as cassetteAnim below. Both reels therefore share one
        // AnimationParams, and any change to it affects them together.
        val roundTapeHandlerAnim = AnimationParams(0f).also { animationParams ->
            animationParams.setStart(allFrameNumbers.toFloat())
            animationParams.setMode(4)
            animationParams.enabled = true
            animationParams.setRepeatMode(3)
        }
        // bitmapCallback captures this object, so every cover sticker built from an arriving
        // bitmap reuses it.
        val backCoverAnim = AnimationParams((VisualizerVer1.captureInterval * 0.1 / 1000).toFloat()).also { animationParams ->
            animationParams.setStart(allFrameNumbers.toFloat())
            animationParams.setMode(4)
            animationParams.enabled = true
            animationParams.enabled = true
            animationParams.setRepeatMode(3)
        }
        val mainCoverAnim = AnimationParams(0f).also { animationParams ->
            animationParams.setMode(1)
            animationParams.startTime = 90f
            animationParams.startValue = -100
            animationParams.enabled = true
            animationParams.alpha = 255
        }

        val visualizerStyle = ShadowEffect(10, 1).also { shadowEffect ->
            shadowEffect.enabled = true
            shadowEffect.color = Color.parseColor("#272627")
        }
        val BackOuterShadow = ShadowEffect(10, 1).also { shadowEffect ->
            shadowEffect.color = Color.parseColor("#272627")
        }
        val visAnimation = AnimationParams(VisualizerVer1.captureInterval * 0.5f / 1000).also { animationParams ->
            animationParams.setMode(8)
            animationParams.step = 20f
            animationParams.startTime = allFrameNumbers.toFloat()
            animationParams.enabled = true
            animationParams.alpha = 255
        }


        val AnimCoverMov = AnimationParams((VisualizerVer1.captureInterval / 1000f * 2f)).also { animationParams ->
            animationParams.setMode(4)
            animationParams.enabled = true
            animationParams.step = 25f
            animationParams.distance = screenWidth.toInt()
            animationParams.startTime = allFrameNumbers.toFloat()
            animationParams.enabled = true
        }
        var visualizerXSize = 0f
        var visualizerYPos = 0f
        var visualizerXPos = 0f
        // Worked numbers with the 16:9 preset, a 1080-wide screen and sizeScale 1: y = 1920 * 0.39
        // = 748.8, passed as 748; x = 1080 * 0.26 = 280.8, which becomes 280; width = 1080 * 0.48
        // = 518.4, which becomes 518.
        visualizerYPos = scaledHeight * vVisualizerYPos
        visualizerYPos *= MainVisualizer.sizeScale
        visualizerXPos = (vVisualizerXPos * screenWidth * MainVisualizer.sizeScale).toInt().toFloat()
        visualizerXSize = (screenWidth * vVisualizerWidth * MainVisualizer.sizeScale).toInt().toFloat()
        bitmapLayer = PeakRenderer(context, visualizerYPos.toInt(), visualizerXPos.toInt(), visualizerXSize, vVisualizerNumberOfData, AnimationParams(((VisualizerVer1.captureInterval / 1000) * 2f)).also { animationParams ->
            animationParams.enabled = true;
            animationParams.setMode(5);
            animationParams.distance = 2000;
            animationParams.setStart(allFrameNumbers.toFloat()) });
        // The bar layer is drawn in white at alpha 60 out of 255, so the backdrop shows through
        // it.
        bitmapLayer.colors.color = Color.argb(60, 255,255,255)
        textManager.addRenderer(bitmapLayer,0)

        lyricsSetup = object : LyricsSetup {
            override fun run() {
            }
        }

        // The reels are added to textManager before the cassette image. Each reel has shouldRotate
        // set, with a rotationDeg of 1.
        val cassetteAnim = roundTapeHandlerAnim
        val cassetteItem = createBitmapItem(R.drawable.cassette,rectangleGlassXPos, rectangleGlassYPos, rectangleGlassWidth, rectangleGlassHeight, "cassette",lightAnim)
        val roundTapeHandler = createBitmapItem(R.drawable.cassette_rond,roundTapeHandlerX, roundTapeHandlerY, roundTapeHandlerWidth, roundTapeHandlerHeight, "roundTapeHandler1",cassetteAnim).also {
            it.shouldRotate = true
            it.rotationDeg = 1
        }
        val roundTapeHandler2 = createBitmapItem(R.drawable.cassette_rond,roundTapeHandler2X, roundTapeHandler2Y, roundTapeHandlerWidth, roundTapeHandlerHeight, "roundTapeHandler2",cassetteAnim).also {
            it.shouldRotate = true
            it.rotationDeg = 1
        }
        textManager.addSticker(roundTapeHandler)
        textManager.addSticker(roundTapeHandler2)
        textManager.addSticker(cassetteItem)

        var naviYPos:Int
        var lineHeightPx:Int
        var naviXPos:Int
        var lineWidthPx:Int
        var strokeWidthPx:Float
        // Both the width and the thickness of the navigation line scale screenWidth, not
        // scaledHeight. With the 16:9 preset on 1080 px, the line is 518 px wide and 151 px thick,
        // and the secondary width is 151 * 0.3 = 45.3.
        naviYPos = (scaledHeight * vNavi_YPos * MainVisualizer.sizeScale).toInt()
        naviXPos = (screenWidth * vNavi_XPos * MainVisualizer.sizeScale).toInt()
        lineWidthPx = (screenWidth * vNavi_width * MainVisualizer.sizeScale).toInt()
        lineHeightPx = (screenWidth * vNavi_height * MainVisualizer.sizeScale).toInt()
        strokeWidthPx = screenWidth * vNavi_height * MainVisualizer.sizeScale
        indicator = LineIndicator(AnimationParams(VisualizerVer1.captureInterval * 1.2f / 1000f).also { animationParams ->
            animationParams.setMode(1)
            animationParams.enabled = true
            animationParams.startTime = allFrameNumbers.toFloat()
            animationParams.alpha = 254
        }, context, lineWidthPx, naviYPos)
        indicator.setPrimaryColor(Color.parseColor("#00ffffff"))
        indicator.setSecondaryColor(Color.parseColor("#0fffffff"))

        indicator.setX(naviXPos)
        // The indicator starts disabled. textManager receives it through addIndicator inside
        // bitmapCallback each time a bitmap arrives.
        indicator.enabled = false
        indicator.setStrokeWidth(strokeWidthPx)
        indicator.setPrimaryWidth(lineHeightPx.toFloat())
        indicator.setSecondaryWidth(lineHeightPx.toFloat() * 0.3f)
        indicator.primaryPaint.strokeCap = Paint.Cap.SQUARE
        indicator.secondaryPaint.strokeCap = Paint.Cap.SQUARE

        val zoomAnim = AnimationParams(VisualizerVer1.captureInterval * 1.0f / 1000f).also {
            it.setStart(allFrameNumbers.toFloat())
            it.setMode(1)
            it.enabled = true
        }
        // Drawn only while showFalling is true. onPrepare reloads its bitmaps, and onZoomProgress
        // sets its speed.
        fallingBoard = FallingBoard(
            context,
            SnowFlake.load(context, "snow", 4, 15, 45),
            BoardConfig(context,8, 20, 5)
        )

        bitmapLayer.sizeFactor = 0.05f
        // Every progress report from the bar layer is forwarded to onZoomProgress.
        bitmapLayer.setListener {
            onZoomProgress(it)
        }

        val textLayerAnim = AnimationParams(
            VisualizerVer1.captureInterval * 0.35f / 1000f
        ).also {
            it.setStart(allFrameNumbers.toFloat())
            it.setMode(8)
            it.setShift(-500)
            it.step = 10f
            it.enabled = true
            it.enabled = true
        }
        textLayer = RotatableTextOverlay(context)
        // Music title
        var xPos = (screenWidth * vMusicNameXPos * MainVisualizer.sizeScale).toInt()
        // The start time works out to 0. setStart places the entrance four times captureInterval /
        // 1000 before allFrameNumbers.
        var startTime = 0 * (VisualizerVer1.captureInterval / 1000f)
        var entranceAnimation = AnimationParams(startTime, 0 - 300, 0).also { animationParams ->
            animationParams.setStart(allFrameNumbers.toFloat() - 4 * (VisualizerVer1.captureInterval / 1000f))
            animationParams.setMode(5)
            animationParams.enabled = true
        }
        var yPos = (scaledHeight * vMusicNameYPos).toInt()
        var musicTitle = TextItem(context, AppPrefs.instance.songName,  xPos, yPos, 0, entranceAnimation)
        // Font sizes are fractions of canvasWidth: the title is 1080 * 0.02 = 21.6 under either
        // preset.
        musicTitle.style.textSize = canvasWidth * vMusicTitleFontSize
        musicTitle.style.color = Color.parseColor("#8f2e2e")
        musicTitle.style.fontName = "Kohinoor Arabic Semibold.ttf"
        musicTitle.style.align = Paint.Align.LEFT
        musicTitle.setTag("music_title")
        textManager.addText(musicTitle)
        val titleXPos = xPos

        // Artist
        xPos = (canvasWidth * vArtistNameXPos * MainVisualizer.sizeScale).toInt()
        startTime = VisualizerVer1.captureInterval / 1000 * 0f
        entranceAnimation = AnimationParams(startTime).also { animationParams ->
            animationParams.setStart(allFrameNumbers.toFloat())
            animationParams.setMode(5)
            animationParams.enabled = true
        }
        yPos = (scaledHeight * vArtistNameYPos * MainVisualizer.sizeScale).toInt()
        var artistText = TextItem(context, MainVisualizer.savedNameTwo,  xPos, yPos, 0, entranceAnimation)
        artistText.style.textSize = canvasWidth * vMusicArtistFontSize
        artistText.style.color = Color.parseColor("#8f2e2e")
        artistText.style.fontName = "Kohinoor Arabic Semibold.ttf"

        VisualUtils.logDebug("$xPos ssf $titleXPos ${musicTitle.getBounds(context).width()}")

        artistText.style.align = Paint.Align.LEFT
        artistText.setTag("artist")
        textManager.addText(artistText)

        // Timer text
        showMillis = false
        var timerAnimation = AnimationParams((2 * (VisualizerVer1.captureInterval / 1000)).toFloat()).also { animationParams ->
            animationParams.setMode(1)
            animationParams.enabled = true
            animationParams.setStart(allFrameNumbers.toFloat())
        }
        // The timer y uses the canvasHeight set in init, and its x is a fixed 0.444 of screenWidth
        // in every layout. The text starts as 00:00.
        yPos = (canvasHeight * vTimerTxYPos).toInt()
        xPos = (0.444 * screenWidth).toInt()


        val timerText = TextItem(context, "00:00", xPos, yPos, 0, timerAnimation)
        timerText.style.color = Color.WHITE
        timerText.style.textSize = canvasWidth * vTimeSize
        timerText.style.fontName = "sebino.ttf"
        timerText.style.align = Paint.Align.LEFT
        timerText.setTag("timer")
        textManager.addText(timerText)

        // Runs each time a bitmap arrives through setRectMainBitmap or setHeldBitmap. Each run
        // builds a new mainCover sticker that replaces the previous run's.
        bitmapCallback = BitmapCallback { bitmap ->

            val mainCover = createBitmapItemFromBitmap(bitmap, mainCoverX,mainCoverY,mainCoverWidth,mainCoverHeight,"mainCover",backCoverAnim)
            // visualizerState receives each new cover in place of the previous one.
            visualizerState!!.replace(mainCover)
            // Zoom the blurred background once the beat threshold is passed
            mainCover.setFrameListener { elapsed ->
                if(elapsed > durationMs){
                    // With durationMs at 1000 and elapsed at 3000, zoomScale becomes 1 + 3 / 6 =
                    // 1.5. Below the threshold, zoomScale is left unchanged.
                    shapeManager.zoomScale = 1f + (elapsed/1000f)/6f
                }
            }
            // shadow belongs to the cover itself. It is changed in place to type 2 and then
            // applied again.
            val l = mainCover.shadow
            mainCover.applyState(l.also {
                it.mode = 2
            })
            textManager.replaceSticker(mainCover)
            // addIndicator runs again for every arriving bitmap.
            textManager.addIndicator(indicator)
        }
        // addSettings appends to texts, so calling setupViews again on the same instance adds the
        // two sliders a second time.
        addSettings()
    }

    /**
     * A single hook that setupLyrics calls before it builds the lyrics board.
     */
    interface LyricsSetup {
        fun run()
    }

    /**
     * init calls this before setupViews. It keeps the falling layer and centerMarker hidden and
     * turns on the overlay, lyrics and text-layer flags.
     */
    fun resetFlags() {

        showTexture = false
        showOverlay = true

        showLyrics = true
        showFalling = false
        showTextLayer = true
    }

    /**
     * Truncates progress to an Int for visualizerState, so 2.9 becomes 2. It also reapplies
     * fallingSpeed to fallingBoard on every call.
     */
    override fun onZoomProgress(progress: Float) {
        visualizerState?.setProgress(progress.toInt())
        fallingBoard.setSpeed(fallingSpeed)
    }

    override fun drawExtras(canvas: Canvas) {

        drawOverlay(canvas)

        // scaledHeight stays 0 until setupViews computes it, so frames drawn before then stop
        // after the overlay.
        if (scaledHeight <= 0) return

        drawOverlay(canvas)
        canvas.drawColor(textColor)

        // This save pairs with the final restore. The inner save and restore happen only when
        // scale is not 1, so scaling affects textManager's stickers and texts but not the
        // background, falling layer, marker or lyrics.
        canvas.save()
        shapeManager.draw(canvas)


        if (showFalling) {
            fallingBoard.draw(canvas)
        }
        if (showTexture) {
            centerMarker?.draw(canvas)
        }

        if(scale != 1f){
            canvas.save()
            // Scales about the canvas centre. With scale 1.2 on a 1080 x 1920 canvas the pivot is
            // (540, 960), and a point at x 0 moves to 540 - 540 * 1.2 = -108.
            canvas.scale(scale,scale,canvas.width/2f,canvas.height/2f)
        }

        textManager.draw(canvas)
        if(scale != 1f){
            canvas.restore()
        }
        // Lyrics are drawn last, on top of everything else. They stay null until setupLyrics runs.
        lyrics?.apply {
         draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Rebuilds sizes for the current sizeScale. The background renderer is resized to the scaled
     * canvas with secondBitmap first; then the falling bitmaps, indicator strokes and text sizes
     * are refreshed before textManager.prepare.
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
        textManager.prepare()
    }




    /**
     * Each SettingItem starts from the current value and writes back through its lambda; the as
     * Float casts throw if a different type arrives. The scale slider runs from 100 to 200 with
     * divider 1. The beat slider uses divider 100 with a max of 3000, and its value is stored in
     * durationMs truncated to an Int.
     */
    fun addSettings(){
        texts.add(SettingItem(scale, "اندازه کل ویژوالایزر"){
            scale = it as Float
        }.setDivider(1f).setMax(200).setMin(100))
        texts.add(SettingItem(durationMs, "حساسیت بیت ها"){
            durationMs = (it as Float).toInt()
        }.setDivider(100f).setMax(3000))
    }


    /**
     * Order matters here. canvasWidth and canvasHeight must be set before setupViews, which reads
     * canvasWidth for font sizes and canvasHeight for the timer. A width of 1080 under the 16:9
     * preset gives a canvasHeight of 1920.
     */
    override fun init(fr: Int) {
        super.init(fr)
        canvasWidth  = VisualUtils.getScreenWidth(context)
        canvasHeight  = scaleToRatio(canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug("$canvasWidth o_o $scaledHeight")
        resetFlags()
        setupViews(fr.toLong())
    }

    /**
     * The board layers are painted first, so anything super.onDraw draws lands above them.
     */
    override fun onDraw(canvas: Canvas) {
        drawExtras(canvas)
        super.onDraw(canvas)

    }

    /**
     * The incoming height spec is ignored. For example, an EXACTLY 1080 width under the 16:9
     * preset yields an EXACTLY 1920 height spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height follows the width through the aspect ratio, keeping the width's MeasureSpec mode
        val scaledHeight = scaleToRatio(MeasureSpec.getSize(widthMeasureSpec).toFloat())
        val scaledHeightSpec = MeasureSpec.makeMeasureSpec(
            scaledHeight.toInt(),
            MeasureSpec.getMode(widthMeasureSpec)
        )

        super.onMeasure(widthMeasureSpec, scaledHeightSpec)
    }

    /**
     * These are shared by every TapeCassette, and setupViews on any instance overwrites them for
     * all instances.
     */
    companion object {

        private var screenWidth: Float = 0f
        private var screenHeight = 0f
        private var scaledHeight = 0f
    }



    /**
     * The same bitmap becomes both mainBitmap and secondBitmap. The callback builds the cover
     * before the background renderer receives the bitmap, and both steps need setupViews to have
     * run.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap
        bitmapCallback.onBitmap( rectMainBitmap)

        shapeManager.setBitmap(secondBitmap, true)
    }

    /**
     * The first assignments are the defaults, kept for ratios with no branch below. itemWidth and
     * itemHeight are set on the LyricsLayer class rather than on this board, so they are shared by
     * every user of that class.
     */
    override fun setupLyrics(lyrics: String) {
        val buxOffsetAnimation = AnimationParams(VisualizerVer1.captureInterval * 1f / 1000).also {
            it.setStart(allFrameNumbers.toFloat())
            it.setMode(1)
            it.enabled = true
        };
        lyricsSetup?.run()
        this.lyrics = ScrollTextBoard(context,lyrics,canvasWidth,canvasHeight).also { lyricsLayer ->

            lyricsLayer.offsetX = (canvasWidth * 0.15f).toInt()
            lyricsLayer.offsetY = (scaledHeight * 0.8f).toInt()
            lyricsLayer.lineWidth = (canvasWidth * 0.7f).toInt()
            lyricsLayer.lineSpacing = Dimens.dpToPx(12f)
            LyricsLayer.itemWidth = (canvasWidth * 0.7f).toInt();
            lyricsLayer.reverse = true
            lyricsLayer.speed = 4f
            LyricsLayer.itemHeight = (scaledHeight * 0.1f).toInt();
            lyricsLayer.titleSize = VisualUtils.dpToPx(10f).toInt()
            lyricsLayer.backgroundPaint.color = Color.argb(0,0,0,0)
            lyricsLayer.alignment = Layout.Alignment.ALIGN_NORMAL
            // A Farsi result selects the Arabic-script typeface; any other result selects gothic.
            // Either typeface is loaded from assets on every call.
            var isFarsi = LyricsService.detectLanguage(lyrics) == "Farsi";

            if (isFarsi) {
                lyricsLayer.textPaint.typeface =
                    Typeface.createFromAsset(context.getAssets(), "typefaces/Kohinoor Arabic Semibold.ttf")
            } else {
                lyricsLayer.textPaint.typeface =
                    Typeface.createFromAsset(context.getAssets(), "typefaces/gothic.ttf")
            }

            // With canvasWidth 1080 and scaledHeight 1920, the 16:9 branch gives offsetX 108,
            // offsetY 1228, lineWidth 864 and itemHeight 576. The 9:16 branch keeps itemWidth at
            // 0.7 of the width, and the 1f branch changes only the offsets and itemHeight.
            when (MainVisualizer.aspectRatio) {
                16f / 9f -> {
                    lyricsLayer.offsetY = ((scaledHeight) * 0.64f).toInt()
                    lyricsLayer.offsetX = (canvasWidth * 0.1f).toInt()
                    LyricsLayer.itemHeight = (scaledHeight * 0.3f).toInt();
                    lyricsLayer.lineWidth = (canvasWidth * 0.8f).toInt()
                    lyricsLayer.alignment = Layout.Alignment.ALIGN_CENTER
                    LyricsLayer.itemWidth = (canvasWidth * 0.8f).toInt();
                    lyricsLayer.titleSize = VisualUtils.dpToPx(15f).toInt()
                }

                9f / 16f -> {
                    lyricsLayer.offsetY = ((scaledHeight) * -0.01f).toInt()
                    lyricsLayer.offsetX = (canvasWidth * 0.25f).toInt()
                    LyricsLayer.itemHeight = (scaledHeight * 0.2f).toInt();
                    lyricsLayer.lineSpacing = Dimens.dpToPx(5f);
                    lyricsLayer.lineWidth = (canvasWidth * 0.5f).toInt()
                    lyricsLayer.titleSize = (canvasWidth * 0.018f).toInt()
                }

                1f -> {
                    lyricsLayer.offsetY = ((scaledHeight) * 0.735f).toInt()
                    lyricsLayer.offsetX = (canvasWidth * 0.15f).toInt()
                    LyricsLayer.itemHeight = (scaledHeight * 0.25f).toInt();
                }
            }

        }
    }

    /**
     * The base class handles the bitmap first, then the cover is rebuilt from it. The method
     * always returns 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        super.setHeldBitmap(bitmap)
        bitmapCallback.onBitmap(bitmap)
        return 1;

    }


    /**
     * Integer division drops the milliseconds: with elapsed 2500 and entranceTime 10, seconds is 2
     * and adjustedTime is 12. The super call receives seconds, not the original milliseconds.
     */
    override fun updateTimer(elapsed: Int, entranceTime: Int) {
        val seconds = elapsed / 1000

        val adjustedTime = entranceTime + seconds
        textManager.update(adjustedTime, seconds)
        visualizerState?.update(adjustedTime, seconds)
        super.updateTimer(seconds, entranceTime)
    }
}
