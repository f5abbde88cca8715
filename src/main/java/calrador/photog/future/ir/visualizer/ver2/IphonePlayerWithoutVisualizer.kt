/*
 * Builds and draws a media-player style board on top of BaseBoard: a blurred background from the
 * current bitmap, a cover image, title, artist and time labels, playback icons, a progress line
 * and a wave renderer. init sizes the canvas to the screen width at hRatio:wRatio, resets the
 * flags and calls setupPlayer, which creates each layer and registers it with textManager.
 * onPrepare, setRectMainBitmap and setHeldBitmap use the layers and the bitmapCallback that
 * setupPlayer assigns, so it has to run first. Each incoming bitmap passes through bitmapCallback,
 * which rebuilds the main cover; wave progress reaches onZoomProgress, and the cover's frame
 * listener zooms the background. Screen and scaled sizes live in the companion object and are
 * shared by every instance.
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
import android.view.View
import app.animation.AnimationManager
import app.effect.ShadowEffect
import app.audio.AppPrefs
import app.audio.Dimens
import app.effect.GlowEffect
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.lyrics.LyricsLayer
import lyrics.LyricsService
import app.marker.CenterMarker
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import app.animation.AnimationParams
import app.visualizer.BlurredBitmapRenderer
import app.settings.SettingItem
import app.visualizer.shapes.LineIndicator
import app.falling.SnowFlake
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.visualizer.text2.SyncTextBoard
import app.videoencoder.VisualUtils
import app.visualizer2.WaveRenderer
import java.util.Locale

/**
 * Layout fractions below are relative to screenWidth, scaledHeight or canvasWidth, so the same
 * values fit any screen width; the wrapped view is always hRatio:wRatio tall through onMeasure.
 */
class IphonePlayerWithoutVisualizer : BaseBoard {
    /**
     * Set to true only by setupPlayer; nothing in this class reads it back.
     */
    var playerReady = false
    var showExtras = false
    var showFallingItems = false
    var showFrame = false
    var showShapes = false
    /**
     * Threshold compared with the cover's frame progress; it starts at 0, so any positive progress
     * zooms the background until the settings item sets a value.
     */
    var beatSensitivity = 0
    /**
     * Passed to fallingBoard.setSpeed on each zoom progress; the shown code never assigns it, so
     * it stays at 0 unless changed from outside.
     */
    var frameNumber = 0f

    /**
     * Kotlin runs every property initializer before this body, so applyDefaultLayout overrides the
     * field defaults declared further down, including the 5:4 ratio, which becomes 16:9.
     */
    constructor(context: Context) : super(context) {
        applyDefaultLayout()
    }

    /**
     * Unlike the one-argument constructor, this one does not call applyDefaultLayout, so a view
     * inflated from XML keeps the 5:4 ratio and the field defaults.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Null until setupPlayer assigns a no-op, so setupLyrics runs nothing extra in either case.
     */
    var lyricsSetup: LyricsSetup? = null

