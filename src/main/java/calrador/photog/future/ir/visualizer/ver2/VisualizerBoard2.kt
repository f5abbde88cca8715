/*
 * Builds a music visualizer board with a 16:9 aspect ratio that stacks a blurred cover background,
 * falling snow, glow bitmaps, mirrored bars, a line indicator, text labels and optional synced
 * lyrics. Calling init sizes the canvas, resets the flags and runs initLayout, which creates every
 * layer and starts each animation at the given id. After that, setRectMainBitmap and setHeldBitmap
 * feed cover art through a mask into a shared callback, updateTimer pushes playback time into each
 * layer, and drawExtras paints the layers back to front on every frame. The companion fields hold
 * screen and board sizes that all instances share.
 */
package calrador.photog.future.ir.visualizer.ver2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import app.animation.AnimationParams
import app.animation.AnimationManager
import app.visualizer.BlurredBitmapRenderer
import app.visualizer2.MirrorBarRenderer
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import lyrics.LyricsService
import app.audio.AppPrefs
import app.audio.BitmapEffects
import app.visualizer.shapes.LineIndicator
import app.lyrics.LyricsLayer
import app.visualizer.text.RotatableTextOverlay
import app.falling.SnowFlake
import app.sticker.StickerItem
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.visualizer.text2.SyncTextBoard
import app.videoencoder.VisualUtils
import java.util.Locale

/**
 * Every layer field used here (shapeManager, glowEffect, bitmapLayer, indicator, textLayer,
 * fallingBoard, visualizerState) is assigned in initLayout, so drawing or timer updates before
 * init would reach uninitialized layers.
 */
class VisualizerBoard2(context: Context?) : BaseBoard(context) {

    var defFont: Typeface? = null
    var scale_t = 0f
    /**
     * resetState clears finished and coverReady and sets initialized to true before initLayout
     * builds the layers.
     */
    var finished = false
    var initialized = false
    var coverReady = false

    /**
     * The getter always returns null and the setter discards its value, so nothing is stored here.
     */
    var lyricsSetup: LyricsSetup?
        get() = null
        set(value) {}

    /**
     * Returns null without decoding the overlay resource when source is null; otherwise the
     * decoded resource is passed as the mask for the source.
     */
    fun applyOverlay(source: Bitmap?, overlayResId: Int): Bitmap? {
        return source?.let {
            val overlay = BitmapFactory.decodeResource(resources, overlayResId)
            BitmapEffects().applyMask(it, overlay)
        }
    }

    /**
     * init calls this before initLayout: snow is off, the line indicator is on, and moving is
     * allowed and supported.
     */
    fun resetState() {
        finished = false
        movableState = true
        movableSupported = true
        initialized = true
        coverReady = false
        fallingEnabled = false
        lineEnabled = true
    }


    /**
     * Sets a frame listener on the item and then hands the item to visualizerState. Each frame
     * delivers a level, and the configured mode decides its effect. The one-element array keeps
     * the current tint alpha between frames, because the lambda updates it on every call. It
     * starts at the alpha of the primary layer's color, which initLayout sets to 0.
     */
    override fun drawWithFade(lightObj: StickerItem) {
        val intervalAlpha = intArrayOf(0)
        // Red, green and blue are read once here, so later changes to the primary layer's color
        // are not picked up by the listener.
        val base = (shapeManager.primaryLayer.color)
        val intervalAlpha2: Int = (Color.alpha(base))
        intervalAlpha[0] = intervalAlpha2
        val red = Color.red(base)
        val green = Color.green(base)
        val blue = Color.blue(base)

        lightObj.alpha = 0
        // Mode 1 pulses the background tint with the level, mode 2 fades the light item in and out.
        lightObj.setFrameListener { alpha: Int ->
            when (visualizerState.config.mode) {
                // In mode 1 the light item stays hidden and only the background tint reacts. With
                // a base alpha of 0 and a level of 800 (above thresholdOne, 300), the tint alpha
                // becomes 0 + (70 * 800 / 1600) = 35.
                1 -> {
                    lightObj.alpha = 0
                    if (alpha > visualizerState.config.thresholdOne) {
                        intervalAlpha[0] =
                            intervalAlpha2 + (70 * (alpha.toFloat() / 1600f)).toInt()
                        (shapeManager as BlurredBitmapRenderer).setPrimaryColor(
                            Color.argb(
                                intervalAlpha[0],
                                red,
                                green,
                                blue
                            )
                        )
                        // When the sum goes past 255, the color is set again with alpha 255, so
                        // the tint shown for that frame tops out at 255.
                        if (intervalAlpha[0] > 255) {
                            (shapeManager as BlurredBitmapRenderer).setPrimaryColor(
                                Color.argb(
                                    255,
                                    red,
                                    green,
                                    blue
                                )
                            )
                        }
                    } else {
                        // Both sides contain intervalAlpha2, so this test reduces to
                        // intervalAlpha[0] > 4. Each quiet frame then takes away a tenth of the
                        // alpha, rounded down: 35 becomes 32.
                        if (intervalAlpha[0] + intervalAlpha2 > intervalAlpha2 + 4) {
                            intervalAlpha[0] -= (intervalAlpha[0] * 0.1f).toInt()
                            (shapeManager as BlurredBitmapRenderer).setPrimaryColor(
                                Color.argb(
                                    minOf(intervalAlpha[0], 255),
                                    red,
                                    green,
                                    blue
                                )
                            )
                        }
                    }
                }

                // In mode 2 the item's own alpha follows the level. With thresholdTwo at 800, a
                // level of 900 gives 255 * 900 / 1800 = 127, and any level of 1800 or more is
                // clamped to 255.
                2 -> {
                    if (alpha > visualizerState.config.thresholdTwo) {
                        lightObj.alpha = (255 * (alpha.toFloat() / 1800f)).toInt()
                        if (lightObj.alpha > 255) {
                            lightObj.alpha = 255
                        }
                    } else {
                        // In quiet frames the alpha drops by a tenth, rounded down, each frame:
                        // 127 becomes 115.
                        if (lightObj.alpha > 0) {
                            lightObj.alpha -= (lightObj.alpha * 0.1).toInt()
                        }
                    }
                }
            }
        }
        visualizerState.add(lightObj)
    }

