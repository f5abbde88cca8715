/*
 * Builds one square visualizer board on top of BaseBoard: a blurred background, a shadowed band, a
 * line renderer, an indicator, a falling layer, a bitmap card, title and timer text, and optional
 * synced lyrics. init sets the canvas size and scaleUnit, rebuilds textLayer, then calls
 * initLayout to create every layer from screen-width fractions. onPrepare and the bitmap setters
 * refresh those layers once they exist. updateTimer pushes playback seconds into the layers, and
 * drawExtras paints them back to front on each onDraw.
 */
package calrador.photog.future.ir.visualizer.ver2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import app.animation.AnimationParams
import app.visualizer.BlurredBitmapRenderer
import app.effect.ShadowEffect
import app.falling.FallingBoard
import app.visualizer.shapes.LineIndicator
import app.lyrics.LyricsLayer
import app.visualizer.text.RotatableTextOverlay
import app.visualizer2.LineRenderer2
import lyrics.LyricsService
import visualizer.shape.BaseShape
import visualizer.shape.ShapeItem
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.visualizer.text2.SyncTextBoard
import app.videoencoder.VisualUtils

/**
 * drawBitmapRect and gradientRect stay null until initLayout runs, and the draw, prepare and
 * setter methods dereference them with !!.
 */
class YadTheme : BaseBoard {
    var drawBitmapRect: BaseShape? = null
    var gradientRect: ShapeItem? = null
    var musicName: Boolean = false
    var timer: Boolean = false
    var disk: Bitmap? = null
    var showRotatedText = false
    var showGradient = false
    var showIndicator = false

    var deffont: Typeface? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * Multiplies by 1.0 and divides by 1, then truncates through Int, so it only drops the
     * fraction toward zero: 1080.7 becomes 1080.0 and -2.5 becomes -2.0.
     */
    fun  scaleValue (value:Float):Float{
        val scaleSize: Int = 1
        val result= (value * 1.0f / scaleSize).toInt()
        return result.toFloat()
    }