    /**
     * Replaces lyrics with a new SyncTextBoard built from the text l. Its offsets and sizes come
     * from canvasWidth and scaledHeight, so setupPlayer should have run first, or scaledHeight is
     * still 0 and the vertical offset is 0.
     */
    override fun setupLyrics(l: String) {
        val frameHeight = scaledHeight
        val frameWidth = canvasWidth.toFloat()
        val lyricsParams =
            AnimationParams(
                ((VisualizerVer1.captureInterval * 1f) / 1000)
            )
        lyricsParams.setStartTime(allFrameNumbers.toFloat())
        lyricsParams.setType(1)
        lyricsParams.enabled = true

        // Runs the hook before the new board is built, so the hook cannot touch the board created
        // below.
        lyricsSetup?.run()

        // canvasWidth and canvasHeight are the values init set from the screen width.
        val lyr = SyncTextBoard(context, l, canvasWidth, canvasHeight)
        lyrics = lyr
        lyr.offsetX = (canvasWidth * 0.15f).toInt()
        lyr.offsetY = (scaledHeight * 0.8f).toInt()
        lyr.lineWidth = (canvasWidth * .7f).toInt()
        // itemWidth and itemHeight are assigned on LyricsLayer itself, not on lyr, so they apply
        // wherever LyricsLayer reads them, not only to this board.
        LyricsLayer.itemWidth = (canvasWidth * .7f).toInt()
        lyr.bodySize = VisualUtils.dpToPx(1f).toInt()
        LyricsLayer.itemHeight = (scaledHeight * .1f).toInt()
        lyr.titleSize = VisualUtils.dpToPx(10f).toInt()
        lyr.backgroundPaint.color = Color.argb(0, 0, 0, 0)
        lyrics?.alignment = Layout.Alignment.ALIGN_OPPOSITE

        // The font depends only on the string returned by detectLanguage; any result other than
        // exactly "Farsi" gets the gothic face.
        if (LyricsService.api.detectLanguage(l) == "Farsi") {
            lyr.textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/Kohinoor Arabic Semibold.ttf")
        } else {
            lyr.textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf")
        }

        // These assignments run after the first block and overwrite it, so the final layout is
        // centred. On a 1080-wide 16:9 screen: offsetX 108, offsetY 1536, lineWidth 864,
        // itemHeight 96, itemWidth 864.
        lyrics?.offsetY = (frameHeight * .8f).toInt()
        lyrics?.offsetX = (frameWidth * .1f).toInt()
        LyricsLayer.itemHeight = (frameHeight * .05f).toInt()
        lyr.lineWidth = (frameWidth * .8f).toInt()
        lyrics?.alignment = Layout.Alignment.ALIGN_CENTER
        LyricsLayer.itemWidth = (canvasWidth * .8f).toInt()
        lyr.titleSize = VisualUtils.dpToPx(14f).toInt()

    }

    var deffont : Typeface? = null

    // keeps the hRatio:wRatio aspect, truncated to whole pixels
    fun scaleToWidth(src: Float): Float = (src * hRatio / wRatio).toInt().toFloat()

    /**
     * scaleToWidth and onMeasure read these two; applyDefaultLayout changes them to 16 and 9.
     */
    var hRatio :Float = 5f
    var wRatio:Float = 4f

    /**
     * Every value is a fraction or count read later by setupPlayer, so calling this after
     * setupPlayer has no effect on layers that already exist.
     */
    fun applyDefaultLayout(){
        hRatio = 16.0f
        wRatio = 9.0f
        vTimerTxYPos = 0.705f
        vArtistNameYPos = 0.63f
        vArtistNameXPos = 0.1414f
        vMusicNameYPos = 0.60f
        vMusicNameXPos = 0.1414f
        vMusicTitleFontSize = 0.045f
        vMusicArtistFontSize = 0.040f
        vTimeSize = 0.028f
        vBackBoxX = .33f
        vBackBoxY = .1f
        vBackBoxWidth = .34f
        vBackBoxHeight = .18f
        mainCoverX = .1414f
        mainCoverY = .1312f
        mainCoverWidth = .72f
        mainCoverHeight = .72f
        middleMainCoverWidth = .215f
        middleMainCoverHeight = .215f
        belowMainCoverWidth = .24f
        belowMainCoverHeight = .24f
        rectangleGlassXPos = -.10f
        rectangleGlassYPos = .14f
        rectangleGlassWidth = 1.23f
        rectangleGlassHeight = 1.2f
        vNavi_YPos = .68f
        vNavi_XPos = .1414f
        vNaviStartAngle = 55
        vNaviStartMax = 55
        vNavi_width = 0.70f
        vNavi_height = 0.012f
        vVisualizerYPos = 0.885f
        vVisualizerXPos = 0.0f
        vVisualizerWidth = .95f
        vVisualizerNumberOfData = 45
        vBackBlurry = 100
    }

