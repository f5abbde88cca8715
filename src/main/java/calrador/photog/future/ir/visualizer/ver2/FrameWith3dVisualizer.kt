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
import calrador.photog.future.ir.visualizer.ver2.AnalyzerConfig
import app.animation.AnimationParams
import app.visualizer.BlurredBitmapRenderer
import app.effect.ShadowEffect
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import language.LanguageDetector
import app.lyrics.LyricsLayer
import app.marker.CenterMarker
import navi.navi_simple
import app.visualizer.text.RotatableTextOverlay
import app.falling.SnowFlake
import app.audio.AppPrefs
import app.settings.SettingItem
import app.animation.AnimationManager
import app.visualizer.text.TextItem
import themes.SimpleLyricsGoUp
import app.videoencoder.VisualUtils
import views.DoubleCurveLinear
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import java.util.Locale

class FrameWith3dVisualizer : BaseBoard {
    // the height follows the measured width by the board's hRatio:wRatio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is derived from the width spec and reuses its mode. At the default 5:4 ratio, a
        // 1080 px width gives 1080 * 5 / 4 = 1350. After applyAlternateLayout (1:1) it gives 1080.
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

    var vBelowSubXPos = 0f
    var vBelowSUbYPos = 0f
    var vBelowSubWidth = 0f
    var vBelowSubHeight = 0f
    var deffont: Typeface? = null
    var lyricsSetup: LyricsSetupListener? = null
    var hRatio = 5f
    var wRatio = 4f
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
     * Only the one-argument constructor calls this, and only when MainVisualizer.aspectRatio is
     * exactly 1.0f. It must run before init, because initLayout reads these fields once when it
     * builds the items.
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

    fun initLayout(
        vCaptureInterval: Long,
    ) {
        // screenWidth and vScaledHeight must be set before any item below is built, since every
        // position is a fraction of them. vScaledHeight comes from screenWidth, not canvasWidth.
        needsRedraw = true
        analyzerConfig = AnalyzerConfig(3, 4, 0)
        analyzerConfig!!.rawOutput = false
        screenWidth = VisualUtils.getScreenWidth(context).toFloat()
        screenHeight = VisualUtils.getScreenHeight(context).toFloat()
        vScaledHeight = scaleByRatio(screenWidth)
        VisualUtils.logDebug("${(vScaledHeight / canvasWidth)}  nesbat")


        deffont = Typeface.createFromAsset(
            context.assets,
            "typefaces/Yolissa Demo.otf"
        )

        vScaledHeight = scaleByRatio(screenWidth)

        secondBitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.bg_basic_3d
        )