    fun initLayout(startTime: Long) {
        analyzerConfig = MusicVisualizer.AnalyzerConfig(1, 2, 0).apply { rawOutput = false }
        deffont = Typeface.createFromAsset(context.assets, "typefaces/Yolissa Demo.otf")
        // The renderer is built from scaleUnit before the next line reassigns it, so its width is
        // whatever scaleUnit held on entry; init sets it to the screen width first.
        shapeManager= BlurredBitmapRenderer(context,0,0,
            ( scaleUnit* 1f* MainVisualizer.sizeScale).toInt(),
            (canvasHeight* 1f*MainVisualizer.sizeScale).toInt(), secondBitmap)

        scaleUnit = VisualUtils.getScreenWidth(context).toFloat()
        val screenHeight = VisualUtils.getScreenHeight(context)
        // With a 1080 px screen and sizeScale 1, this gives 918; the next lines give LumiaDiameter
        // 45, indicatorWidth 518, gradientRectWidth 648, gradientRectLeft 702 and gradientRectSize
        // 270.
        val gothicSpacing: Int = (scaleValue(scaleUnit) *1*0.85 * MainVisualizer.sizeScale).toInt()

        val  LumiaDiameter: Int = (scaleUnit  *0.042* MainVisualizer.sizeScale).toInt()
        val indicatorWidth = (scaleUnit  *0.48f* MainVisualizer.sizeScale ).toInt()
        val gradientRectWidth = (scaleUnit  *0.6f* MainVisualizer.sizeScale ).toInt()
        val gradientRectLeft = (scaleValue(scaleUnit) *0.65f* MainVisualizer.sizeScale ).toInt()
        val gradientRectSize = (scaleUnit  *0.25f* MainVisualizer.sizeScale ).toInt()
        // The indicator's vertical position sits 4 dp (scaled) above gothicSpacing.
        val ySMEcenter = (gothicSpacing.toFloat() - VisualUtils.dpToPx(4f* MainVisualizer.sizeScale)).toInt()
        val  indicatorHeight = VisualUtils.dpToPx(1.2f* MainVisualizer.sizeScale).toInt()


        val lumiaMeterParams =
            AnimationParams((1).toFloat() * (VisualizerVer1.captureInterval / 1000f))
        lumiaMeterParams.setType(1)
        lumiaMeterParams.enabled = true
        lumiaMeterParams.startTime = startTime.toFloat()
        lumiaMeterParams.alpha = 0xfe
        indicator = LineIndicator(
            lumiaMeterParams, context,
            (indicatorWidth * 0.98f).toInt(), ySMEcenter
        )
        indicator.setSecondaryColor(Color.WHITE)
        // The indicator starts at x = LumiaDiameter; the title below is centred relative to this
        // same origin.
        indicator.setX(LumiaDiameter)
        // It is created disabled, and drawExtras draws it only while showIndicator is true.
        indicator.enabled = false
        indicator.setStrokeWidth(indicatorHeight.toFloat())

        indicator.setPrimaryColor(Color.parseColor("#FFDADADA"))

        val alphaParamsForGrad = AnimationParams(1.0f)
        alphaParamsForGrad.setType(2)
        alphaParamsForGrad.startTime = startTime.toFloat()
        alphaParamsForGrad.enabled = true
        // The card's left edge is pulled 5 px left and its height is 10 px taller than its size,
        // which frames the square image area.
        drawBitmapRect = ShapeItem(
            alphaParamsForGrad, gradientRectWidth,
            gradientRectLeft - 5,
            gradientRectSize, gradientRectSize + 10, mainBitmap, ShadowEffect(20, 1)
        )

        val alphaParams = AnimationParams(0f)
        alphaParams.setType(0)
        alphaParams.startTime = startTime.toFloat()
        alphaParams.enabled = true
        val shadowEffect = ShadowEffect(
            5,
            1,
            Color.argb(0xff, 0,0,0)
        )
        shadowEffect.enabled = true
        gradientRect = ShapeItem(
            alphaParams,
            (0 * scaleUnit * MainVisualizer.sizeScale).toInt(),
            (scaleValue(scaleUnit) * 1 *.305f*
                    MainVisualizer.sizeScale).toInt(),
            (scaleUnit * MainVisualizer.sizeScale).toInt(),
            (scaleValue(scaleUnit) * .70f * MainVisualizer.sizeScale).toInt(),
            shadowEffect
        )

        // Negative 1.2 × indicatorWidth, e.g. −621 for a width of 518; it is used as both the
        // shift and the alpha of the renderer's params.
        val safeTime: Int = ((1.2 * indicatorWidth) * -1).toInt()
        val safeStart = startTime.toFloat()

        val animsfor2: AnimationParams =
            AnimationParams(1.0f)
        animsfor2.enabled = true
        animsfor2.setType(3)
        animsfor2.setShift(safeTime)
        animsfor2.alpha = safeTime
        animsfor2.setStartTime( safeStart)

        bitmapLayer = LineRenderer2(
            context, gothicSpacing,
            LumiaDiameter, indicatorWidth.toFloat(), 40, animsfor2
        )
        // Renderer progress is routed to onZoomProgress, which is what changes the falling speed.
        bitmapLayer.setListener { progress -> onZoomProgress(progress) }
        (bitmapLayer as LineRenderer2).invert = true
        bitmapLayer.sizeFactor = 0.3f

        // dpToPx(5) is truncated to Int before sizeScale is applied, then truncated again.
        fallingBoard = FallingBoard(context,  (VisualUtils.dpToPx(5f).toInt()*MainVisualizer.sizeScale).toInt() )

        //Animation alpha
        val alphaParamstext =
            AnimationParams(
                (VisualizerVer1.captureInterval / 1000 * 2).toFloat()
            )
        alphaParamstext.setStartTime(startTime.toFloat())
        alphaParamstext.setType(2)
        alphaParamstext.enabled = true
        // The title's y is 0.8 of the truncated width, e.g. 864 for 1080.
        val songtexty:Int = ((0.8 * scaleValue(scaleUnit)) * MainVisualizer.sizeScale).toInt()
        // With Align.CENTER, x = LumiaDiameter + indicatorWidth/2 puts the title's middle over the
        // indicator, e.g. 45 + 259 = 304.
        val ml = TextItem(
            context, MainVisualizer.savedNameOne,
            (LumiaDiameter*1+(indicatorWidth/2)),
            songtexty, 0, alphaParamstext
        )
        ml.style.color = Color.WHITE
        val textSize: Float = VisualUtils.dpToPx(22.0f )
        ml.style.textSize = textSize
        ml.style.fontName = "SairaExtraCondensedMedium.ttf"
        ml.style.align = Paint.Align.CENTER
        ml.setTag("music_title")
        // textLayer must already be the overlay that init recreates, or titles from an earlier
        // init would remain.
        textLayer.addItem(ml)


        //Animation time
        val alphaParamsTimer =
            AnimationParams((VisualizerVer1.captureInterval / 1000).toFloat())
        alphaParamsTimer.setType(1)
        alphaParamsTimer.enabled = true
        alphaParamsTimer.setStartTime(startTime.toFloat())
        // The timer sits at 0.94 of the width, below the title, starting from the placeholder
        // "00:00".
        val timeHeight = ((0.94 * scaleValue(scaleUnit)) * MainVisualizer.sizeScale).toInt()
        val ml3 = TextItem(
            context, "00:00",
            (canvasWidth *0.62* MainVisualizer.sizeScale).toInt(), timeHeight, 0, alphaParamsTimer
        )
        ml3.style.color = Color.WHITE
        ml3.style.textSize = VisualUtils.dpToPx(12.0f)
        ml3.setTag("timer")
        textLayer.addItem(ml3)
        timer = true

        // The logo is decoded on every initLayout call.
        disk = BitmapFactory.decodeResource(context.resources, R.drawable.ir_logo)


        val ls = AnimationParams(0f)
        val tst = gradientRectWidth + (gradientRectWidth * 0.02f).toInt()
        val textTop = tst
        ls.setShift(textTop)
        ls.setDelay( (VisualizerVer1.captureInterval / 1000).toFloat() )
        ls.setStartTime((startTime - 200L).toFloat())
        ls.setType(2)
        ls.enabled = true

    }