    /**
     * Creates and configures every layer in a fixed order. The wave renderer is created after sh
     * because it receives sh, and buildSettingsItems runs last because it casts bitmapLayer.
     * frameCount becomes allFrameNumbers and is the start time for most animations.
     */
    fun setupPlayer(frameCount: Long){
        allFrameNumbers = frameCount
        playerReady = true
        // The config is stored in analyzerConfig before rawOutput is cleared; the change reaches
        // the stored object because it is the same instance.
        val options = AnalyzerConfig(1, 2, 0)
        analyzerConfig = options
        options.rawOutput = false

        // These go into the companion object, so a setup on one instance changes the sizes seen by
        // every other instance.
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        scaledHeight = scaleToWidth(screenWidth)

        VisualUtils.logDebug("${scaledHeight / canvasWidth}  nesbat")
        deffont =  Typeface.createFromAsset(getContext().assets, "typefaces/Yolissa Demo.otf")
        scaledHeight = scaleToWidth(screenWidth).toInt().toFloat()

        // The blurred background is sized screenWidth by scaledHeight, both multiplied by
        // MainVisualizer.sizeScale, and draws from secondBitmap as it stands now;
        // setRectMainBitmap later swaps in the real bitmap.
        shapeManager = BlurredBitmapRenderer(context,  0,  0, (screenWidth * MainVisualizer.sizeScale).toInt(), (scaledHeight * MainVisualizer.sizeScale).toInt(), secondBitmap)
        val vs = shapeManager
        vs.motionEnabled = true
        vs.centered = false
        vs.blurRadius = vBackBlurry.toFloat()
        val bgPar = AnimationParams(0f)
        bgPar.setType(0)
        bgPar.startTime = allFrameNumbers.toFloat()
        bgPar.enabled = true
        glowEffect = GlowEffect(context)
        // The config values are set on the manager's own config object; tracking is turned off
        // right after.
        visualizerState = AnimationManager(1500)
        val vA = visualizerState!!.config
        vA.delay = 0
        vA.endDuration = 300
        vA.duration = 800
        visualizerState!!.trackEnabled = false

        val params = AnimationParams(1f * (VisualizerVer1.captureInterval / 1000f))
        params.enabled = true
        params.setType(0)
        params.setStartTime(allFrameNumbers.toFloat())
        // The light overlay spans twice the board in each direction from a negative origin, so it
        // overhangs every edge, and it is added at sticker index 0.
        viewModel = createBitmapItem(
            R.drawable.light,  -.5f,
            -.40f,
            2f,
            2f,
            "light",
            params)

        viewModel!!.index = 0
        val stickerItem = viewModel!!
        textManager.addSticker(stickerItem, 0)
        drawWithFade(viewModel)
        val alp = AnimationParams((0 * VisualizerVer1.captureInterval) / 1000f)
        alp.setStartTime(allFrameNumbers.toFloat())
        alp.setType(0)
        alp.enabled = true
        // sh is the dark back shape. It is also the parent of the artist label and is handed to
        // the WaveRenderer, so it must be created before both.
        val sh = createTintedBitmap(0.08f, 0.1f, 0.84f, 1.4f, "backShape", alp, Color.BLACK)
        sh.shadow.color = (Color.argb(150, 10, 10, 10))
        sh.shadow.radius = Dimens.dpToPx(40f)
        textManager.addSticker(sh)

        val backPar =  AnimationParams(1f * (VisualizerVer1.captureInterval / 1000f) * 0.1f)
        backPar.setType(2)
        backPar.enabled = true
        backPar.step = 15.0f
        backPar.setDistance(screenWidth.toInt())
        backPar.startTime = (allFrameNumbers.toFloat())
        backPar.enabled = true

        val belowPar =  AnimationParams(1f * (VisualizerVer1.captureInterval / 1000f) * 2f)
        belowPar.setType(5)
        belowPar.enabled = true
        belowPar.step = 15.0f
        belowPar.setDistance(screenWidth.toInt())
        belowPar.startTime = (allFrameNumbers.toFloat())
        belowPar.enabled = true

        // Adds the back box with a null bitmap and the slow horizontal animation in backPar;
        // belowPar is built the same way but is not attached here.
        createBitmapItemFromBitmap(null, vBackBoxX, vBackBoxY, vBackBoxWidth, vBackBoxHeight, "backBox", backPar)
        val shadow = ShadowEffect(50, 1)
        shadow.enabled = true
        shadow.color = (Color.argb(255, 76, 56, 43))


        // centerMarker sits at the canvas centre and is drawn only while showCenterMarker is true,
        // which resetFlags turns off.
        val centralX = canvasWidth / 2
        val centralY = (scaledHeight / 2).toInt()
        val p = Paint()
        p.isAntiAlias = true
        p.color = Color.BLACK
        p.style = Paint.Style.FILL
        centerMarker = CenterMarker(centralX, centralY, p)
        val centerMarkerPar = AnimationParams(0f)
        centerMarkerPar.setType(1)
        centerMarkerPar.startTime = 90f
        centerMarkerPar.startValue = -100
        centerMarkerPar.enabled = true
        centerMarkerPar.alpha = 255

        val dressingShadow = ShadowEffect(10, 1)
        dressingShadow.enabled = true
        dressingShadow.color = Color.parseColor("#272627")

        // An empty hook, so setupLyrics does nothing before building its board.
        lyricsSetup = object : LyricsSetup {
            override fun run() {
            }
        }
        // The progress line's height comes from screenWidth, not scaledHeight. For a 1080x1920
        // board with sizeScale 1: paddingTop 1305, paddingStart 152, w 756, h 12 and stroke f
        // 12.96.
        val vh = scaledHeight * vNavi_YPos
        val paddingTop =  (vh * MainVisualizer.sizeScale).toInt()
        val paddingStart =  (screenWidth * vNavi_XPos * MainVisualizer.sizeScale).toInt()
        val w =   (screenWidth * vNavi_width * MainVisualizer.sizeScale).toInt()
        val f  =  screenWidth * vNavi_height * MainVisualizer.sizeScale
        val h =   (screenWidth * vNavi_height * MainVisualizer.sizeScale).toInt()


        val naviPar = AnimationParams(VisualizerVer1.captureInterval * 0f / 1000f)
        naviPar.setType(1)
        naviPar.enabled = true
        naviPar.startTime = allFrameNumbers.toFloat()
        naviPar.alpha = 254

        // The same h is used for primary and secondary widths and round caps, so the played and
        // remaining parts look alike apart from colour.
        indicator = LineIndicator(naviPar, context, w, paddingTop)

        indicator.setPrimaryColor(Color.argb(90, 255, 255, 255))
        indicator.setSecondaryColor(Color.parseColor("#ffffffff"))
        indicator.setX(paddingStart)
        (indicator as LineIndicator).rounded = true
        indicator.dotRadius = (screenWidth * 0.01f) * MainVisualizer.sizeScale
        indicator.setStrokeWidth(f)
        indicator.setPrimaryWidth(h.toFloat())
        indicator.setSecondaryWidth(h.toFloat())

        indicator.primaryPaint.strokeCap = Paint.Cap.ROUND
        indicator.secondaryPaint.strokeCap = Paint.Cap.ROUND



        // Loads the snowflake images for fallingBoard, which is drawn only while showFallingItems
        // is true.
        val snowArr = SnowFlake.load(context, "snow", 4, 15, 45)
        fallingBoard = FallingBoard(context, snowArr, BoardConfig(context, 8,
            20, 5))


        // For a 1080x1920 board: top 1699.2 and start 0, truncated to Int below, and width 1026
        // kept as Float.
        val visY = scaledHeight * vVisualizerYPos
        val visPaddingTop = (visY * MainVisualizer.sizeScale)
        val visPaddingStart = (screenWidth * vVisualizerXPos) * MainVisualizer.sizeScale
        val width = (screenWidth * vVisualizerWidth) * MainVisualizer.sizeScale

        val visPar = AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.0f)
        visPar.enabled = true
        visPar.setType(0)
        visPar.setDistance(2000)
        visPar.setStartTime(allFrameNumbers.toFloat())

