/*
 * A BaseBoard view that draws a 16:9 music visualizer scene and keeps its layers in step with a
 * playback counter. init sets the canvas size, turns on the layer flags, then calls initLayout,
 * which builds every layer: a blurred background, a round cover shape, a line indicator, a glowing
 * backboard sticker, falling flakes, a line renderer and three text items. onPrepare rescales
 * these layers, drawExtras paints them each frame in a fixed back-to-front order, and updateTimer
 * passes the counter, converted by integer division by 1000, to the animated layers. Screen and
 * board sizes live in the companion object, so every instance shares them.
 */
package calrador.photog.future.ir.visualizer.ver2

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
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
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import app.visualizer.shapes.LineIndicator
import lyrics.LyricsService
import app.lyrics.LyricsLayer
import app.visualizer.text2.SyncTextBoard
import app.marker.CenterMarker
import app.visualizer.text.RotatableTextOverlay
import app.audio.AppPrefs
import app.visualizer2.LineRenderer2
import app.effect.ShadowEffect
import visualizer.shape.BaseShape
import visualizer.shape.ShapeItem
import app.falling.SnowFlake
import app.sticker.StickerItem
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.videoencoder.VisualUtils

class pod_simple_two : BaseBoard {



    /**
     * Holds the wine board image scaled to the sticker size. It is lateinit, so reading it before
     * initLayout runs throws UninitializedPropertyAccessException.
     */
    private lateinit var backBitmap: Bitmap