    fun showAllElements() {
        showRotatedText = true
        showGradient = true
        showFalling = true
        showIndicator = true
    }

    override fun onZoomProgress(progress: Float) {
        // Only a progress whose integer part is 4 applies fallSpeed, e.g. 4.7 does and 3.99 does
        // not.
        if (progress.toInt() == 4) {
            fallingBoard.setSpeed(fallSpeed)
        }

    }

    /**
     * Painter's order: each later layer covers the earlier ones, so text and lyrics end up on top
     * of the shapes, indicator and falling items.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)

         shapeManager.draw(canvas)
        // Throws if initLayout has not run; onDraw's catch absorbs that.
        gradientRect!!.draw(canvas)
        bitmapLayer.draw(canvas)
        if (showIndicator)
        indicator.draw(canvas)
        if (showFalling)
        fallingBoard.draw(canvas)
        drawBitmapRect!!.draw(canvas)
        textLayer.draw(canvas)
        lyrics?.draw(canvas)


    }


    override fun onPrepare() {
        // Resizes the blurred renderer with the same geometry it was built with in initLayout, now
        // backed by the current secondBitmap.
        shapeManager.resize( 1f* MainVisualizer.sizeScale,0,0,
            (scaleUnit* 1f* MainVisualizer.sizeScale).toInt(),
            (canvasHeight* 1f*MainVisualizer.sizeScale).toInt(), secondBitmap
        )
        // The card's scaled bitmap is rebuilt from mainBitmap, so setRectMainBitmap or
        // setHeldBitmap should run before this when the image changes.
        drawBitmapRect!!.setScaledBitmap(mainBitmap)

        fallingBoard.loadBitmaps()

        indicator.updateStrokeWidths() // Recalculate widths
        textLayer.updateTextSize()

    }

    /**
     * Order matters here. canvasWidth, canvasHeight and scaleUnit must be set before initLayout
     * reads them. textLayer is recreated before initLayout adds the title and timer items, so items
     * from an earlier init are dropped.
     */
    override fun init(statTime: Int) {
        super.init(statTime)
        musicName = false
        timer = false
        canvasWidth = VisualUtils.getScreenWidth(context)
        // canvasHeight equals the truncated screen width, which makes the board square; it is
        // recomputed from scaleUnit just below with the same result.
        canvasHeight = scaleValue(canvasWidth.toFloat()).toInt()
        scaleUnit = VisualUtils.getScreenWidth(context).toFloat()
        canvasHeight = scaleValue(scaleUnit).toInt()

        needsRedraw = (true)
        // Every optional layer starts visible after each init.
        showAllElements()

        textLayer = RotatableTextOverlay(context)
        initLayout(statTime.toLong())
    }