        // The renderer is told about sh, and its progress listener forwards to onZoomProgress.
        bitmapLayer = WaveRenderer(context, visPaddingTop.toInt(), visPaddingStart.toInt(), width, vVisualizerNumberOfData, visPar, sh)
        (bitmapLayer as WaveRenderer).smoothWindow = 2
        (bitmapLayer as WaveRenderer).threshold = 2.0f
        (bitmapLayer as WaveRenderer).showShadow = false
        // Forwarding through this@ makes overrides of onZoomProgress receive the renderer's
        // progress.
        bitmapLayer?.setListener { progress ->
            this@IphonePlayerWithoutVisualizer.onZoomProgress(progress)
        }
        bitmapLayer!!.mode = 3
        bitmapLayer!!.startIndex = 0
        bitmapLayer!!.sizeFactor = .2f
        (bitmapLayer as WaveRenderer).decayRatio = 1.9f
        bitmapLayer!!.colors.enabled = false
        bitmapLayer!!.colors.color = (Color.argb(50, 0, 0, 0))

        bitmapLayer?.applyColor()

        val glassPar = AnimationParams(VisualizerVer1.captureInterval * 0.35f / 1000f)
        glassPar.setStartTime(allFrameNumbers.toFloat())
        glassPar.setType(8)
        glassPar.setOffset(-500)
        glassPar.step = 10f
        glassPar.enabled = true
        glassPar.enabled = true