    /**
     * Returns its argument unchanged, so setRectMainBitmap and setHeldBitmap pass their images
     * through to the round shape as given.
     */
    fun prepareBackBitmap(backBit:Bitmap):Bitmap{

        return backBit
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * These pixel sizes are written by every initLayout call and shared by all instances, so the
     * most recent layout sets them for all.
     */
    companion object {

        private var screenWidth = 0F
        private var screenHeight = 0F
        private var boardHeight = 0F
    }



    /**
     * Truncates the 16:9 height toward zero: width 1080 gives 607.5, which becomes 607.0. The same
     * rule sizes boardHeight, canvasHeight and onMeasure.
     */
    fun heightForWidth(width: Float): Float {
        return (width * 9 / 16).toInt().toFloat()
    }


    /**
     * Ignores width and returns origin, so the timer text stays at 11 before the sp-to-px
     * conversion.
     */
    fun adjustSize(width: Int, origin: Float): Float {
        return origin
    }

    /**
     * readCounter becomes the startTime of every AnimationParams built here, so each animation
     * starts counting from the moment of layout.
     */
    fun initLayout(readCounter:Long) {

         analyzerConfig = AnalyzerConfig(1, 2, 0)
        analyzerConfig.rawOutput = false


        screenWidth = VisualUtils.getScreenWidth(context).toFloat()

        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        boardHeight = heightForWidth(screenWidth)
        needsRedraw = true
        deffont = Typeface.createFromAsset(context.assets, "typefaces/Homa.ttf")

        boardHeight = heightForWidth(screenWidth).toInt().toFloat()


        var bgColor = Color.parseColor("#2b2c30")
        // sizeScale multiplies the shape and indicator geometry; the text items below use
        // screenWidth and boardHeight without it.
        var a = MainVisualizer.sizeScale


        // The background renderer spans the whole scaled board from the origin and draws from
        // secondBitmap, which setRectMainBitmap later replaces.
        shapeManager = BlurredBitmapRenderer(
            context,
            0,
            0,
            (screenWidth * a).toInt(),
            (boardHeight * a).toInt(),
            secondBitmap
        )
            .apply {
                setPrimaryColor(bgColor)
            }


        glowEffect = GlowEffect(context)

        // canvasWidth is already set here because init assigns it before calling initLayout.
        var  centerMarkerX = BaseBoard.canvasWidth/2
        var  centerMarkerY = (boardHeight/2).toInt()
        var paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
        }

        centerMarker = CenterMarker(centerMarkerX,centerMarkerY,paint)


        //Center circle property
        var roundCircleX = (screenWidth*0.375f*a).toInt()
        var roundCircleY = (boardHeight*0.2f*a).toInt()
        var roundCircleSize = (screenWidth*0.25f*a).toInt()
        var animation_count = 5
        var mainCircAnim =     AnimationParams(
            2.0f
        ).apply {
            setType(3)
            distance = animation_count
            startTime = readCounter.toFloat()
            enabled = true
        }



            // The shape starts with whatever mainBitmap holds now; setRectMainBitmap and
            // setHeldBitmap swap in later images.
            roundCircle_bitmap =     ShapeItem(mainCircAnim,roundCircleX,
                roundCircleY,
                roundCircleSize,
                roundCircleSize,mainBitmap
                ,ShadowEffect(40,3))





        // A no-op holder, so the reset call in setupLyrics has no effect.
        lyricsSetup = NoOpLyricsSetup()

        var lineIndicatorY = boardHeight*0.82f
       // The stroke is 2·a dp converted to pixels and truncated: with a = 1 it is 2 dp.
       var line_width =  VisualUtils.dpToPx(
            (a * 2).toFloat()
        ).toInt()

        var indicatorAnimation =     AnimationParams(
            (VisualizerVer1.captureInterval/1000*3).toFloat()
        ).apply {
            setType(2)
            reversed = true
            enabled = true
            startTime = readCounter.toFloat()
            alpha = 254
        }



            // Width 0.65 of the screen, placed at x = 0.175, so it covers 0.175 to 0.825 and is
            // centered. It is created disabled.
            indicator =     LineIndicator(indicatorAnimation,
                context,
                (screenWidth * 0.65f * a).toInt(),
                (lineIndicatorY * a).toInt())
                .apply {
                    setPrimaryColor(Color.parseColor("#e1e1e1"))
                    setSecondaryColor(Color.parseColor("#EF6C00"))
                    setX( (screenWidth*0.175f*a).toInt())
                    enabled = false
                    setStrokeWidth(line_width.toFloat())
                }


        //BackBoard
        var shapeAnimation =     AnimationParams(1.0f)
            .apply {
                setStartTime(readCounter.toFloat())
                setType(1)
                enabled = true
            }

        var shapeAnimationRot =     AnimationParams(VisualizerVer1.captureInterval/1000.0f*0.5f)
            .apply {
                setStartTime(readCounter.toFloat())
                setType(4)
                distance = 7
            }

        // The height keeps the source aspect ratio: a 1000×500 source with artBacksize 864 gives a
        // height of 432.
        var artBacksize = (screenWidth*0.8f*a).toInt()
        var artBackMargin = (boardHeight*0.02f*a).toInt()
        var wineBackId = R.drawable.wine_board
        var fisrtBitmap =
         BitmapFactory.decodeResource(resources, wineBackId);
         var newArtBackHeight = (fisrtBitmap.height*artBacksize).toFloat()/fisrtBitmap.width;

        backBitmap = Bitmap.createScaledBitmap(fisrtBitmap, artBacksize, newArtBackHeight.toInt(), true);

        // Placed at x = 0.1 of the screen with width 0.8, so it covers 0.1 to 0.9 and is centered.
        // Its rotation animation has no enabled flag set here.
        var sticker1 = StickerItem(context,backBitmap,(0.1f*screenWidth*a).toInt(),wineBackId,artBackMargin,0,shapeAnimationRot,artBacksize,newArtBackHeight.toInt())
                    .apply {
                        shadow.mode = 2
                        setTag("backBoard")
                        shadow.setStroke(true, VisualUtils.dpToPx(3F).toInt(), Color.BLACK,10, 2)
                    }

        // The glow keeps the sticker under its tag.
        glowEffect.add(sticker1, sticker1.getTag());



        // The falling board is built and onPrepare loads its bitmaps, but enableAllLayers sets
        // showFallingBoard to false, so drawExtras skips it.
        val flakes = SnowFlake.load(context, "space", 0, 0, 0)

        fallingBoard = FallingBoard(
            context,
            flakes,
            BoardConfig(
                context,
                8,
                20,
                5
            )
        )


        var rightSide = boardHeight*0.74f*a
        var lowerRightSide = screenWidth*0.57*a
        var maxWidthRightSide = screenWidth*0.25*a;

        var bitmapLayerAnim =     AnimationParams(VisualizerVer1.captureInterval/1000.0f*3.2f)
            .apply {
                enabled = true
                setType(1)
                setStartTime(readCounter.toFloat())
            }

        // The listener forwards every progress value to onZoomProgress.
        bitmapLayer=         LineRenderer2(
            context, rightSide.toInt(),lowerRightSide.toInt() ,maxWidthRightSide.toInt().toFloat(), 30,bitmapLayerAnim)
            .apply {
                setListener {
                   onZoomProgress(it)
                }


                colors.color =Color.parseColor("#EF6C00");
                applyColor()

                mode = 0

                sizeFactor = 0.2f

            }



        textLayer = RotatableTextOverlay(context)

        var songSize = MainVisualizer.widthScale


        var rightSideTextAnimation =             AnimationParams((VisualizerVer1.captureInterval/1000*3).toFloat())
            .apply {
                setStartTime(readCounter.toFloat())
                setType(1)
                enabled = true
            }

        var songNameY = (boardHeight*0.78f).toInt()
        var songNameX = (screenWidth*0.2f).toInt()
        // The song title sits at 0.2 of the width and 0.78 of the board height. Its text size is
        // 3.2% of the screen width: 1080 gives 34.56 px.
        var musicTitleItem = TextItem(
            context,
            AppPrefs.instance.songName,
            songNameX,
            songNameY,
            0,
            rightSideTextAnimation
        )

        musicTitleItem.style.apply {
            textSize = screenWidth*0.032f
            color = Color.parseColor("#ffffff")
            align = Paint.Align.LEFT
            fontName = "IstokWeb-Bold.ttf"
        }
        musicTitleItem.setTag("music_title")
        textLayer.addItem(musicTitleItem)




            var upperRight = (boardHeight*0.88f).toInt()
            var upperRightSide = (screenWidth*0.5f).toInt()

            var upperRightTextAnim =     AnimationParams((VisualizerVer1.captureInterval/1000*3).toFloat())
                .apply {
                    setType(1)
                    enabled = true
                    setStartTime(readCounter.toFloat())
                }



            // The timer text is centered on half the screen width at 0.88 of the board height,
            // below the title and the artist.
            var gpText: TextItem =
                TextItem(
                    context,
                    MainVisualizer.savedNameOne,
                    upperRightSide,
                    upperRight,
                    0,
                    upperRightTextAnim
                )
            gpText.style.apply {
                color = Color.parseColor("#ffffff")
                textSize = VisualUtils.spToPx(context, adjustSize(screenWidth.toInt(), 11f)).toInt().toFloat()
                align = Paint.Align.CENTER
            }
            gpText.setTag("timer")
            textLayer.addItem(gpText);





                var upperRightSideUpper = (boardHeight*0.72f).toInt()
                var upperRightTextAnim1 =
                    AnimationParams((VisualizerVer1.captureInterval/1000*3).toFloat())
                    .apply {
                        setStartTime(readCounter.toFloat())
                        setType(1)
                        enabled = true
                    }



                // The artist line uses the same x and size as the song title but sits at 0.72,
                // just above it at 0.78.
                var artistItem =
                    TextItem(
                        context,
                        MainVisualizer.savedNameTwo,
                        (screenWidth*0.2f).toInt(),
                        upperRightSideUpper,
                        0,
                        upperRightTextAnim1
                    )
                artistItem.style.apply {
                    textSize = 0.032f*screenWidth
                    color = Color.WHITE
                    align = Paint.Align.LEFT
                    fontName = "IstokWeb-Bold.ttf"
                }
                artistItem.setTag("artist")




                textLayer.addItem(artistItem);

            }




