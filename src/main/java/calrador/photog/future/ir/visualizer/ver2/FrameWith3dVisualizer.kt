/*
 * Builds a tilted, layered music-visualizer frame on top of BaseBoard: a blurred background, a
 * floating light sticker, a line indicator, a radial wave, title, artist and timer texts, cover
 * images and a lyrics layer. init(duration) sizes the canvas from the screen width through
 * hRatio:wRatio, resets the flags and then runs initLayout, which turns the v* fractions into
 * pixel positions and creates every layer. The Context-only constructor switches to the square
 * layout before init runs, so initLayout already reads the alternate fractions. Drawing goes
 * onDraw, then drawExtras, then the background renderer, optional particles and marker, the scaled
 * textManager and finally lyrics. Cover bitmaps from setRectMainBitmap or setHeldBitmap go through
 * the bitmapCallback that initLayout installs.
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
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import app.animation.AnimationParams
import app.visualizer.BlurredBitmapRenderer
import app.effect.ShadowEffect
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import lyrics.LyricsService
import app.lyrics.LyricsLayer
import app.marker.CenterMarker
import app.visualizer.shapes.LineIndicator
import app.visualizer.text.RotatableTextOverlay
import app.falling.SnowFlake
import app.audio.AppPrefs
import app.settings.SettingItem
import app.animation.AnimationManager
import app.visualizer.text.TextItem
import app.visualizer.text2.SyncTextBoard
import app.videoencoder.VisualUtils
import app.visualizer2.RadialWave
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import java.util.Locale

class FrameWith3dVisualizer : BaseBoard {
    /**
     * The centre marker is drawn only while this is true, and resetFlags sets it to false.
     */
    var showCenter = false
    var timerEnabled = false
    var animated = false
    var visible = false
    /**
     * onZoomProgress passes this value to fallingBoard.setSpeed. Nothing in this class writes it,
     * so the speed stays at whatever the caller stored.
     */
    var audioData = 0f
    // the height follows the measured width by the board's hRatio:wRatio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                scaleByRatio(
                    MeasureSpec.getSize(
                        widthMeasureSpec
                    ).toFloat()
                ).toInt(), MeasureSpec.getMode(
                    widthMeasureSpec
                )
            )
        )
    }

    // height for the given width, truncated to whole pixels
    fun scaleByRatio(
        boundSize: Float

    ) = ((boundSize *hRatio)/wRatio).toInt().toFloat()

    /**
     * These four fractions size the translucent strip that lyricsSetup creates behind subtitles.
     * Only applyAlternateLayout gives them non-zero values.
     */
    var vBelowSubXPos = 0f
    var vBelowSUbYPos = 0f
    var vBelowSubWidth = 0f
    var vBelowSubHeight = 0f
    var deffont: Typeface? = null
    var lyricsSetup: LyricsSetupListener? = null
    /**
     * Height to width ratio used by scaleByRatio. With the defaults of 5:4 and a 1080 px width,
     * the height is 1080 * 5 / 4 = 1350.
     */
    var hRatio = 5f
    var wRatio = 4f
    /**
     * Layout fractions and sizes. initLayout multiplies the position fractions by screenWidth or
     * vScaledHeight once, so changing them later has no effect on items already created.
     */
    var vBitmap_rect_Xpos: Float = 0.09f
    var vBitmap_rect_ypos: Float = 0.17f
    var vBackBoxX: Float = 0.15f
    var vBackBoxY: Float = 0.15f
    var vStrokeCircleX: Float = -0.11f
    var vStrokeCircleY: Float = 0.7f
    var vStrokeCircleRadius: Float = 1.22f
    var vBackBoxShadowY: Float = 0.135f
    var vBackBoxShadowHeight: Float = 0.73f
    var vBackBoxWidth: Float = 0.7f
    var vBackBoxHeight: Float = 0.7f
    var vTopCoverHeight: Float = 0.7f
    var vSliceCover: Float = 1.8f
    var vVisualizerYPos: Float = 0.845f
    var vVisualizerXPos: Float = 0.228f
    var vVisualizerCircleRotation: Int = 570
    var vVisualizerWidth: Float = 0.625f
    var vSongICon_YPos: Float = 0.6f
    var vNavi_YPos: Float = -0.13f
    var vNavi_XPos: Float = -0.12f
    var vNaviStartAngle: Int = 270
    var vNaviStartMax: Int = 360
    var vNavi_width: Float = 1.0f
    var vNavi_height: Float = 7.2f
    var vArtistNameYPos: Float = 0.6f
    var vTimerTxYPos: Float = 0.722f
    var vMusicNameYPos: Float = 0.65f
    var vRjBelowTagYPos: Float = 0.668f
    var vRjTextYPos: Float = 0.81f
    var vRjTextXPos: Float = 0.4842f
    var vRjTagFontSize: Int = 14
    var vMusicTitleFontSize: Int = 14
    var vMusicArtistFontSize: Int = 12
    var vTimeSize: Float = 0.025f
    var vBackCoverY: Float = 0.03f
    var vBackCoverX: Float = 0.03f
    var vBackCoverWidth: Float = 0.94f
    /**
     * Passed to RadialWave as its count argument: 120 in the default layout and 160 in the square
     * one.
     */
    var vVisualizerNumberOfData: Int = 120
    var hRectShapeX = 0.13f
    var hRectShapeY = 0.1f
    var decreaseShapeX = 0.165f
    var decreaseShapeY = 0.095f
    var decreaseShape2Y = 0.095f
    var mainCoverX = 0.475f
    var mainCoverY = 0.58f
    var coverX = 0.415f
    var coverY = 0.1f
    var vLyricsAndMusicAYPos: Float = 0.55f
    var vLyricsAndMusicYPos: Float = 0.5f

    /**
     * Square (1:1) layout. It overwrites the ratio and most position fractions, so it must run
     * before init/initLayout to take effect. With a 1080 px width the scaled height becomes 1080,
     * and the music title then sits at y = 1080 * 0.27 = 291.
     */
    fun applyAlternateLayout() {
        hRatio=1f
        wRatio=1f
        VisualUtils.logDebug("1*1")
        vRjTextYPos = 0.98f
        vRjTextXPos = 0.5f
        vTimerTxYPos = 0.99f
        vArtistNameYPos = 0.79f
        vMusicNameYPos = 0.27f
        vRjBelowTagYPos = 0.711f
        vLyricsAndMusicAYPos = 0.53f
        vLyricsAndMusicYPos = 0.5f
        vRjTagFontSize = 6
        vMusicTitleFontSize = 8
        vMusicArtistFontSize = 25
        vTimeSize = 0.075f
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
        vSongICon_YPos = 0.60f
        // back cover
        vBackCoverY = 0.03f
        vBackCoverX = 0.03f
        vBackCoverWidth = 0.94f

        vBelowSubXPos=0.2f
        vBelowSUbYPos=0.75f
        vBelowSubWidth=0.6f
        vBelowSubHeight=0.06f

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
        vNavi_width = 0.39f
        vVisualizerYPos = 1.04f
        vVisualizerXPos = 0.3f
        vVisualizerWidth = 0.570f
        vVisualizerNumberOfData = 160
    }

    /**
     * Creates every layer in order and stores the results in BaseBoard fields. vCaptureInterval is
     * used as the start time of most animations, and the covers start at twice that value. Callers
     * are expected to reach it through init, which sets canvasWidth and canvasHeight first.
     */
    fun initLayout(
        vCaptureInterval: Long,
    ) {
        needsRedraw = true
        analyzerConfig = AnalyzerConfig(3, 4, 0)
        analyzerConfig!!.rawOutput = false
        // The screen size and scaled height are stored in the companion object, so every instance
        // shares them and the last one initialised wins.
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        vScaledHeight = scaleByRatio(screenWidth)
        VisualUtils.logDebug("${(vScaledHeight / canvasWidth)}  nesbat")


        deffont = Typeface.createFromAsset(
            context.assets,
            "typefaces/Yolissa Demo.otf"
        )

        vScaledHeight = scaleByRatio(screenWidth)

        // The background bitmap is kept in secondBitmap because onPrepare hands it to shapeManager
        // again when resizing.
        secondBitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.bg_basic_3d
        )


        // Sized to the full frame in pixels times sizeScale, for example 1080 x 1350 at scale 1
        // with the default ratio.
        shapeManager = BlurredBitmapRenderer(
            context, 0, 0,
            screenWidth.times(MainVisualizer.sizeScale).toInt(),
            vScaledHeight.times(MainVisualizer.sizeScale).toInt(),
            secondBitmap
        ).apply {
            motionEnabled = true
            centered = false
            centered = false
            blurRadius = 180f
        }.also {
            val animDuration = vCaptureInterval
            val params = AnimationParams(0f).apply {
                setAnimationType(0)
                startTime = animDuration.toFloat()
                enabled = true
            }
        }

        glowEffect = GlowEffect(context)
        // This manager is advanced by updateTimer and by onZoomProgress through setProgress.
        visualizerState = AnimationManager(1500).apply {
            config.mode = 1
            config.shortDuration = 300
            config.longDuration = 800
        }
        // The floating light sticker is added at index 0 of textManager and then passed to
        // drawWithFade.
        viewModel = createBitmapItem(
            R.drawable.floatinglight,
            -0.5f, -0.4f, 2f,
            2.0f,
            "light",
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 1f).apply {
                enabled = true
                setAnimationType(0)
                setStartTime(vCaptureInterval.toFloat())
            })

        textManager.addSticker(viewModel, 0)
        drawWithFade(
            viewModel
        )

        AnimationParams(VisualizerVer1.captureInterval / 1000f * 2.0f).apply {
            setAnimationType(5)
            enabled = true
            step = 15f
            setDistance(screenWidth.toInt())
            startTime = vCaptureInterval.toFloat()
            enabled = true
        }
        val backBox = createBitmapItemFromBitmap(null,
            vBackBoxX, vBackBoxY,
            vBackBoxWidth, vBackBoxHeight,
            "backBox",
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 0.1f).apply {
                setAnimationType(2)
                enabled = true
                step = 15f
                setDistance(screenWidth.toInt())
                startTime = vCaptureInterval.toFloat()
                enabled = true
            }).apply {
            // Gives the back box a 50-unit shadow in a dark brown tone.
            applyState(ShadowEffect(50, 1).apply {
                enabled = true
                color = Color.argb(255, 76, 56, 43)
            })
        }

        // The marker sits at the frame centre: canvasWidth / 2 horizontally and half the scaled
        // height vertically.
        val centerX = canvasWidth / 2
        val centerY = (vScaledHeight/2).toInt()
        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        centerMarker = CenterMarker(centerX, centerY, paint)

        AnimationParams(0.0f).apply {
            setAnimationType(1)
            startTime = 90f
            startValue = -100
            enabled = true
            alpha = 255
        }
        ShadowEffect(10, 1).apply {
            enabled = true
            color = Color.parseColor("#272627")
        }
        ShadowEffect(10, 1).color = Color.parseColor("#272627")
        AnimationParams(VisualizerVer1.captureInterval * 0.5f / 1000f).apply {
            setAnimationType(8)
            step = 20f
            startTime = vCaptureInterval.toFloat()
            enabled = true
            alpha = 255
        }

        val subtitleParams = AnimationParams(VisualizerVer1.captureInterval / 1000f * 2.0f).apply {
            setAnimationType(4)
            enabled = true
            step = 25f
            setDistance(screenWidth.toInt())
            startTime = vCaptureInterval.toFloat()
            enabled = true
        }
        // Deferred until setupLyrics runs, so the strip behind the subtitles exists only once
        // lyrics are set. It captures subtitleParams, and both its alpha and maxAlpha are 150 out
        // of 255.
        lyricsSetup = object : LyricsSetupListener {
            override fun setup() {
                createTintedBitmap(
                    vBelowSubXPos,vBelowSUbYPos,vBelowSubWidth, vBelowSubHeight, "subBg",
                    subtitleParams, Color.argb(150,0,0,0)
                ).apply {
                    alpha = 150
                    maxAlpha = 150
                }
            }
        }

        // x_NaviPos comes from vNavi_YPos and the scaled height and is passed as LineIndicator's
        // second int. y_NaviPos comes from vNavi_XPos and the width and goes to setX. With the
        // defaults, a 1350 px height and sizeScale 1, x_NaviPos = -0.13 * 1350 = -175.5, passed as
        // -175.
        val x_NaviPos = (vNavi_YPos * vScaledHeight).times(MainVisualizer.sizeScale)
        val y_NaviPos = (vNavi_XPos * screenWidth).times(MainVisualizer.sizeScale).toInt()
        val vNaviWidth = (vNavi_width * screenWidth).times(MainVisualizer.sizeScale).toInt()
        // The stroke width is 1% of the screen width, for example 1080 * 0.01 = 10.8, truncated to
        // 10 px.
        val vNaviHeigt = (screenWidth * 0.01).times(MainVisualizer.sizeScale).toInt()
        indicator = LineIndicator(
            AnimationParams(
                VisualizerVer1.captureInterval * 1.2f / 1000f
            ).apply {
                setAnimationType(1)
                enabled = true
                startTime = vCaptureInterval.toFloat()
                alpha = 254
            },
            context, vNaviWidth, x_NaviPos.toInt()
        )
        (indicator as LineIndicator).apply {
            // The indicator is coloured here but disabled, and onPrepare later recomputes its
            // stroke widths.
            setPrimaryColor(Color.argb(255, 40, 44, 44))
            setSecondaryColor(Color.argb(255, 255, 0, 0))
            setX(y_NaviPos)
            setEnabled(false)
            primaryPaint.strokeCap = Paint.Cap.SQUARE
            secondaryPaint.strokeCap = Paint.Cap.SQUARE
            setStrokeWidth(vNaviHeigt.toFloat())
        }

        AnimationParams(VisualizerVer1.captureInterval * 0.4f / 1000f).apply {
            setStartTime(vCaptureInterval.toFloat())
            setAnimationType(1)
            enabled = true
        }

        //  moving particles
        fallingBoard = FallingBoard(
            context,
            SnowFlake.load(
                context, "snow",
                4,
                15, 45
            ),
            BoardConfig(context, 8, 20, 5)
        )

        // Arguments are the y offset, x offset and width in pixels. With the defaults, 1080 px and
        // sizeScale 1, these are 1350 * 0.845 = 1140, 1080 * 0.228 = 246 and 1080 * 0.625 = 675.
        bitmapLayer = RadialWave(
            context,
            (vScaledHeight * vVisualizerYPos * MainVisualizer.sizeScale).toInt(),
            (vVisualizerXPos * screenWidth * MainVisualizer.sizeScale).toInt(),
            (screenWidth * vVisualizerWidth * MainVisualizer.sizeScale).toInt().toFloat(),
            vVisualizerNumberOfData,
            AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.0f).apply {
                enabled = true
                setAnimationType(5)
                setDistance(2000)
                setStartTime(vCaptureInterval.toFloat())
            }
        )
        bitmapLayer.apply {
            colors.color = Color.BLACK

            colors.enabled = true
            config.rotationEnabled = true
            config.rotationX = 10f
            config.skewY = -0.2f
            buildMatrix()
            sizeFactor = 0.3f
            // Progress reported by the wave is routed into onZoomProgress.
            setListener { value ->
                onZoomProgress(value)
            }
            spread = 3

            (bitmapLayer as RadialWave).clipInner = true

            (bitmapLayer as RadialWave).apply {
                mode = 0
                sizeFactor = 0.19f
                mirrored = false
                startOffset = 190
                decay2 = 2.2f
                startOffset = 241
                smoothRadius = 3
                outline = true
            }

            (bitmapLayer as RadialWave).applyColor()
            (bitmapLayer as RadialWave).allocate()
            (bitmapLayer as RadialWave).mirrored = false
        }

        AnimationParams(VisualizerVer1.captureInterval * 0.35f / 1000f).apply {
            setStartTime(vCaptureInterval.toFloat())
            setAnimationType(8)
            setShift(-500)
            step = 10f
            enabled = true
            enabled = true
        }
        textLayer = RotatableTextOverlay(context)

        //  Ordinary Edit Texts
        val editorPositionXForRaas = 0.35f
        // music_title
        var xPos = (editorPositionXForRaas * screenWidth).times(MainVisualizer.sizeScale).toInt()
        var yPos = (vScaledHeight * vMusicNameYPos).toInt()

        val musicTitle = TextItem(
            context,
            AppPrefs.instance.songName.uppercase(Locale.getDefault()),
            xPos,
            yPos,
            0,
            AnimationParams(
                VisualizerVer1.captureInterval / 1000f * 2.5f, -300, 0
            ).apply {
                // The start time is pulled earlier by four capture intervals, expressed in
                // seconds.
                setStartTime(vCaptureInterval.toFloat() - 4 * (VisualizerVer1.captureInterval / 1000f))
                setAnimationType(5)
                enabled = true
            }
        ).apply {
            rotated = true
            rotationX = 12f
            skewX = 0.0f
            skewY = -0.06f
            // The text size is 2.5% of the canvas width, which is 27 px at a width of 1080.
            style.textSize = canvasWidth * 0.025f
            style.color = Color.parseColor("#000000")

            style.fontName = "atmospheric.ttf"
            style.align = Paint.Align.LEFT

            setTag("music_title")
        }
        textManager.addText(musicTitle)

        // artist name
        val titleXPos = xPos
        // The artist x is 0.35 of the canvas width times sizeScale, and its y is the artist
        // fraction of the scaled height times sizeScale. With the defaults this is 1350 * 0.6 =
        // 810.
        xPos = (canvasWidth * 0.35f * MainVisualizer.sizeScale).toInt()
        yPos = (vScaledHeight * vArtistNameYPos * MainVisualizer.sizeScale).toInt()

        textManager.addText(
            TextItem(
                context,
                MainVisualizer.savedNameTwo.uppercase(Locale.getDefault()),
                xPos,
                yPos,
                0,
                AnimationParams(
                    (VisualizerVer1.captureInterval / 1000).toFloat()
                ).apply {
                    setStartTime(vCaptureInterval.toFloat())
                    setAnimationType(2)
                    enabled = true
                }
            ).apply {
                rotated = true
                rotationX = 12f
                skewX = 0.0f
                skewY = -0.06f
                style.textSize = canvasWidth * 0.025f
                VisualUtils.spToPx(context, vMusicArtistFontSize.toFloat())
                style.color = Color.parseColor("#000000")
                style.fontName = "atmospheric.ttf"
                VisualUtils.logDebug(xPos.toString() + " ssf " + titleXPos + " " + musicTitle.getBounds(context).width())
                style.align = Paint.Align.LEFT
                setTag("artist")
            }
        )
        // timer
        xPos = (screenWidth * 0.95f).toInt()
        yPos = (canvasHeight * vTimerTxYPos).toInt()

        timerEnabled = false
        // A local factory that builds a timer TextItem. Its size is vTimeSize times the canvas
        // width, which is 27 px by default and 81 px in the square layout.
        fun setTimer(text: String, xPos: Int, yPos: Int) =
            TextItem(
                context,
                text,
                xPos,
                yPos,
                0,
                AnimationParams(
                    0f * (VisualizerVer1.captureInterval / 1000)
                ).apply {
                    setAnimationType(1)
                    enabled = true
                    setStartTime(vCaptureInterval.toFloat())
                }
            ).apply {
                rotated = true
                rotationX = 12f
                skewX = 0.0f
                skewY = -0.06f
                style.let {
                    it.color = Color.BLACK
                    it.textSize = vTimeSize.times(canvasWidth)
                }
                style.fontName = "Calculator.ttf"
                style.align = Paint.Align.LEFT
                setTag("timer")
            }
        // The timer starts at "00:00", and updateTimer later forwards the running seconds to
        // textManager.
        textManager.addText(setTimer("00:00", xPos, yPos))
        // Runs on every setRectMainBitmap and onBitmapLoaded call. Each run creates fresh
        // mainCover and glassCover items that replace the previous run's in textManager. It also
        // overwrites mainCoverX and mainCoverY with fixed values, whichever layout is active. The
        // bitmap may be null when it comes from onBitmapLoaded.
        bitmapCallback = BitmapCallback { bitmap ->
            AnimationParams((VisualizerVer1.captureInterval * 0.5 / 1000).toFloat()).apply {
                setStartTime(vCaptureInterval.toFloat())
                setAnimationType(2)
                enabled = true
                step = 20f
                enabled = true
            }
            // Both covers share these params, so they start together at twice the capture
            // interval.
            val coverParams = AnimationParams(0.0f)
                .apply {
                    setStartTime(vCaptureInterval.times(2).toFloat())
                    setAnimationType(0)
                    enabled = true
                    fadeIn = false
                }
            mainCoverX = 0.348f
            mainCoverY = 0.29f
            val mainCover = createBitmapItemFromBitmap(
                bitmap,
                mainCoverX,
                mainCoverY,
                0.34f,
                0.45f,
                "mainCover",
                coverParams
            ).apply {
                rotationEnabled = true
                rotationX = 12f
                shadow.style = 2
                skewX = 0.0f
                skewY = -0.06f
                applyState(shadow)
            }


            // The overlay is decoded from resources on each callback run and placed on exactly the
            // same rectangle as mainCover.
            val glassCover = createBitmapItemFromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.insta_blue
                ),
                mainCoverX,
                mainCoverY,
                0.34f,
                0.45f,
                "glassCover",
                coverParams
            ).apply {
                rotationEnabled = true
                rotationX = 12f

                skewX = 0.0f
                skewY = -0.06f

                shadow.style = 2
                applyState(shadow)
            }

            textManager.replaceSticker(mainCover)
            textManager.replaceSticker(glassCover)
            textManager.addRenderer(
                bitmapLayer, 0
            )
        }
        addSlider()
    }

    /**
     * The cast throws ClassCastException if the slider delivers anything other than a Float.
     */
    private fun applyScaleValue(visualizer: FrameWith3dVisualizer, v: Any?) {
        visualizer.scale = v as Float
    }

    /**
     * Until initLayout has set vScaledHeight, only the overlay is drawn. After that, the layers
     * are painted in order over a fill of textColor.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)
        if (vScaledHeight > 0) {
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)

            // moving
            if (showFalling) {
                fallingBoard.draw(canvas)
            }

            // central circle
            if (showCenter && centerMarker != null) {

                centerMarker?.draw(canvas)
            }
            // Scaling by scale * sizeScale happens about the canvas centre only when scale is not
            // 1. The matching restore below uses the same test, so save and restore stay paired.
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
            // Lyrics are drawn after the restore, so the slider scale does not affect them.
            lyrics?.draw(canvas)
        }
    }

    /**
     * Rebuilds sizes for the current sizeScale using the objects created in initLayout, so it has
     * to run after init.
     */
    override fun onPrepare() {
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0, 0,
            ((screenWidth) * MainVisualizer.sizeScale).toInt(), ((vScaledHeight) * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )
        fallingBoard.prepare()

        indicator.updateStrokeWidths()

        textLayer.updateTextSize()
        textManager.prepare()
    }

    /**
     * The extras are drawn before super.onDraw, so whatever the base class draws lands on top of
     * them.
     */
    override fun onDraw(canvas: Canvas) {
        drawExtras(canvas)
        super.onDraw(canvas)
    }

    /**
     * The bitmap is stored and then handed to the callback, which rebuilds mainCover and
     * glassCover.
     */
    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        bitmapCallback.onBitmap(rectMainBitmap)
    }

    /**
     * Builds a SyncTextBoard for the lyrics and first runs lyricsSetup to add the subtitle strip.
     * itemWidth and itemHeight are set on the LyricsLayer class rather than on this instance.
     * bodySize is assigned twice, and the final value of 5 dp wins.
     */
    override fun setupLyrics(lyrics: String) {
        lyricsSetup?.setup()
        val lyricsLayer = SyncTextBoard(context, lyrics, canvasWidth, canvasHeight)
        this.lyrics = lyricsLayer
        lyricsLayer.offsetX = (canvasWidth * 0.25f).toInt()
        lyricsLayer.offsetY = (vScaledHeight * 0.05f).toInt()
        lyricsLayer.bodySize = VisualUtils.dpToPx(10f).toInt()
        lyricsLayer.lineWidth = (canvasWidth * 0.5f).toInt()
        LyricsLayer.itemWidth = (canvasWidth * 0.5f).toInt()
        LyricsLayer.itemHeight = (vScaledHeight * 0.4f).toInt()
        lyricsLayer.titleSize = VisualUtils.dpToPx(11f).toInt()
        lyricsLayer.bodySize = VisualUtils.dpToPx(5f).toInt()
        lyricsLayer.backgroundPaint.color = Color.argb(0, 0, 0, 0)
        // The typeface is picked from the detected language: Neirizi for Farsi and gothic for
        // anything else.
        if (LyricsService.detectLanguage(lyrics) == "Farsi") {
            lyricsLayer.textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/Neirizi.ttf")
        } else {
            lyricsLayer.textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf")
        }
        val aspectRatio = MainVisualizer.aspectRatio
        // Aspect ratios are matched by exact float equality. 16:9 is 1.7777778f and 9:16 is
        // 0.5625f, and any other ratio keeps the defaults set above.
        if (aspectRatio == 1.7777778f) {
            lyricsLayer.offsetY = (0.6f * vScaledHeight).toInt()
            lyricsLayer.offsetX = (canvasWidth * 0.1f).toInt()
            LyricsLayer.itemHeight = (vScaledHeight * 0.1f).toInt()
            lyricsLayer.lineWidth = (canvasWidth * 0.8f).toInt()
            LyricsLayer.itemWidth = (canvasWidth * 0.8f).toInt()
            lyricsLayer.titleSize = VisualUtils.dpToPx(18f).toInt()
        } else if (aspectRatio == 0.5625f) {
            lyricsLayer.offsetY = (vScaledHeight * 0.89f).toInt()
            lyricsLayer.titleSize = VisualUtils.dpToPx(8f).toInt()
        } else if (aspectRatio == 1.0f) {
            LyricsLayer.itemHeight = (vScaledHeight * 0.1f).toInt()
        }
    }

    /**
     * The bitmap goes to the base class and then to the cover callback, and the method always
     * returns 1.
     */
    override fun setHeldBitmap(bitmap: Bitmap?): Int {
        super.setHeldBitmap(bitmap)
        bitmapCallback.onBitmap(bitmap)
        return 1
    }

    /**
     * Milliseconds are turned into whole seconds. For example, millis 65400 with offset 10 gives
     * seconds 65 and total 75, and the base class receives seconds rather than millis.
     */
    override fun updateTimer(millis: Int, offset: Int) {
        val seconds = millis / 1000
        val total = offset + seconds
        textManager.update(total, seconds)
        visualizerState?.update(total, seconds)
        super.updateTimer(seconds, offset)
    }

    /**
     * Unlike the Context-only constructor, this one never applies the square layout.
     */
    constructor(context: Context, set: AttributeSet) : super(context, set) {

    }

    /**
     * The aspect ratio is read at construction, so the square layout applies only if
     * MainVisualizer.aspectRatio is already exactly 1.0 by then.
     */
    constructor(context: Context) : super(context) {
        val aspectRatio = MainVisualizer.aspectRatio
        if (aspectRatio == 1.0f) {
            applyAlternateLayout()
        }
    }

    /**
     * Adds a size slider to texts, starting from the current scale, with min 1, max 200 and
     * divider 100. Changes flow through applyScaleValue into scale, which drawExtras reads on each
     * frame.
     */
    fun addSlider() {
        val curveView = bitmapLayer as RadialWave
        texts.add(
            SettingItem(
                scale,
                "اندازه کل ویژوالایزر",
                object : SettingItem.SettingListener {
                    override fun onChange(value: Any?) {
                        applyScaleValue(this@FrameWith3dVisualizer, value)
                    }
                },
                ).setMin(1)
                .setMax(200)
                .setDivider(100f)
        )
    }


    /**
     * canvasHeight comes from the ratio, for example 1080 -> 1350 with the defaults. resetFlags
     * runs before initLayout, and duration becomes the vCaptureInterval for every animation.
     */
    override fun init(duration: Int) {
        super.init(duration)

        canvasWidth = VisualUtils.getScreenWidth(context).toInt()
        canvasHeight = scaleByRatio(canvasWidth.toFloat()).toInt()
        VisualUtils.logDebug("$canvasWidth o_o $vScaledHeight")
        resetFlags()

        initLayout(duration.toLong())
    }

    /**
     * The progress value is truncated to an Int for visualizerState. The falling speed comes from
     * audioData, not from the progress value.
     */
    override fun onZoomProgress(i: Float) {
       visualizerState?.setProgress(i.toInt())
       fallingBoard.setSpeed(audioData)
    }

    /**
     * Restores the display flags that init expects: the marker and particles are hidden, and the
     * view is visible, enabled and animated.
     */
    fun resetFlags() {

        showCenter = false
        visible = true
        isEnabled = true
        showFalling = false
        animated = true
    }

    /**
     * Lets initLayout defer creating the subtitle background until setupLyrics calls setup.
     */
    interface LyricsSetupListener {
        fun setup()
    }

    /**
     * These values are shared by all instances. initLayout writes them, and drawExtras and
     * onPrepare read them.
     */
    companion object {

        private var screenWidth = 0f
        private var screenHeight = 0f
        private var vScaledHeight = 0f
    }


}