        val firstX = screenWidth * vMusicNameXPos * MainVisualizer.sizeScale
        val alpPar = AnimationParams((0f) * (VisualizerVer1.captureInterval / 1000f), -300, 0)
        // The start is set four capture intervals earlier than the other labels, with the -300..0
        // range passed to AnimationParams.
        alpPar.setStartTime(allFrameNumbers.toFloat() - ((VisualizerVer1.captureInterval / 1000f) * 4f))
        alpPar.setType(0)
        alpPar.enabled = true
        val firstY =  (scaledHeight * 0.57f)
        val glassItem =  TextItem(context, "iPhone", firstX.toInt(), firstY.toInt(), 0, alpPar)
        glassItem.style.textSize = canvasWidth * 0.033f
        glassItem.style.color = Color.argb(150, 255, 255, 255)
        glassItem.style.fontName = "sebino.ttf"
        glassItem.style.align = Paint.Align.LEFT
        glassItem.setTag("iphone_title")
        textManager.addText(glassItem)

        val albumFirstX = screenWidth * vMusicNameXPos * MainVisualizer.sizeScale
        val AlbumPar =  AnimationParams(0f * (VisualizerVer1.captureInterval / 1000f), -300, 0)
        AlbumPar.setStartTime(allFrameNumbers.toFloat() - (4 * (VisualizerVer1.captureInterval / 1000f)))
        AlbumPar.setType(0)
        AlbumPar.enabled = true

        val glaXAlbumTextY =  (scaledHeight * vMusicNameYPos)
        // Shows AppPrefs' song name at the time of setup; a later change to the preference is not
        // picked up here.
        val AlbumText =  TextItem(context, AppPrefs.instance.songName, albumFirstX.toInt(), glaXAlbumTextY.toInt(), 0, AlbumPar)
        AlbumText.style.textSize = vMusicTitleFontSize * canvasWidth
        AlbumText.style.color = Color.parseColor("#ffffff")
        AlbumText.style.fontName = "sebino.ttf"
        AlbumText.style.align = Paint.Align.LEFT
        AlbumText.setTag("music_title")
        textManager.addText(AlbumText)

        val artistFirstX =  (canvasWidth * vArtistNameXPos * MainVisualizer.sizeScale)
        val p11 = AnimationParams(VisualizerVer1.captureInterval / 1000 * 0f)
        p11.setStartTime(allFrameNumbers.toFloat())
        p11.setType(0)
        p11.enabled = true

        val artistFirstY =  (scaledHeight * vArtistNameYPos * MainVisualizer.sizeScale)
        // Unlike the title, the X uses canvasWidth and the Y is multiplied by sizeScale; parenting
        // to sh ties the label to the back shape.
        val artist =  TextItem(context, MainVisualizer.savedNameTwo, artistFirstX.toInt(), artistFirstY.toInt(), 0, p11)
        artist.parent = sh
        artist.style.textSize = vMusicArtistFontSize * canvasWidth

        artist.style.color = Color.parseColor("#ffffff")
        artist.style.fontName = "sebino.ttf"
        artist.style.align = Paint.Align.LEFT
        artist.setTag("artist")
        textManager.addText(artist)

        showMillis = false
        val timePar = AnimationParams(VisualizerVer1.captureInterval / 1000 * 0f)
        timePar.setType(0)
        timePar.enabled = true
        timePar.setStartTime(allFrameNumbers.toFloat())
        // canvasHeight and scaledHeight both come from scaleToWidth of the screen width, so after
        // init both time labels share one Y.
        val firstTimeY =  (canvasHeight * vTimerTxYPos).toInt()
        val firstTimeX =  (screenWidth * 0.141f).toInt()

        val timer =  TextItem(context, "00:00", firstTimeX, firstTimeY, 0, timePar)
        timer.style.color = (Color.argb(90, 255, 255, 255))
        timer.style.textSize = vTimeSize * canvasWidth
        timer.style.fontName = "sebino.ttf"
        timer.style.align = Paint.Align.LEFT
        timer.setTag("timer")
        textManager.addText(timer)