    /**
     * drawExtras reads showFallingBoard, showCenterMarker, showBitmapLayer and showLineIndicator
     * to decide which layers to paint.
     */
    fun enableAllLayers(){
        showCenterMarker = true;
        showTextLayer = true;
        showBitmapLayer = true;
        showFallingBoard = false;
        showLineIndicator = true;

    }

    /**
     * The blurred background receives secondBitmap and the round shape receives mainBitmap; since
     * prepareBackBitmap passes its input through, both get the same image. Calling this before
     * initLayout fails on the !! and on the uninitialized layers.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        secondBitmap = rectMainBitmap;
        mainBitmap= prepareBackBitmap(rectMainBitmap)
        shapeManager.setBitmap(secondBitmap,true);
        roundCircle_bitmap!!.setBitmap(mainBitmap);
    }

    /**
     * The progress value is ignored; each call only reapplies baseSpeed to the falling board.
     */
    override fun onZoomProgress(value:Float) {
        fallingBoard.setSpeed(baseSpeed)
    }

    /**
     * Each call builds a new SyncTextBoard that replaces this.lyrics. A 15% left offset with 70%
     * width centers the lines. bodySize is set twice and the later 5 dp value wins. The typeface
     * depends on whether detectLanguage returns "Farsi".
     */
    override fun setupLyrics(lyrics: String){

        lyricsSetup?.reset();
        val lyricsView = SyncTextBoard(context,lyrics,canvasWidth, canvasHeight);
        this.lyrics = lyricsView
        var lyricsWidth = canvasWidth*0.7f
        lyricsView.offsetX = (canvasWidth*0.15f).toInt()
        lyricsView.offsetY = (boardHeight*0.1f).toInt()
        lyricsView.bodySize = VisualUtils.dpToPx(10f).toInt()
        lyricsView.lineWidth = lyricsWidth.toInt()
        LyricsLayer.itemWidth = lyricsWidth.toInt()
        LyricsLayer.itemHeight = (boardHeight*0.13f).toInt()

        lyricsView.titleSize  = (VisualUtils.dpToPx(12f)).toInt()
        lyricsView.bodySize = (VisualUtils.dpToPx(5f)).toInt()
        lyricsView.backgroundPaint.setColor(Color.argb(0,0,0,0));

        if(LyricsService.detectLanguage(lyrics)=="Farsi") {
            lyricsView.textPaint.setTypeface(Typeface.createFromAsset(context.assets, "typefaces/Neirizi.ttf"))
        }else{
            lyricsView.textPaint.setTypeface(Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf"))
        }



    }

    /**
     * The boardHeight check skips all layers until initLayout has run. After drawColor fills the
     * canvas, each later call paints on top of the previous one, so text and lyrics end up in
     * front.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas);
        if (boardHeight > 0) {
            canvas.drawColor(Color.parseColor("#212121"));
            shapeManager.draw(canvas);
            if (showFallingBoard) {
                fallingBoard.draw(canvas);
            }
            if (showCenterMarker) {
                centerMarker?.draw(canvas);
            }
            glowEffect.draw(canvas);
            roundCircle_bitmap!!.draw(canvas);
            if (showBitmapLayer) {
                bitmapLayer.draw(canvas);
            }
            if (showLineIndicator) indicator.draw(canvas)
            textLayer.draw(canvas);
            lyrics?.draw(canvas);

        }
    }

    /**
     * Only the background is resized with the current sizeScale; the other layers refresh their
     * bitmaps, stroke widths and text sizes but keep the positions computed in initLayout.
     */
    override fun onPrepare() {

        var a = MainVisualizer.sizeScale
        shapeManager.resize(
            a,
            0,
            0,
            (screenWidth*a).toInt(),
            (boardHeight*a).toInt(),
            secondBitmap
        );
        roundCircle_bitmap!!.setScaledBitmap(mainBitmap)
        fallingBoard.loadBitmaps()
        indicator.updateStrokeWidths()
        glowEffect.prepare()
        textLayer.updateTextSize()
    }

    /**
     * Order matters: canvasWidth must be set before initLayout places the center marker. The log
     * prints boardHeight before initLayout recomputes it, so on the first call it shows 0.
     */
    override fun init(readCounter: Int) {
        super.init(readCounter)
        canvasWidth = VisualUtils.getScreenWidth(context)
        canvasHeight = heightForWidth(canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug(canvasWidth.toString()+" o_o "+ boardHeight)


        enableAllLayers()

        initLayout(readCounter.toLong());

    }

    /**
     * Always returns 1. The round shape gets mainBitmap, meaning whatever value it holds after the
     * superclass call.
     */
    override fun setHeldBitmap(bmp: Bitmap): Int {
        super.setHeldBitmap(prepareBackBitmap(bmp))
        roundCircle_bitmap!!.setBitmap(mainBitmap)
        return 1;
    }
    /**
     * drawExtras runs before the superclass drawing, so the base board paints over these layers.
     * Any exception is logged and the frame is left partly drawn.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            drawExtras(canvas)
            super.onDraw(canvas)
        } catch (e: Exception) {
           VisualUtils.logDebug("onDraw execution")
        }
    }

    interface LyricsSetup {
        fun reset()
    }


    /**
     * With readCounter 5400 and calledTimes 3, readCounterInitial is 5 and readCounterNew is 8.
     * The superclass receives the divided value 5, not 5400.
     */
    override fun updateTimer(readCounter:Int,calledTimes:Int){


        val readCounterNew: Int = readCounter/1000+calledTimes
        var readCounterInitial = readCounter/1000
        bitmapLayer.setSize(readCounterNew, readCounterInitial)
        textLayer.setOrigin(readCounterNew, readCounterInitial)
        glowEffect.updateTime(readCounterNew, readCounterInitial)
        roundCircle_bitmap!!.setOffset(readCounterNew, readCounterInitial)
       super.updateTimer(readCounterInitial,calledTimes)
    }


    class NoOpLyricsSetup : LyricsSetup {
        override fun reset() {
            // No operation
        }
    }
    /**
     * Assigned in initLayout; every use goes through !!, so any call before layout throws
     * NullPointerException.
     */
    var roundCircle_bitmap: BaseShape? = null
    var toprect: BaseShape? = null
    var bottomRect: BaseShape? = null
    var deffont: Typeface? = null
    var showTextLayer = false
    var showBitmapLayer = false
    var showFallingBoard = false
    var showLineIndicator = false
    var baseSpeed = 0f
var lyricsSetup: LyricsSetup? = null
    /**
     * The height is forced to 16:9 of the measured width and reuses the width's mode: 1080 EXACTLY
     * becomes 607 EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(heightForWidth(MeasureSpec.getSize(widthMeasureSpec).toFloat()).toInt(), MeasureSpec.getMode(widthMeasureSpec)))

    }
}