    override fun onDraw(canvas: Canvas) {
        try {
            // The extras are drawn before the base class, so anything BaseBoard paints lands above
            // them. Any exception is logged and the frame is skipped, not rethrown.
            drawExtras(canvas)
            super.onDraw(canvas)
        }catch (e:Exception){
            VisualUtils.logDebug("onDraw execution")
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is replaced by the width's size and mode, so the view measures square,
        // e.g. a 1080 px width yields a 1080 px height.
        super.onMeasure(widthMeasureSpec,

            View.MeasureSpec.makeMeasureSpec(
                (scaleValue(View.MeasureSpec.getSize(widthMeasureSpec).toFloat())).toInt(),
                View.MeasureSpec.getMode(widthMeasureSpec)
            )

        )
    }

    /**
     * One bitmap serves both mainBitmap and secondBitmap and feeds both the card and the blurred
     * background; drawBitmapRect must already exist.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        secondBitmap=rectMainBitmap
        drawBitmapRect!!.setBitmap(rectMainBitmap)
        shapeManager.setBitmap(rectMainBitmap,false)


    }

    companion object {
        /**
         * scaleUnit lives in the companion, so every YadTheme instance shares and overwrites the
         * same value.
         */
        private var scaleUnit: Float = 0f
    }

    override fun setupLyrics(lyrics: String) {
        val board =SyncTextBoard(
            context, lyrics, canvasWidth, canvasHeight
        )
        this.lyrics = board
        // On a 1080 px square board, lyrics start at y 723, with a 648 px line width and 108 px
        // item height; itemWidth and itemHeight are static on LyricsLayer and so affect every
        // board.
        board.offsetX = (canvasWidth * 0.00f).toInt()
        board.offsetY = (canvasHeight * 0.670f).toInt()
        board.bodySize = VisualUtils.dpToPx(10f).toInt()
        board.lineWidth = (canvasWidth * .60f).toInt()
        LyricsLayer.itemWidth = (canvasWidth * .60f).toInt()
        LyricsLayer.itemHeight = (canvasHeight * .10f).toInt()
        board.titleSize = VisualUtils.dpToPx(12f).toInt()
        // This second assignment overrides the 10 dp body size set above, so 5 dp is what remains.
        board.bodySize = VisualUtils.dpToPx(5f).toInt()
        // The lyrics background is fully transparent, so the board underneath shows through.
        board.backgroundPaint.color = Color.argb(0, 0, 0,0)
        // Only an exact "Farsi" result selects the Neirizi face; any other result gets gothic.ttf.
        if (LyricsService.api.detectLanguage(lyrics) == "Farsi") board
            .textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/Neirizi.ttf")
        else board.textPaint.typeface =
            Typeface.createFromAsset(
                context.assets,
                "typefaces/gothic.ttf"
            )
    }

    /**
     * Always returns 1 after passing the bitmap to the base class and the card.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        super.setHeldBitmap(bitmap)
        drawBitmapRect!!.setBitmap(bitmap)
        return 1
    }
    override fun updateTimer(mediaPlayerPosition: Int, startTime: Int){
        var mediaPlayerPosition1 = mediaPlayerPosition
        // Milliseconds become whole seconds through integer division, e.g. 65432 becomes 65.
        mediaPlayerPosition1 = (mediaPlayerPosition1 / 1000) +0

        // Each layer receives startTime plus the seconds, along with the seconds alone, e.g.
        // (startTime + 65, 65).
        bitmapLayer. setSize((startTime + mediaPlayerPosition1), mediaPlayerPosition1)

        textLayer.setOrigin((startTime + mediaPlayerPosition1), mediaPlayerPosition1)
        drawBitmapRect!!. setOffset((startTime + mediaPlayerPosition1), mediaPlayerPosition1)
        gradientRect!!. setOffset((startTime + mediaPlayerPosition1), mediaPlayerPosition1)
        // The base class receives seconds rather than the raw millisecond position.
        super.updateTimer(mediaPlayerPosition1, startTime);

    }
}