        val totalTimePar = AnimationParams(0f * (VisualizerVer1.captureInterval / 1000f))
        totalTimePar.setType(0)
        totalTimePar.enabled = true
        totalTimePar.setStartTime(allFrameNumbers.toFloat())
        // This label is centred on its X, while the running timer is left-aligned.
        val totalTimeY =  (scaledHeight * vTimerTxYPos).toInt()
        val totalTimeX =  (screenWidth * 0.81f).toInt()
        val totalTime =  TextItem(context, "", totalTimeX, totalTimeY, 0, totalTimePar)
        totalTime.style.color = (Color.argb(90, 255, 255, 255))
        totalTime.style.textSize = vTimeSize * canvasWidth
        totalTime.style.fontName = "sebino.ttf"
        totalTime.style.align = Paint.Align.CENTER
        totalTime.setTag("endTime")
        // d is whole minutes and m the remaining seconds, assuming one frame per captureInterval /
        // 1000. If that ratio is 1 and allFrameNumbers is 185, d is 3 and m is 5, giving 03:05.
        val d = (allFrameNumbers / ((VisualizerVer1.captureInterval / 1000) * 60)).toInt()
        val m = (allFrameNumbers / (VisualizerVer1.captureInterval / 1000) % 60).toInt()
        val de = String.format(Locale.ENGLISH, "%02d", d)
        val mi = String.format(Locale.ENGLISH, "%02d", m)

        totalTime.text = "$de:$mi"
        textManager.addText(totalTime)


        // All icons share alp, which has zero duration, so they appear at once; pause, forward and
        // rewind sit .23 apart horizontally.
        val airPlayIco =  createBitmapItem(R.drawable.ic_screen_cast, .78f, .575f, .055f, .055f, "airPlay", alp)
        textManager.addSticker(airPlayIco)

        // The pause icon's X of .4675 is the midpoint between rewind at .2375 and forward at
        // .6975.
        val pauseIco =  createBitmapItem(R.drawable.ic_pause, .4675f, .730f, .080f, .080f, "pauseBtn", alp)
        textManager.addSticker(pauseIco)

        val FFWD =  createBitmapItem(R.drawable.ic_fast_forward, .6975f, .730f, .080f, .080f, "forwardIcon", alp)
        val FRWD =  createBitmapItem(R.drawable.ic_rewind, .2375f, .730f, .080f, .080f, "backwardIcon", alp)

        textManager.addSticker(FFWD)
        textManager.addSticker(FRWD)

        // Assigned near the end of setupPlayer; setRectMainBitmap and setHeldBitmap call it
        // directly, so they need setupPlayer to have run first.
        bitmapCallback = object : BitmapCallback {

            // Every call builds a new cover item that replaces the previous call's, and hands on
            // the indicator and the bitmapLayer, held once. Those two must already exist, which
            // setupPlayer guarantees before this callback is assigned.
            override fun onBitmap(bitmap: Bitmap) {
                // frameCount is the setup argument, not allFrameNumbers at call time, so every
                // cover starts at the same frame.
                val durMainAl = ((VisualizerVer1.captureInterval * 0.1) / 1000).toFloat()
                val al = AnimationParams(durMainAl)
                al.setStartTime(frameCount.toFloat())
                al.setType(4)
                al.enabled = true
                al.easeType = 3
                val durAlpha = ((VisualizerVer1.captureInterval * 0.0f) / 1000)
                val alphaAnim = AnimationParams(durAlpha)
                alphaAnim.setStartTime(frameCount.toFloat())
                alphaAnim.setType(0)
                alphaAnim.enabled = true
                alphaAnim.enabled = true
                alphaAnim.easeType = 3
                // The cover's size comes from mainCoverWidth and mainCoverHeight, which are .72
                // after applyDefaultLayout.
                val mainCover = createBitmapItemFromBitmap(bitmap, mainCoverX, mainCoverY, mainCoverWidth, mainCoverHeight, "mainCover", alphaAnim)
                visualizerState?.replace(mainCover)
                // Only progress above beatSensitivity changes the zoom. A lower value leaves the
                // last zoom in place rather than resetting it.
                mainCover.setFrameListener { progress ->
                    if (progress > beatSensitivity)
                    {
                        // Example: progress 1200 gives 1 + 1.2 / 6 = 1.2, so the background is
                        // drawn 20% larger.
                        shapeManager.zoomScale = (1f) + (progress / 1000f) / 6f

                    }
                }
                mainCover.shadow.style = 1
                mainCover.shadow.radius = Dimens.dpToPx(20f)
                mainCover.applyState(mainCover.shadow)
                mainCover.shadow.alpha = (0.1f * 255).toInt()
                mainCover.shadow.shape = 0

                // The sticker is replaced rather than added, so repeated bitmaps do not stack
                // covers.
                textManager.replaceSticker(mainCover)
                textManager.addIndicator(indicator)
                textManager.addRenderer(bitmapLayer, 0)
            }
        }