    /**
     * The bar renderer's listener sends its percent here. The float is truncated toward zero, so
     * 2.9 becomes progress 2.
     */
    override fun onZoomProgress(progress: Float) {
        visualizerState?.setProgress(progress.toInt())
    }

    /**
     * Layers are drawn back to front in this order, so a later layer covers an earlier one.
     * Nothing but the overlay is drawn while boardHeight is still 0.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)
        if (boardHeight > 0) {
            // Fills the whole canvas with textColor first, which sets the background color behind
            // the cover renderer.
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)
            if (fallingEnabled) fallingBoard.draw(canvas)
            glowEffect.draw(canvas)
            bitmapLayer.draw(canvas)
            if (lineEnabled) indicator.draw(canvas)
            textLayer.draw(canvas)
            lyrics?.draw(canvas)
        }
    }

    /**
     * Resizes the blurred renderer to the scaled board size, using the same bitmap it was built
     * with, and then lets the other layers reload or rescale for the current scale.
     */
    override fun onPrepare() {
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(), (boardHeight * MainVisualizer.sizeScale).toInt(), secondBitmap
        )
        fallingBoard.loadBitmaps()

        indicator.updateStrokeWidths()
        glowEffect.prepare()
        textLayer.updateTextSize()

    }

    /**
     * Builds every layer and item. Id is used as the start time of every AnimationParams, so all
     * animations share one time origin. canvasWidth must already be set, since the indicator, bars
     * and text positions are derived from it.
     */
    fun initLayout(Id: Long) {
        analyzerConfig = MusicVisualizer.AnalyzerConfig(2, 3, 0)
        analyzerConfig.rawOutput = false
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        // Height is 9/16 of the width, truncated: a 1080 px screen gives 607.
        boardHeight = heightForWidth(screenWidth)
        needsRedraw = true
        defFont = Typeface.createFromAsset(context.assets, "typefaces/Yolissa Demo.otf")
        boardHeight = heightForWidth(screenWidth).toInt().toFloat()
        shapeManager = BlurredBitmapRenderer(
            context,
            0,
            0,
            (screenWidth * MainVisualizer.sizeScale).toInt(), (boardHeight * MainVisualizer.sizeScale).toInt(), secondBitmap
        ).apply {
            motionEnabled = true
            primaryLayer.color = Color.argb(0, 0, 0, 0)
        }
        glowEffect = GlowEffect(context)

        val before2 =
            AnimationParams(VisualizerVer1.captureInterval / 1000 * .9f).apply {
                setMode(5)
                startTime = Id.toFloat()
                enabled = true
            }
        val lineParams =
            AnimationParams((VisualizerVer1.captureInterval / 1000f * 0.5).toFloat()).apply {
                setMode(5)
                enabled = true
                startTime = Id.toFloat()
                maxAlpha = 254
            }
        // The indicator is built disabled and sized to 40% of the canvas width and 70% of the
        // board height, then placed 5% in from the left. All of these values are multiplied by
        // sizeScale.
        indicator =
            LineIndicator(
                lineParams,
                context,
                (canvasWidth * 0.4 * MainVisualizer.sizeScale).toInt(),
                (boardHeight * .7f * MainVisualizer.sizeScale).toInt()
            ).apply {
                secondaryColor = Color.parseColor("#ffffff")
                primaryColor = Color.TRANSPARENT
                setX((canvasWidth * 0.05f * MainVisualizer.sizeScale).toInt())
                setStrokeWidth(VisualUtils.dpToPx(4f * MainVisualizer.sizeScale).toInt().toFloat())
                enabled = false
                startHighlight(
                    VisualUtils.dpToPx(3f * MainVisualizer.sizeScale).toInt(),
                    1.5f * MainVisualizer.sizeScale,
                    Color.WHITE
                )
                rounded = true
                primaryPaint.strokeCap = Paint.Cap.ROUND
                secondaryPaint.strokeCap = Paint.Cap.ROUND
            }
        val af0 =
            AnimationParams(1f).apply {
                setStartTime(Id.toFloat())
                setMode(1)
                enabled = true
            }
        val snowflakes = SnowFlake.load(context, "snow", 4, 15, 45)
        fallingBoard = FallingBoard(
            context, snowflakes,
            BoardConfig(context, 8, 20, 5)
        )
        val bca2 =
            AnimationParams(VisualizerVer1.captureInterval / 1000f * .5f).apply {
                enabled = true
                setMode(1)
                setStartTime(Id.toFloat())
            }
        // The mirrored white bars use a fixed count of 120. Their listener forwards progress to
        // onZoomProgress, which passes it to visualizerState.
        bitmapLayer = MirrorBarRenderer(
            context, (boardHeight * .55f * MainVisualizer.sizeScale).toInt().toFloat().toInt(),
            (screenWidth * 0.07 * MainVisualizer.sizeScale).toInt().toFloat().toInt(),
            (screenWidth * 0.33 * MainVisualizer.sizeScale).toInt().toFloat(),
            120, bca2
        ).apply {
            setListener { percent: Float ->
                onZoomProgress(
                    percent
                )
            }
            spread = 0
            mode = 0
            sizeFactor = .3f
            strokeScale = 0.7f
            paint.color = Color.WHITE
            inverted = true
            mono = true
        }
        val bca =
            AnimationParams(0f).apply {
                enabled = true
                setMode(0)
                setStartTime(Id.toFloat())
            }
        // The "light" bitmap item. drawWithFade animates it, and it is also added to glowEffect.
        viewModel = createBitmapItem(
            2131231118,
            -0.5f,
            -0.9f,
            2f,
            2f,
            "light",
            bca
        )

        // The thresholds here decide when a level counts as loud: thresholdOne is used in mode 1
        // and thresholdTwo in mode 2.
        visualizerState = AnimationManager(1500).apply {
            config.mode = 1
            config.thresholdOne = 300
            config.thresholdTwo = 800
            trackEnabled = false
        }
        // This must run after visualizerState and viewModel exist, because drawWithFade reads the
        // config and animates the light item.
        drawWithFade(viewModel)
        val visualG = AnimationParams(VisualizerVer1.captureInterval / 1000f * 2.8f).apply {
            setStartTime(Id.toFloat())
            setShift((screenWidth * 0.1f).toInt())
            setMode(2)
            enabled = true
        }

        val visualH = AnimationParams(0f).apply {
            setMode(0)
            startTime = Id.toFloat()
            enabled = true
        }

        // A 16:9 backdrop (height 0.5625 of width) that uses af0, the same one-second params as
        // the three control icons below.
        val fakeBg = createBitmapItemFromBitmap(
            BaseBoard.createBitmapFromResource(context, 2131230862),
            0f,
            0f,
            1f,
            0.5625f,
            "fakeBg",
            af0
        )

        glowEffect.add(fakeBg, fakeBg.getTag())
        glowEffect.add(viewModel, viewModel.getTag())

        // Duration is captureInterval/1000 times 0, so the mini cover's animation has zero length.
        // This params object is never enabled.
        val bcvv = AnimationParams((VisualizerVer1.captureInterval / 1000.toFloat() * 0f)).apply {
            setStartTime(Id.toFloat())
            setMode(0)
        }
        val backward = createBitmapItemFromBitmap(
            BaseBoard.createBitmapFromResource(context, 2131231106),
            .125f, 0.772f, .06f, 0.06f, "backward", af0
        )


        val forward = createBitmapItemFromBitmap(
            BaseBoard.createBitmapFromResource(context, 2131231107),
            .34f, 0.772f, .06f, 0.06f, "forward", af0
        )


        val pause = createBitmapItemFromBitmap(
            BaseBoard.createBitmapFromResource(context, 2131231108),
            .22f, 0.75f, .08f, 0.08f, "pause", af0
        )

        glowEffect.add(backward, backward.getTag())
        glowEffect.add(forward, forward.getTag())
        glowEffect.add(pause, pause.getTag())
        // The callback is fired from setRectMainBitmap and setHeldBitmap. Each call creates and
        // attaches a new "mini_cover" item, which replaces the previous cover's.
        bitmapCallback = BitmapCallback { bitmap ->
            val fakeBg = createBitmapItemFromBitmap(
                bitmap,
                0.45f, 0f,
                0.5625f,
                0.5625f,
                "mini_cover",
                bcvv
            )
            glowEffect.replaceItem(fakeBg, fakeBg.getTag())
        }

        // Four text items are added with tags: music_title, artist, timer and createdByDit. Text
        // can later be found by these tags. The timer starts with empty text.
        textLayer = RotatableTextOverlay(context)

        textLayer.addItem(
            TextItem(
                context,
                AppPrefs.instance.songName.uppercase(Locale.getDefault()),
                (canvasWidth * 0.08f * MainVisualizer.sizeScale).toInt(),
                (boardHeight * .4f).toInt(), 0,
                AnimationParams((VisualizerVer1.captureInterval / 1000f * .5).toFloat()).apply {
                    setStartTime(Id.toFloat())
                    setMode(1)
                    enabled = true
                }
            ).apply {
                style.textSize = VisualUtils.spToPx(context, 13f)
                style.color = Color.parseColor("#ffffff")
                style.align = Paint.Align.LEFT
                style.fontName = "gothic.ttf"
                shadow.setEnabled(true)
                style.typeface =
                    Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf")
                tag = "music_title"
            })

        textLayer.addItem(
            TextItem(
                context,
                MainVisualizer.savedNameTwo.uppercase(Locale.getDefault()),
                (canvasWidth * .078f * MainVisualizer.sizeScale).toInt(),
                (boardHeight * .32f).toInt(),
                0,
                AnimationParams((VisualizerVer1.captureInterval / 1000 * .5).toFloat()).apply {
                    setStartTime(Id.toFloat())
                    setMode(2)
                    enabled = true
                }
            ).apply {
                style.textSize = VisualUtils.spToPx(context, 17f)

                style.color = Color.WHITE
                style.align = Paint.Align.LEFT

                style.fontName = "ub.ttf"
                style.typeface = Typeface.createFromAsset(context.assets, "typefaces/ub.ttf")
                tag = "artist"
            })
        textLayer.addItem(
            TextItem(
                context,
                "",
                (screenWidth * .1f).toInt(),
                (boardHeight * -.876f).toInt(),
                0,
                AnimationParams((VisualizerVer1.captureInterval / 1000 * .5).toFloat()).apply {
                    setMode(1)
                    enabled = true
                    setStartTime(Id.toFloat())
                }
            ).apply {
                style.color = Color.WHITE

                getStyle().fontName = "ub.ttf"
                style.textSize = VisualUtils.spToPx(context, 10f)
                style.align = Paint.Align.LEFT
                tag = "timer"
            })

        textLayer.addItem(
            TextItem(
                context,
                "DESIGN BY YOUR TEXT",
                (canvasWidth * 0.265f * MainVisualizer.sizeScale).toInt(),
                (boardHeight * .98f).toInt(),
                0,
                AnimationParams((VisualizerVer1.captureInterval / 1000 * .0f).toFloat()).apply {
                    setStartTime(Id.toFloat())
                    setMode(1)
                    enabled = true
                }
            ).apply {
                style.textSize = VisualUtils.spToPx(context, 10f)
                style.color = Color.parseColor("#ffffff")
                style.align = Paint.Align.CENTER
                style.fontName = "ub.ttf"
                style.typeface = Typeface.createFromAsset(context.assets, "typefaces/ub.ttf")
                shadow.setEnabled(true)
                tag = "createdByDit"
            })



    }

    /**
     * Truncates to whole pixels: a width of 1000 gives 562.
     */
    fun heightForWidth(width: Float): Float {
        return (width * 9 / 16).toInt().toFloat()
    }

    /**
     * Order matters: canvasWidth and canvasHeight must be set before initLayout reads them, and
     * resetState runs first so initLayout starts from fresh flags.
     */
    override fun init(i: Int) {
        super.init(i)
        canvasWidth = VisualUtils.getScreenWidth(context)
        canvasHeight = heightForWidth(canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug("$canvasWidth o_o $boardHeight")
        resetState()
        initLayout(Id = i.toLong())
    }

    /**
     * Extras are drawn before the base drawing, so the base class paints on top. Any exception is
     * only logged, so the layers after the failing one are skipped for that frame.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            drawExtras(canvas)
            super.onDraw(canvas)
        } catch (ignored: Exception) {
            VisualUtils.logDebug("onDraw execution")
        }
    }

    /**
     * The requested height is ignored. The height is always 9/16 of the measured width, and it
     * uses the width's measure mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = heightForWidth(width.toFloat()).toInt()
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(widthMeasureSpec))
        )
    }


    /**
     * The masked copy goes to the callback and becomes the mini cover, while the unmasked bitmap
     * becomes secondBitmap, mainBitmap and the blurred renderer's source.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        var bmp: Bitmap? = rectMainBitmap
        bmp = applyOverlay(bmp, 2131231016)
        VisualUtils.logDebug("set bg")
        bitmapCallback.onBitmap(bmp)
        secondBitmap = rectMainBitmap
        mainBitmap = secondBitmap
        shapeManager.setBitmap(secondBitmap, true)

    }

    /**
     * Builds a synced lyrics board sized to the canvas and attaches it. drawExtras then draws it
     * last, on top of the other layers.
     */
    override fun setupLyrics(lyrics: String) {
        // Initialize lyrics object
        val lyricsBoard = SyncTextBoard(
            context,
            lyrics,
            canvasWidth,
            canvasHeight
        )
        this.lyrics = lyricsBoard
        lyricsBoard.offsetX = (canvasWidth * 0f).toInt()
        lyricsBoard.offsetY = (boardHeight * .1f).toInt()
        // bodySize is assigned again below, so the 5dp value is the one that stays.
        lyricsBoard.bodySize = VisualUtils.dpToPx(10f).toInt()
        lyricsBoard.lineWidth = (canvasWidth * .5f).toInt()
        // These are static fields on LyricsLayer, so they apply to every lyrics layer, not only
        // this board.
        LyricsLayer.itemWidth = (canvasWidth * .5f).toInt()
        LyricsLayer.itemHeight = (boardHeight * .13f).toInt()
        lyricsBoard.titleSize = VisualUtils.dpToPx(12f).toInt()
        lyricsBoard.bodySize = VisualUtils.dpToPx(5f).toInt()
        lyricsBoard.backgroundPaint.setColor(Color.argb(0, 0, 0, 0))
        // Lyrics that detectLanguage classifies as "Farsi" get a different typeface; all other
        // lyrics use gothic.ttf.
        if (LyricsService.detectLanguage(lyrics) == "Farsi") {
            lyricsBoard.textPaint.setTypeface(
                Typeface.createFromAsset(
                    context.assets,
                    "typefaces/Neirizi.ttf"
                )
            )
        } else {
            lyricsBoard.textPaint.setTypeface(
                Typeface.createFromAsset(
                    context.assets,
                    "typefaces/gothic.ttf"
                )
            )
        }
    }

    /**
     * Sends the masked bitmap to both the mini-cover callback and the base class, and always
     * returns 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap): Int {
        VisualUtils.logDebug("cover set")
        val bmp = applyOverlay(bitmap, 2131231016)
        bitmapCallback.onBitmap(bmp)
        super.setHeldBitmap(bmp)

        return 1
    }

    /**
     * Only "movableState" is handled; all other effect names are ignored.
     */
    override fun onMessage(effectName: String, state: Boolean) {
        if (effectName == "movableState")
            movableState = state
    }

    /**
     * pos is in milliseconds and is divided down to whole seconds. With pos 65300 and dur 200, p
     * is 65, the layers receive (265, 65) and the base class receives (65, 200).
     */
    override fun updateTimer(pos: Int, dur: Int) {
        val p = pos / 1000
            bitmapLayer.setSize(dur + p,p )

            textLayer.setOrigin(dur + p, p)
            glowEffect.updateTime(dur + p, p)
            visualizerState?.update(dur + p, p)
            super.updateTimer(p, dur)
    }

    /**
     * These values belong to the class, not to an instance, so every board instance reads and
     * overwrites the same screen and board sizes.
     */
    companion object
    {
     private var screenWidth = 0f

    private var screenHeight = 0f

     private  var boardHeight = 0f
    }

    /**
     * Declares no members. It is only used as the type of lyricsSetup.
     */
    interface LyricsSetup
}