        // Covers the full scaled width and height, multiplied by sizeScale, and is drawn rotated
        // by 180 degrees.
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
                period = animDuration.toFloat()
                active = true
            }
        }

        glowEffect = GlowEffect(context)
        visualizerState = AnimationManager(1500).apply {
            settings.mode = 1
            settings.shortDuration = 300
            settings.longDuration = 800
        }
        lightObj = createBitmapItem(
            R.drawable.floatinglight,
            -0.5f, -0.4f, 2f,
            2.0f,
            "light",
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 1f).apply {
                active = true
                setAnimationType(0)
                updatePeriod(vCaptureInterval.toFloat())
            })

        textManager.insertItem(
            lightObj,
            lightObj.TAG, 0
        )
        drawWithFade(
            lightObj
        )

        AnimationParams(VisualizerVer1.captureInterval / 1000f * 2.0f).apply {
            setAnimationType(5)
            slideIn = true
            strength = 15f
            setDistance(screenWidth.toInt())
            period = vCaptureInterval.toFloat()
            active = true
        }
        val backBox = createBitmapItemFromBitmap(null,
            vBackBoxX, vBackBoxY,
            vBackBoxWidth, vBackBoxHeight,
            "backBox",
            AnimationParams(VisualizerVer1.captureInterval / 1000f * 0.1f).apply {
                setAnimationType(2)
                slideIn = true
                strength = 15f
                setDistance(screenWidth.toInt())
                period = vCaptureInterval.toFloat()
                active = true
            }).apply {
            applyShadow(ShadowEffect(50, 1).apply {
                enabled = true
                color = Color.argb(255, 76, 56, 43)
            })
        }

        // centerY is half the scaled height, truncated, so 1350 gives 675.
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
            period = 90f
            startOffset = -100f
            active = true
            alpha = 255
        }
        ShadowEffect(10, 1).apply {
            enabled = true
            color = Color.parseColor("#272627")
        }
        ShadowEffect(10, 1).color = Color.parseColor("#272627")
        AnimationParams(VisualizerVer1.captureInterval * 0.5f / 1000f).apply {
            setAnimationType(8)
            strength = 20f
            period = vCaptureInterval.toFloat()
            active = true
            alpha = 255
        }

        val subtitleParams = AnimationParams(VisualizerVer1.captureInterval / 1000f * 2.0f).apply {
            setAnimationType(4)
            slideIn = true
            strength = 25f
            setDistance(screenWidth.toInt())
            period = vCaptureInterval.toFloat()
            active = true
        }
        lyricsSetup = object : LyricsSetupListener {
            override fun setup() {
                createBoxItem(
                    vBelowSubXPos,vBelowSUbYPos,vBelowSubWidth, vBelowSubHeight, "subBg",
                    subtitleParams, Color.argb(150,0,0,0)
                ).apply {
                    // Equal minAlpha and maxAlpha hold the subtitle box at a fixed alpha of 150
                    // out of 255.
                    minAlpha = 150
                    maxAlpha = 150
                }
            }
        }

        // x_NaviPos comes from vNavi_YPos and the scaled height and is passed as navi_simple's
        // second int. y_NaviPos comes from vNavi_XPos and the width and goes to setX. With the
        // defaults, a 1350 px height and sizeScale 1, x_NaviPos = -0.13 * 1350 = -175.5, passed as
        // -175.
        val x_NaviPos = (vNavi_YPos * vScaledHeight).times(MainVisualizer.sizeScale)
        val y_NaviPos = (vNavi_XPos * screenWidth).times(MainVisualizer.sizeScale).toInt()
        val vNaviWidth = (vNavi_width * screenWidth).times(MainVisualizer.sizeScale).toInt()
        // The stroke is 1% of the screen width, so 1080 px gives 10.8, truncated to 10 at
        // sizeScale 1.
        val vNaviHeigt = (screenWidth * 0.01).times(MainVisualizer.sizeScale).toInt()
        indicator = navi_simple(
            AnimationParams(
                VisualizerVer1.captureInterval * 1.2f / 1000f
            ).apply {
                setAnimationType(1)
                active = true
                period = vCaptureInterval.toFloat()
                alpha = 254
            },
            context, vNaviWidth, x_NaviPos.toInt()
        )
        (indicator as navi_simple).apply {
            setPrimaryColor(Color.argb(255, 40, 44, 44))
            setSecondaryColor(Color.argb(255, 255, 0, 0))
            setX(y_NaviPos)
            setEnabled(false)
            primaryPaint.strokeCap = Paint.Cap.SQUARE
            secondaryPaint.strokeCap = Paint.Cap.SQUARE
            setStrokeWidth(vNaviHeigt)
        }

        AnimationParams(VisualizerVer1.captureInterval * 0.4f / 1000f).apply {
            updatePeriod(vCaptureInterval.toFloat())
            setAnimationType(1)
            active = true
        }

        //  moving particles
        falling = FallingBoard(
            context,
            SnowFlake.load(
                context, "snow",
                4,
                15, 45
            ),
            BoardConfig(context, 8, 20, 5)
        )

        visoView = DoubleCurveLinear(
            context,
            (vScaledHeight * vVisualizerYPos * MainVisualizer.sizeScale).toInt(),
            (vVisualizerXPos * screenWidth * MainVisualizer.sizeScale).toInt(),
            (screenWidth * vVisualizerWidth * MainVisualizer.sizeScale).toInt(),
            vVisualizerNumberOfData,
            AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.0f).apply {
                active = true
                setAnimationType(5)
                setDistance(2000)
                updatePeriod(vCaptureInterval.toFloat())
            }
        )
        visoView.apply {
            lineStyle.color = Color.BLACK

            drawShadow = true
            frame.roundCorners = true
            frame.cornerRadius = 10f
            frame.offsetY = -0.2f
            applyFrame()
            sensitivity = 0.3f
            setListener { value ->
                onAmplitude(value)
            }
            drawStyle = 3

            (visoView as DoubleCurveLinear).drawCurves = true

            (visoView as DoubleCurveLinear).apply {
                startIndex = 0
                sensitivity = 0.19f
                reversed = false
                lineAlpha = 190
                damping = 2.2f
                lineAlpha = 241
                smoothWindow = 3
                fillCurves = true
            }

            (visoView as DoubleCurveLinear).rebuild()
            (visoView as DoubleCurveLinear).initCurves()
            (visoView as DoubleCurveLinear).reversed = false
        }

        AnimationParams(VisualizerVer1.captureInterval * 0.35f / 1000f).apply {
            updatePeriod(vCaptureInterval.toFloat())
            setAnimationType(8)
            setStartPosition(-500)
            strength = 10f
            smooth = true
            active = true
        }
        rotatableText = RotatableTextOverlay(context)

        //  Ordinary Edit Texts
        val editorPositionXForRaas = 0.35f
        // music_title
        var xPos = (editorPositionXForRaas * screenWidth).times(MainVisualizer.sizeScale).toInt()
        var yPos = (vScaledHeight * vMusicNameYPos).toInt()

        val musicTitle = TextItem(
            context,
            AppPrefs.instance.currentSongName().uppercase(Locale.getDefault()),
            xPos,
            yPos,
            0,
            AnimationParams(
                VisualizerVer1.captureInterval / 1000f * 2.5f, -300, 0
            ).apply {
                // The period is the capture interval minus four times frameDuration / 1000f.
                updatePeriod(vCaptureInterval.toFloat() - 4 * (VisualizerVer1.captureInterval / 1000f))
                setAnimationType(5)
                active = true
            }
        ).apply {
            roundCorners = true
            cornerRadius = 12f
            offsetX = 0.0f
            offsetY = -0.06f
            // Text size is 2.5% of canvasWidth, so 1080 px gives 27 px.
            textStyle.textSize = canvasWidth * 0.025f
            textStyle.color = Color.parseColor("#000000")

            fontStyle().fontName = "atmospheric.ttf"
            fontStyle().align = Paint.Align.LEFT

            setItemTag("music_title")
        }
        textManager.addText(musicTitle)

        // artist name
        val titleXPos = xPos
        // Uses canvasWidth where the title used screenWidth. The two match because init sets
        // canvasWidth from the screen width.
        xPos = (canvasWidth * 0.35f * MainVisualizer.sizeScale).toInt()
        yPos = (vScaledHeight * vArtistNameYPos * MainVisualizer.sizeScale).toInt()

        textManager.addText(
            TextItem(
                context,
                MainVisualizer.artisttitleM.uppercase(Locale.getDefault()),
                xPos,
                yPos,
                0,
                AnimationParams(
                    (VisualizerVer1.captureInterval / 1000).toFloat()
                ).apply {
                    updatePeriod(vCaptureInterval.toFloat())
                    setAnimationType(2)
                    active = true
                }
            ).apply {
                roundCorners = true
                cornerRadius = 12f
                offsetX = 0.0f
                offsetY = -0.06f
                textStyle.textSize = canvasWidth * 0.025f
                VisualUtils.spToPx(context, vMusicArtistFontSize)
                textStyle.color = Color.parseColor("#000000")
                fontStyle().fontName = "atmospheric.ttf"
                VisualUtils.logDebug(xPos.toString() + " ssf " + titleXPos + " " + musicTitle.measureBounds(context).width())
                fontStyle().align = Paint.Align.LEFT
                setItemTag("artist")
            }
        )
        // timer
        xPos = (screenWidth * 0.95f).toInt()
        yPos = (canvasHeight * vTimerTxYPos).toInt()

        timerEnabled = false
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
                    active = true
                    updatePeriod(vCaptureInterval.toFloat())
                }
            ).apply {
                roundCorners = true
                cornerRadius = 12f
                offsetX = 0.0f
                offsetY = -0.06f
                textStyle.let {
                    it.color = Color.BLACK
                    it.textSize = vTimeSize.times(canvasWidth)
                }
                fontStyle().fontName = "Calculator.ttf"
                fontStyle().align = Paint.Align.LEFT
                setItemTag("timer")
            }
        textManager.addText(setTimer("00:00", xPos, yPos))
        // Runs on every setRectMainBitmap and onBitmapLoaded call. Each run creates fresh
        // mainCover and glassCover items and adds them and visoView to textManager again. It also
        // overwrites mainCoverX and mainCoverY with fixed values, whichever layout is active. The
        // bitmap may be null when it comes from onBitmapLoaded.
        bitmapCallback = { bitmap ->
            AnimationParams((VisualizerVer1.captureInterval * 0.5 / 1000).toFloat()).apply {
                updatePeriod(vCaptureInterval.toFloat())
                setAnimationType(2)
                active = true
                strength = 20f
                smooth = true
            }
            val coverParams = AnimationParams(0.0f)
                .apply {
                    // Both covers get this same params instance, so they animate in step over
                    // twice the capture interval.
                    updatePeriod(vCaptureInterval.times(2).toFloat())
                    setAnimationType(0)
                    active = true
                    smooth = false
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
                roundCorners = true
                cornerRadius = 12f
                shadow.style = 2
                offsetX = 0.0f
                offsetY = -0.06f
                applyShadow(shadow)
            }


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
                roundCorners = true
                cornerRadius = 12f

                offsetX = 0.0f
                offsetY = -0.06f

                shadow.style = 2
                mainCover.applyShadow(shadow)
            }

            textManager.addItem(mainCover)
            textManager.addItem(
                glassCover
            )
            textManager.addVisualizer(
                visoView, 0
            )
        }
        addSlider()
    }

    /**
     * Throws if v is null or not a Float, since the cast is unchecked.
     */
    private fun applyScaleValue(visualizer: FrameWith3dVisualizer, v: Any?) {
        visualizer.scale = v as Float
    }

    /**
     * Only the overlay is drawn until vScaledHeight is positive, that is, until some instance has
     * run initLayout.
     */
    override fun drawExtras(canvas: Canvas) {
        drawOverlay(canvas)
        if (vScaledHeight > 0) {
            canvas.drawColor(textColor)
            shapeManager.draw(canvas)

            // moving
            if (showFalling) {
                falling.draw(canvas)
            }

            // central circle
            if (showCenter && centerMarker != null) {

                centerMarker?.draw(canvas)
            }
            // The scale transform, including sizeScale, is applied only when scale differs from 1.
            // It pivots on the canvas center, and save and restore must stay paired under the same
            // condition.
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
            // Lyrics are drawn after restore, so the size slider never scales them.
            lyrics?.draw(canvas)
        }
    }

    /**
     * shapeManager is resized from the current shared screenWidth and vScaledHeight, both
     * multiplied by sizeScale.
     */
    override fun onPrepare() {
        shapeManager.resize(
            MainVisualizer.sizeScale,
            0, 0,
            ((screenWidth) * MainVisualizer.sizeScale).toInt(), ((vScaledHeight) * MainVisualizer.sizeScale).toInt(),
            secondBitmap
        )
        falling.prepare()

        indicator.reset()

        rotatableText.refresh()
        textManager.prepare()
    }

    /**
     * Extras go first so that whatever super.onDraw paints lands on top of them.
     */
    override fun onDraw(canvas: Canvas) {
        drawExtras(canvas)
        super.onDraw(canvas)
    }

    override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
        mainBitmap = rectMainBitmap
        bitmapCallback(rectMainBitmap)
    }

    /**
     * lyricsSetup is null until initLayout has run, and every call adds another subBg box.
     */
    override fun setupLyrics(lyrics: String) {
        lyricsSetup?.setup()
        val lyricsLayer = SimpleLyricsGoUp(context, lyrics, canvasWidth, canvasHeight)
        this.lyrics = lyricsLayer
        lyricsLayer.startX = (canvasWidth * 0.25f).toInt()
        lyricsLayer.startY = (vScaledHeight * 0.05f).toInt()
        lyricsLayer.lineSpacing = VisualUtils.dpToPx(10f).toInt()
        lyricsLayer.maxWidth = (canvasWidth * 0.5f).toInt()
        // textCenterX and textCenterY are set through the LyricsLayer class rather than the
        // instance, so they apply beyond this one layer.
        LyricsLayer.textCenterX = (canvasWidth * 0.5f).toInt()
        LyricsLayer.textCenterY = (vScaledHeight * 0.4f).toInt()
        lyricsLayer.textSize = VisualUtils.dpToPx(11f).toInt()
        lyricsLayer.lineSpacing = VisualUtils.dpToPx(5f).toInt()
        lyricsLayer.backgroundPaint.color = Color.argb(0, 0, 0, 0)
        // The Neirizi face is used only when the detector returns exactly "Farsi"; every other
        // result gets gothic.
        if (LanguageDetector.instance.detectLanguage(lyrics) == "Farsi") {
            lyricsLayer.textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/Neirizi.ttf")
        } else {
            lyricsLayer.textPaint.typeface = Typeface.createFromAsset(context.assets, "typefaces/gothic.ttf")
        }
        val aspectRatio = MainVisualizer.aspectRatio
        // These are exact float comparisons, so only these three ratio values change the defaults
        // set above. Any other ratio keeps them.
        if (aspectRatio == 1.7777778f) {
            lyricsLayer.startY = (0.6f * vScaledHeight).toInt()
            lyricsLayer.startX = (canvasWidth * 0.1f).toInt()
            LyricsLayer.textCenterY = (vScaledHeight * 0.1f).toInt()
            lyricsLayer.maxWidth = (canvasWidth * 0.8f).toInt()
            LyricsLayer.textCenterX = (canvasWidth * 0.8f).toInt()
            lyricsLayer.textSize = VisualUtils.dpToPx(18f).toInt()
        } else if (aspectRatio == 0.5625f) {
            lyricsLayer.startY = (vScaledHeight * 0.89f).toInt()
            lyricsLayer.textSize = VisualUtils.dpToPx(8f).toInt()
        } else if (aspectRatio == 1.0f) {
            LyricsLayer.textCenterY = (vScaledHeight * 0.1f).toInt()
        }
    }

    /**
     * Always reports 1, whatever the bitmap.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?): Int {
        super.onBitmapLoaded(bitmap)
        bitmapCallback(bitmap)
        return 1
    }

    /**
     * Milliseconds are truncated to whole seconds, so 1999 ms gives 1. total = offset + seconds,
     * and super receives seconds rather than millis.
     */
    override fun onTimeUpdate(millis: Int, offset: Int) {
        val seconds = millis / 1000
        val total = offset + seconds
        textManager.onTimeChanged(total, seconds)
        visualizerState?.seek(total, seconds)
        super.onTimeUpdate(seconds, offset)
    }

    /**
     * This constructor never applies the alternate layout, even when aspectRatio is 1.0f.
     */
    constructor(context: Context, set: AttributeSet) : super(context, set) {

    }

    constructor(context: Context) : super(context) {
        val aspectRatio = MainVisualizer.aspectRatio
        if (aspectRatio == 1.0f) {
            applyAlternateLayout()
        }
    }

    /**
     * The slider starts from the current scale and is bounded by setMin(1) and setMax(200) with
     * divider 100.
     */
    fun addSlider() {
        val curveView = visoView as DoubleCurveLinear
        texts.add(
            SettingItem(
                scale,
                "اندازه کل ویژوالایزر",
                object : SettingItem.ValueListener {
                    override fun onValueChanged(value: Any?) {
                        applyScaleValue(this@FrameWith3dVisualizer, value)
                    }
                },
                ).setMin(1)
                .setMax(200)
                .setDivider(100f)
        )
    }


    /**
     * canvasWidth and canvasHeight must be set before initLayout, which reads canvasWidth for the
     * center marker and text sizes. canvasHeight follows the same hRatio:wRatio rule as onMeasure.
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
     * The amplitude is truncated to an Int before it reaches visualizerState, so 0.9 becomes 0.
     */
    override fun onAmplitude(i: Float) {
       visualizerState?.update(i.toInt())
       falling.setSpeed(audioData)
    }

    /**
     * showCenter and showFalling start false, so centerMarker and falling are built but not drawn
     * until a flag is turned on.
     */
    fun resetFlags() {

        showCenter = false
        visible = true
        enabled = true
        showFalling = false
        animated = true
    }

    interface LyricsSetupListener {
        fun setup()
    }

    companion object {

        /**
         * Shared by every instance of this class, so the last initLayout call on any instance sets
         * screenWidth, screenHeight and vScaledHeight for all of them.
         */
        private var screenWidth = 0f
        private var screenHeight = 0f
        private var vScaledHeight = 0f
    }


}