        buildSettingsItems()

    }

    /**
     * This must run after the bitmapLayer is created, because it casts that visualizer to
     * WaveRenderer.
     */
    fun buildSettingsItems(){
        // Each SettingItem starts from the field's current value, and its callback casts the value
        // it gets to Float; a value of any other type throws.
        texts.add(
            SettingItem(
                scale,
                "اندازه کل ویژوالایزر",
                {
                    scale = it as Float
                }).setMin(1).setMax((200)).setDivider(100f)
        )

        // The callback truncates to Int, matching the Int threshold the frame listener compares
        // against.
        texts.add(
            SettingItem(
                beatSensitivity,
                "حساسیت بیت ها",
                {
                    beatSensitivity = (it as Float).toInt()
                }).setMin(100).setMax(3000)
        )
        // wave is captured once, so if bitmapLayer is later reassigned, these callbacks still
        // change the old renderer.
        val wave = bitmapLayer as WaveRenderer
        texts.add(
            SettingItem(
                wave.smoothWindow,
                "تاثیر روی اطراف",
                {
                    wave.smoothWindow = (it as Float).toInt()
                }).setMin(1).setMax((20))
        )
        texts.add(
            SettingItem(
                wave.threshold,
                "نرمی حرکت",
                {
                    wave.threshold = (it as Float)
                }).setMin(10).setMax((60)).setDivider(10.0f)
        )
        texts.add(
            SettingItem(
                wave.decayRatio,
                "حساسیت",
                {
                    wave.decayRatio = (it as Float)
                }).setMin(10).setMax((20)).setDivider(10.0f)
        )

    }

    /**
     * Called by init before setupPlayer. It shows shapes and the frame, and hides the centre
     * marker, falling items and extras.
     */
    fun resetFlags(){
        showCenterMarker = false
        showShapes = true
        showFrame = true
        showFallingItems = false
        showExtras = false
    }

    /**
     * Progress is truncated to Int for visualizerState; the falling speed comes from frameNumber,
     * not from progress.
     */
    override fun onZoomProgress(progress: Float) {
        visualizerState?.setProgress(progress.toInt())
        fallingBoard.setSpeed(frameNumber)
    }

    override fun drawExtras(canvas: Canvas){
        drawOverlay(canvas)
        // scaledHeight stays 0 until setupPlayer runs, so before that only the overlay is drawn.
        // The layers drawn after drawColor paint over what drawOverlay drew.
        if (scaledHeight > 0) {
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)
            if (showFallingItems)
                fallingBoard.draw(canvas)

            if (showCenterMarker)
                centerMarker?.draw(canvas)

            // save() and restore() are guarded by the same scale test, so each save has a matching
            // restore. The scale pivots on the canvas centre and applies only to textManager. The
            // background, falling items and lyrics are drawn unscaled.
            if (scale != 1.0f) {
                canvas.save()
                canvas.scale(
                    scale * MainVisualizer.sizeScale,
                    scale * MainVisualizer.sizeScale,
                    canvas.width / 2f,
                    canvas.height / 2f
                )
            }
            textManager.draw(canvas)
            if (scale != 1.0f)
                canvas.restore()

            // Lyrics come after restore, so they keep their own pixel offsets and are not scaled.
            lyrics?.draw(canvas)
        }
    }

    interface LyricsSetup {
        fun run()
    }

    /**
     * Resizes the background to the current shared screen sizes and secondBitmap, then readies the
     * falling board, indicator and text layers that setupPlayer created.
     */
    override fun onPrepare() {
        val defaultScale: Float = MainVisualizer.sizeScale
        shapeManager.resize(defaultScale, 0, 0, (screenWidth * defaultScale).toInt(), (scaledHeight * defaultScale).toInt(), secondBitmap)
        fallingBoard.prepare()
        indicator.updateStrokeWidths()

        textManager.prepare()

    }

    /**
     * canvasWidth must be set before setupPlayer, because text sizes and positions there read it.
     * Example: a 1080 screen with 16:9 gives a canvasHeight of 1920.
     */
    override fun init(i: Int){
        super.init(i)
        // also assigns canvasWidth inside the expression, before scaleToWidth computes the height
        // from the same value.
        canvasHeight = scaleToWidth(VisualUtils.getScreenWidth(context).also { canvasWidth = it }.toFloat()).toInt()
        VisualUtils.logDebug("$canvasWidth" + " o_o " + "$scaledHeight")
        resetFlags()
        setupPlayer(i.toLong())
    }

    /**
     * drawExtras runs before super.onDraw, so anything the base class draws ends up on top.
     */
    override fun onDraw(canvas: Canvas){
        drawExtras(canvas)
        super.onDraw(canvas)

    }


    /**
     * The width is kept and the height is forced to scaleToWidth of it, with the width's measure
     * mode: 1080 wide gives 1920 tall at 16:9.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(scaleToWidth(View.MeasureSpec.getSize(widthMeasureSpec).toFloat()).toInt(), View.MeasureSpec.getMode(widthMeasureSpec)))
    }

    /**
     * The same bitmap becomes both mainBitmap and secondBitmap. The cover is rebuilt first, and
     * then the blurred background is pointed at the bitmap.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        secondBitmap = rectMainBitmap
        bitmapCallback.onBitmap(rectMainBitmap)

        shapeManager.setBitmap(secondBitmap, true)
    }

    /**
     * Defaults for the back box; applyDefaultLayout replaces them when the one-argument
     * constructor is used.
     */
    var vBackBoxX = .15f
    var vBackBoxY = .15f
    var vBackBoxWidth = .7f
    var vBackBoxHeight = .7f


    // bitmapLayer
    var vVisualizerYPos = .845f
    var vVisualizerXPos = .228f
    var vVisualizerWidth = .625f

    // Navigation
    var vNavi_YPos = -.13f
    var vNavi_XPos = -.12f
    var vNaviStartAngle = 270
    var vNaviStartMax = 360
    var vNavi_width = 1.0f
    var vNavi_height = 0.025f

    var vArtistNameYPos = .6f
    var vArtistNameXPos = .090f
    var  vTimerTxYPos = .722f
    var vMusicNameYPos = .65f
    var vMusicNameXPos = .090f
    var vMusicTitleFontSize = .045f
    var vMusicArtistFontSize = .030f
    var vTimeSize = .025f
    var vVisualizerNumberOfData = 120
    var mainCoverX = .475f
    var mainCoverY = .580f
    var middleMainCoverX = .475f
    var middleMainCoverY = .580f
    var belowMainCoverX = .475f
    var belowMainCoverY = .580f
    var mainCoverWidth = .415f
    var mainCoverHeight = .1f
    var middleMainCoverWidth = .415f
    var middleMainCoverHeight = .1f
    var belowMainCoverWidth = .415f
    var belowMainCoverHeight = .1f

    var rectangleGlassXPos = -.20f
    var rectangleGlassYPos = .07f
    var rectangleGlassWidth = 1.5f
    var rectangleGlassHeight = .5f

    // BG settings
    var vBackBlurry = 10

    /**
     * Acts as the animation start time and total length for the duration label; setupPlayer
     * replaces this default with frameCount.
     */
    var allFrameNumbers = 1000000000L

    companion object{
        /**
         * Stored in the companion object, so these are shared by all instances and start at 0
         * until setupPlayer sets them.
         */
        private var screenWidth:Float = 0f
        private var screenHeight:Float = 0f
        private var scaledHeight:Float = 0f

    }

    /**
     * Rebuilds the cover after the base class stores the bitmap and always returns 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        super.setHeldBitmap(bitmap)
        bitmapCallback.onBitmap(bitmap)
        return 1
    }

    /**
     * position is in milliseconds and is cut to whole seconds, so 65432 becomes 65. The text
     * manager and visualizerState get offset plus seconds and the seconds, and super receives the
     * seconds in place of the raw position.
     */
    override fun updateTimer(position: Int, offset: Int) {
        val i = position / 1000
        textManager.update(offset + i, i)
        visualizerState?.update(offset + i, i)
        super.updateTimer(i, offset)
    }

}
