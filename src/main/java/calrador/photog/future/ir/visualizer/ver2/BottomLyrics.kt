/*
 * Builds and draws a music board whose height follows its width through hRatio:wRatio. The layers
 * are a blurred backdrop, falling snow, a center marker, a LineIndicator, a LineRenderer2 layer,
 * title, artist and timer texts, a cover sticker and a scrolling lyrics block. init sets
 * canvasWidth and canvasHeight, resets the flags and calls initScene, which creates the layers and
 * hands most of them to textManager. Cover bitmaps from setRectMainBitmap or setHeldBitmap go
 * through bitmapCallback. drawExtras paints the layers in a fixed order each frame, while
 * updateTimer and onZoomProgress push playback time and renderer progress into textManager and
 * visualizerState.
 */
package calrador.photog.future.ir.visualizer.ver2

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import app.animation.AnimationParams
import app.animation.AnimationManager
import app.audio.AppPrefs
import app.audio.Dimens
import app.falling.BoardConfig
import app.falling.FallingBoard
import app.effect.GlowEffect
import lyrics.LyricsService
import app.lyrics.LyricsLayer
import app.marker.CenterMarker
import app.visualizer.text.RotatableTextOverlay
import app.settings.SettingItem
import app.effect.ShadowEffect
import app.visualizer.shapes.LineIndicator
import app.falling.SnowFlake
import calrador.photog.future.ir.visualizer.activity.MainVisualizer
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1
import app.visualizer.text.TextItem
import app.visualizer.text2.ScrollTextBoard
import app.videoencoder.VisualUtils
import app.visualizer.BlurredBitmapRenderer
import app.visualizer2.LineRenderer2
import java.util.Locale

class BottomLyrics : BaseBoard {
	var enableBackground = false
	var enableGlow = false
	var enableOverlay = false
	/**
	 * Read by drawExtras, which draws centerMarker only when this is true; resetFlags sets it back
	 * to false.
	 */
	var showCenter = false
	var timerVisible = false


	var lyricsSetup: LyricsSetup? = null
	/**
	 * Aspect used by scale(). The 5:4 default turns a 1080 width into 1350; configure switches it
	 * to 16:9, which gives 1920.
	 */
	var hRatio = 5f
	var wRatio = 4f
	/**
	 * The layout fields below are fractions. The ones initScene reads multiply screenWidth or
	 * canvasWidth for X and width, and scaledHeight or canvasHeight for Y. configure overwrites
	 * many of these defaults.
	 */
	var vBitmap_rect_Xpos = 0.09f
	var vBitmap_rect_ypos = 0.17f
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
	var vNavi_width: Float = 1f
	var vNavi_height: Float = 7.2f
	var vArtistNameYPos: Float = 0.6f
	var vTimerTxYPos: Float = 0.722f

	var vMusicNameYPos: Float = 0.65f
	var vRjBelowTagYPos: Float = 0.668f

	var vRjTagFontSize: Int = 14
	var vMusicTitleFontSize: Int = 14
	var vMusicArtistFontSize: Int = 12
	var vTimeSize: Float = 0.025f
	var vBackCoverY: Float = 0.03f
	var vBackCoverX: Float = 0.03f
	var vBackCoverWidth: Float = 0.94f
	var vBelowSubXPos: Float = 0f
	var vBelowSUbYPos: Float = 0f
	var vBelowSubWidth: Float = 0f
	var vBelowSubHeight: Float = 0f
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

	var deffont: Typeface? = null


	companion object {
		/**
		 * Kept in the companion object, so every BottomLyrics instance shares one screen size and
		 * one scaledHeight. scaledHeight stays 0 until initScene runs, and drawExtras paints
		 * nothing but the overlay while it is 0.
		 */
		private var screenWidth = 0f
		private var screenHeight = 0f
		private var scaledHeight = 0f
	}

	/**
	 * Only this constructor calls configure. A view inflated with attributes keeps the default 5:4
	 * ratio and positions above.
	 */
	constructor(context: Context?) : super(context) {
		configure()
	}

	constructor(context: Context?, attrs: AttributeSet?) : super(
		context,
		attrs
	)

	// Height for the given width at the hRatio:wRatio aspect, truncated to a whole pixel
	fun scale(width: Float): Float = (width * hRatio / wRatio).toInt().toFloat()

	/**
	 * Replaces the defaults with a 16:9 layout (height = width × 16 / 9). It must run before
	 * initScene, because initScene reads these fields once to place every layer.
	 */
	fun configure() {
		hRatio = 16.0f
		wRatio = 9f
		vTimerTxYPos= 1.59f
		vArtistNameYPos= 0.54f
		vMusicNameYPos= 0.51f
		vRjBelowTagYPos= 0.711f

		vLyricsAndMusicAYPos= 0.505f
		vLyricsAndMusicYPos= 0.485f

		vRjTagFontSize= 6
		vMusicTitleFontSize= 8
		vMusicArtistFontSize= 25
		vTimeSize= 0.035f
		vBitmap_rect_ypos= 0.088f
		vStrokeCircleY= -0.4f
		vStrokeCircleX = 0.74f
		vStrokeCircleRadius = .9f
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
		vBackCoverWidth = 0.940f
		vBelowSubXPos = 0.13f
		vBelowSUbYPos = 0.63f
		vBelowSubWidth = 0.74f
		vBelowSubHeight = 0.06f

		hRectShapeX = 0.13f
		hRectShapeY = 0.365f
		decreaseShapeX = 0.1653f
		decreaseShapeY = 0.3631f
		decreaseShape2Y = 0.3631f
		mainCoverX = 0.175f
		mainCoverY = 0.1f

		coverX = 0.415f
		coverY = 0.365f


		vNavi_YPos = 0.9f
		vNavi_XPos = 0.25f
		vNaviStartAngle = 250
		vNaviStartMax = 230
		vNavi_width = 0.5f
		vVisualizerYPos= 0.095f
		vVisualizerXPos= 0.270f
		vVisualizerWidth= 0.46f
		vVisualizerNumberOfData= 90
	}

	/**
	 * i is used as the start delay of nearly every AnimationParams built here. init passes its
	 * canvasSize as i.
	 */
	fun initScene(i: Long) {
		needsRedraw = true;

		analyzerConfig = AnalyzerConfig(1, 2, 0).apply { rawOutput = false }
		screenWidth = VisualUtils.getScreenWidth(context).toFloat()
		screenHeight = VisualUtils.getScreenHeight(context).toFloat()

		scaledHeight = scale(screenWidth)
		VisualUtils.logDebug("${scaledHeight / canvasWidth}  nesbat")
		deffont = Typeface.createFromAsset(context.assets, "typefaces/Yolissa Demo.otf")
		scaledHeight = scale(screenWidth).toInt().toFloat()


		shapeManager = BlurredBitmapRenderer(
			context, 0, 0,
			(screenWidth * MainVisualizer.sizeScale).toInt(),
			(scaledHeight * MainVisualizer.sizeScale).toInt(), secondBitmap
		)
		shapeManager.motionEnabled = true
		shapeManager.centered = false
		shapeManager.blurRadius = 180f



		var aparams1 = AnimationParams(0f)
		aparams1.setType(0);
		aparams1.delay = i.toFloat();
		aparams1.enabled = true;

		glowEffect = GlowEffect(context)

		// The same AnimationManager becomes visualizerState, which onZoomProgress drives with a
		// 0–100 progress and updateTimer advances.
		val manager = AnimationManager(1500)
		visualizerState = manager
		manager.config.mode = 0
		manager.config.delay = 300
		manager.config.duration = 800
		var duration = VisualizerVer1.captureInterval / 1000f * 1f
		var lparams = AnimationParams(duration)
		lparams.enabled = true
		lparams.setType(0)
		lparams.setDelay(i.toFloat())

		// The light sticker goes into textManager at index 0, so it sits beneath later stickers.
		// Its size of 2 by 2 at -0.5, -0.4 lets it overhang the frame.
		viewModel = createBitmapItem(calrador.photog.future.ir.visualizer.R.drawable.light, -0.5f, -0.4f, 2f, 2f, "light", lparams)
		viewModel.index = 0
		textManager.addSticker(viewModel, 0)
		drawWithFade(viewModel)


		duration = VisualizerVer1.captureInterval / 1000f * 0.1f
		lparams = AnimationParams(duration)
		lparams.setType(2)
		lparams.enabled = true

		lparams.step = 15f
		lparams.setSize(screenWidth.toInt())
		lparams.delay = i.toFloat()
		lparams.enabled = true
		var duration2 = VisualizerVer1.captureInterval / 1000f * 2f
		var lparams2 = AnimationParams(duration2)
		lparams2.setType(5)
		lparams2.enabled = true

		lparams2.step = 15f
		lparams2.setSize(screenWidth.toInt())
		lparams2.delay = i.toFloat()
		lparams2.enabled = true

		// Uses the type-2 lparams built just above, before lparams is reassigned further down.
		var backBoxItem = createBitmapItemFromBitmap(
			null,vBackBoxX, vBackBoxY,
			vBackBoxWidth, vBackBoxHeight,"backBox", lparams);

		var mainCoverShadow: ShadowEffect = ShadowEffect(50, 1)
		mainCoverShadow.enabled = true
		mainCoverShadow.color = Color.argb(255, 76, 56, 43)
		backBoxItem.applyState(mainCoverShadow)

		// Placed at the center of the scaled frame and drawn only when showCenter is true.
		centerMarker = CenterMarker(canvasWidth / 2, (scaledHeight / 2).toInt(), Paint().apply {
			isAntiAlias = true
			color = Color.BLACK
			style = Paint.Style.FILL
		})


		var aparams2 = AnimationParams(0f)
		aparams2.setType(1);
		aparams2.delay = 90f;
		aparams2.startValue = -100
		aparams2.enabled = true;

		aparams2.alpha = 255;
		var shadow: ShadowEffect = ShadowEffect(10, 1)
		shadow.enabled = true
		shadow.color = Color.parseColor("#272627")
		var shadow2 = ShadowEffect(10, 1)
		shadow2.color = Color.parseColor("#272627")


		var duration0 = (VisualizerVer1.captureInterval / 2f / 1000f);
		var aparams0 = AnimationParams(duration0)
		aparams0.setType(8);
		aparams0.step = 20f
		aparams0.delay = i.toFloat();
		aparams0.enabled = true;
		aparams0.alpha = 255;


		var winDuration = VisualizerVer1.captureInterval / 1000f * 2f
		lparams = AnimationParams(winDuration)
		lparams.setType(4)
		lparams.enabled = true

		lparams.step = 25f
		lparams.setSize(screenWidth.toInt())
		lparams.delay = i.toFloat()
		lparams.enabled = true

		// Empty hook that setupLyrics calls before it builds the lyrics board.
		lyricsSetup = object : LyricsSetup {
			override fun setup() {
			}
		}

		// With screenWidth 1080, scaledHeight 1920 and sizeScale 1, configure's values give height
		// 0.9 × 1920 = 1728, x 270, width 540 and stroke 5.4.
		var naviHeight = vNavi_YPos * scaledHeight * MainVisualizer.sizeScale
		var naviX = screenWidth * vNavi_XPos * MainVisualizer.sizeScale
		var naviWidth = screenWidth * vNavi_width * MainVisualizer.sizeScale
		var naviStroke = (screenWidth * 0.005 * MainVisualizer.sizeScale).toFloat()
		duration = 1.2f * VisualizerVer1.captureInterval / 1000f
		aparams1 = AnimationParams(duration)
		aparams1.setType(1)
		aparams1.enabled = true
		aparams1.delay = i.toFloat()
		aparams1.alpha = 254

		// Created disabled. It is added to textManager only inside bitmapCallback, once a cover
		// bitmap arrives.
		indicator = LineIndicator(aparams1, context, naviWidth.toInt(), naviHeight.toInt()).apply {

			primaryColor = Color.argb(50, 10, 10, 10)
			secondaryColor = Color.argb(255, 255, 255, 255)

			setX(naviX.toInt())
			setEnabled(false)

			primaryPaint.strokeCap = Paint.Cap.ROUND
			secondaryPaint.strokeCap = Paint.Cap.ROUND
			setStrokeWidth(naviStroke);
			setSecondaryWidth(naviStroke);

		}

		duration = VisualizerVer1.captureInterval * 0.4f / 1000f

		aparams1 = AnimationParams(duration)
		aparams1.setDelay(i.toFloat());
		aparams1.setType(1);
		aparams1.enabled = true;
		var snowBitmaps = SnowFlake.load(context, "snow", 4, 15, 45)
		fallingBoard = FallingBoard(context, snowBitmaps, BoardConfig(context, 8, 20, 5))

		// Worked through with the same 1080×1920 frame: x becomes 291 and width 496. The y passed
		// on is 0.095 × 1920 = 182 after the sizeScale multiply and truncation.
		var visualizerY = scaledHeight * vVisualizerYPos
		var visualizerX = (vVisualizerXPos * screenWidth * MainVisualizer.sizeScale).toInt().toFloat()
		var visualizerWidth = (screenWidth * vVisualizerWidth * MainVisualizer.sizeScale).toInt().toFloat()

		var bitmapLayeraparams = AnimationParams(VisualizerVer1.captureInterval / 1000 * 2f)
		bitmapLayeraparams.enabled = true
		bitmapLayeraparams.setType(5)
		bitmapLayeraparams.setSize(2000)
		bitmapLayeraparams.setDelay(i.toFloat());
		bitmapLayer = LineRenderer2(
			context,
			(visualizerY * MainVisualizer.sizeScale).toInt(),
			visualizerX.toInt(),
			visualizerWidth,
			50, bitmapLayeraparams
		)


		bitmapLayer.sizeFactor = .4f

		// Each progress report from the renderer feeds onZoomProgress, which moves visualizerState
		// and refreshes the snow speed.
		bitmapLayer.setListener { progress -> onZoomProgress(progress) }


		var shakeDuration = VisualizerVer1.captureInterval * 0.35f / 1000f

		var shakeParams = AnimationParams(shakeDuration)
		shakeParams.setDelay(i.toFloat());
		shakeParams.setType(8);
		shakeParams.setOffset(-500);
		shakeParams.step = 10f

		shakeParams.enabled = true
		shakeParams.enabled = true


		textLayer = RotatableTextOverlay(context)


		var x = screenWidth * .5f * MainVisualizer.sizeScale
		var mainDur = 1 * (VisualizerVer1.captureInterval / 1000f)
		var aparams = AnimationParams(mainDur, -300, 0)
		// Ends this title four capture intervals ahead of the shared delay i. The result is
		// negative when i is below that.
		aparams.setDelay(i.toFloat() - 4 * (VisualizerVer1.captureInterval / 1000f))
		aparams.setType(5)
		aparams.enabled = true
		// With configure's 0.51 and scaledHeight 1920, the title baseline lands at y 979. The text
		// is centered on x because align is CENTER.
		var y = scaledHeight * vMusicNameYPos

		var linex = TextItem(
			context,
			AppPrefs.instance.songName.uppercase(Locale.getDefault()),
			x.toInt(),
			y.toInt(),0,
			aparams
		).apply {
			// The size is relative to the canvas width: 0.035 × 1080 gives 37.8 px.
			style.textSize = canvasWidth * 0.035f
			style.color = Color.parseColor("#d5c9c4")
			style.fontName = "atmospheric.ttf"
			style.align = Paint.Align.CENTER
			tag = "music_title"


			textManager.addText(this)
		}


		val titleX = x.toInt()
		x = canvasWidth * .5f * MainVisualizer.sizeScale
		var followUpDur = VisualizerVer1.captureInterval / 1000 * 1.5f
		aparams = AnimationParams(followUpDur)
		aparams.setDelay(i.toFloat())
		aparams.setType(5)
		aparams.enabled = true

		// Unlike the title's y, this one is also multiplied by sizeScale.
		y = scaledHeight * vArtistNameYPos * MainVisualizer.sizeScale

		var linex2 = TextItem(
			context,
			MainVisualizer.savedNameTwo.uppercase(Locale.getDefault()),
			x.toInt(),
			y.toInt(),0,
			aparams
		).apply {
			style.textSize = canvasWidth * 0.025f
			VisualUtils.spToPx(context, vMusicArtistFontSize.toFloat())
			style.color = Color.parseColor("#ffffff")
			style.fontName = "atmospheric.ttf"
			VisualUtils.logDebug("${x.toInt()} ssf $titleX ${linex.getBounds(context).width()}")
			style.align = Paint.Align.CENTER
			tag = "artist"

			textManager.addText(this)
		}

		timerVisible = false
		var aparams4 = AnimationParams(2f * (VisualizerVer1.captureInterval / 1000))
		aparams4.setType(1);
		aparams4.enabled = true;
		aparams4.setDelay(i.toFloat());

		y = canvasHeight * vTimerTxYPos
		x = screenWidth * 0.65f

		// The placeholder "00:00" is tagged "timer" and registered with textManager, which
		// updateTimer feeds each tick.
		var timerText = TextItem(context, "00:00", x.toInt(), y.toInt(), 0,aparams4).apply {
			style.color = Color.WHITE
			style.textSize = vTimeSize * canvasWidth
			style.fontName = "Calculator.ttf"
			style.align = Paint.Align.LEFT
			setTag("timer")


			textManager.addText(this)
		}




		// Runs for every bitmap from setRectMainBitmap and setHeldBitmap. Each call creates a new
		// cover item that replaces the previous call's; naviSimple and bitmapLayer are held once.
		bitmapCallback = BitmapCallback { bitmap ->
			var mainMCovep = AnimationParams((VisualizerVer1.captureInterval * 0.2 / 1000).toFloat());
			mainMCovep.setDelay(i.toFloat());
			mainMCovep.setType(4);
			mainMCovep.enabled = true;
			mainMCovep.enabled = true;
			mainMCovep.easeType = 3


			// Placed at mainCoverX, mainCoverY with a size of 0.65 by 0.65. The cover gets a
			// mode-1 shadow with a 25 dp radius before it reaches textManager.
			var mainCover = createBitmapItemFromBitmap(
				bitmap,mainCoverX,mainCoverY,.65f,
				.65f,"mainCover", mainMCovep);
			var shadow1 = mainCover.shadow
			shadow1.mode = 1

			shadow1.radius = Dimens.dpToPx(25f)
			mainCover.applyState(mainCover.shadow)


			textManager.replaceSticker(mainCover);
			textManager.addIndicator(indicator)
			textManager.addRenderer(bitmapLayer, 0)
		}


		initSettings()
	}

	/**
	 * Called by init before initScene, so every rebuild starts with the snow hidden and the center
	 * marker off.
	 */
	fun resetFlags() {
		showCenter = false
		enableBackground = true
		enableOverlay = true
		showFalling = false
		enableGlow = true
	}



	fun initSettings() {

		// The setter casts the value to Float, so a value of any other type throws
		// ClassCastException. The scale it writes is read by drawExtras.
		texts.add(
			SettingItem(scale, "اندازه کل ویژوالایزر") { value -> scale = value as Float }
				.setMin(1)
				.setMax(200)
				.setDivider(100f)
		)


	}

	/**
	 * The progress is turned into a percentage before it reaches visualizerState: 0.42 becomes 42.
	 */
	override fun onZoomProgress(progress: Float) {

		VisualUtils.logDebug(progress.toString())
		visualizerState?.setProgress((100 * progress).toInt())
		fallingBoard.setSpeed(fallSpeed)
	}

	/**
	 * Paint order runs from back to front: overlay, the textColor fill, the blurred shapes, snow,
	 * the center marker, then the scaled stickers and texts. The lyrics come last and sit outside
	 * the scale, so they keep their size.
	 */
	override fun drawExtras(canvas: Canvas) {

		drawOverlay(canvas)

		if (scaledHeight > 0) {

			canvas.drawColor(textColor)
			shapeManager.draw(canvas)


			if (showFalling) {
				fallingBoard.draw(canvas)
			}
			if (showCenter) {
				centerMarker?.draw(canvas)
			}


			// The scale pivots on the canvas center. save and restore are guarded by the same
			// condition so they stay paired. For example, scale 1.5 with sizeScale 1 grows the
			// content 1.5× around the middle.
			if (scale != 1f) {
				canvas.save()
				canvas.scale(
					scale * MainVisualizer.sizeScale,
					scale * MainVisualizer.sizeScale, canvas.width / 2f,
					canvas.height / 2f
				)

			}
			textManager.draw(canvas)

			if (scale != 1f) {
				canvas.restore()
			}

			if (lyrics != null) {
				lyrics!!.draw(canvas)

			}
		}

	}


	/**
	 * canvasWidth and canvasHeight must be set before initScene, because the text sizes, positions
	 * and lyrics layout read them. With the 16:9 ratio, a 1080 screen width gives canvasHeight
	 * 1920.
	 */
	override fun init(canvasSize: Int) {
		super.init(canvasSize)
		canvasWidth = VisualUtils.getScreenWidth(context)
		canvasHeight = scale(canvasWidth.toFloat()).toInt()
		VisualUtils.logDebug("$canvasWidth o_o $scaledHeight");
		resetFlags()

		initScene(canvasSize.toLong())
	}

	/**
	 * drawExtras runs first, so anything the base class draws lands on top of these layers.
	 */
	override fun onDraw(canvas: Canvas) {
		drawExtras(canvas)
		super.onDraw(canvas)
	}

	// Height follows the width through the aspect ratio
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(
			widthMeasureSpec,
			View.MeasureSpec.makeMeasureSpec(
				scale(View.MeasureSpec.getSize(widthMeasureSpec).toFloat()).toInt(),
				View.MeasureSpec.getMode(widthMeasureSpec)
			)
		)
	}

	/**
	 * Expects initScene to have created shapeManager, fallingBoard, indicator and textLayer. The
	 * blurred renderer is resized to the current sizeScale so it matches the scaled frame.
	 */
	override fun onPrepare() {
		val scale = MainVisualizer.sizeScale
		shapeManager.resize(
			scale,
			0,
			0,
			(screenWidth * MainVisualizer.sizeScale).toInt(),
			(scaledHeight * MainVisualizer.sizeScale).toInt(), secondBitmap
		)
		fallingBoard.loadBitmaps()

		indicator.updateStrokeWidths()
		textLayer.updateTextSize()
		textManager.prepare();
	}

	/**
	 * The same bitmap becomes both mainBitmap and secondBitmap. bitmapCallback, set in initScene,
	 * builds the cover sticker before the blurred backdrop receives the bitmap.
	 */
	override fun setRectMainBitmap(rectMainBitmap: Bitmap) {
		this.mainBitmap = rectMainBitmap
		this.secondBitmap = rectMainBitmap
		bitmapCallback.onBitmap(rectMainBitmap)
		shapeManager.setBitmap(secondBitmap, true)

	}


	override fun setupLyrics(lyrics: String) {
		var durationP = (VisualizerVer1.captureInterval * 1f / 1000f)
		val params = AnimationParams(durationP)
		params.setDelay(lyricDuration.toFloat())
		params.setType(1)
		params.enabled = true
		lyricsSetup?.setup()
		// Defaults used when the aspect ratio matches none of the branches below: the text starts
		// at 15% of the width and 80% of scaledHeight, with a line width of 70% of the canvas.
		// LyricsLayer.itemWidth and itemHeight are set on LyricsLayer itself, not on this board.
		this.lyrics = ScrollTextBoard(context, lyrics, canvasWidth, canvasHeight).apply {

			// Set text properties
			offsetX = (canvasWidth * 0.15f).toInt()
			offsetY = (scaledHeight * 0.8f).toInt()
			lineWidth = (canvasWidth * 0.7f).toInt()

			LyricsLayer.itemWidth = (canvasWidth * .7f).toInt()
			LyricsLayer.itemHeight = (scaledHeight * 0.1f).toInt()

			titleSize = VisualUtils.dpToPx(12f).toInt()
			backgroundPaint.color = Color.argb(0, 0, 0, 0) // Transparent background
			// Lyrics detected as "Farsi" get the Neirizi typeface; any other result gets gothic.
			if (LyricsService.detectLanguage(lyrics) == "Farsi") {
				textPaint.setTypeface(
					Typeface.createFromAsset(
						this@BottomLyrics.context.assets, "typefaces/Neirizi.ttf"
					)
				)
			} else {
				textPaint.setTypeface(
					Typeface.createFromAsset(
						this@BottomLyrics.context.assets, "typefaces/gothic.ttf"
					)
				)
			}
			var level = MainVisualizer.aspectRatio
			// The aspect ratio is compared for exact float equality, so only exactly 16:9, 9:16
			// and 1:1 change the defaults. At 16:9 with scaledHeight 1920, offsetY is 1113 and
			// itemHeight is 576.
			if (level == 1.7777778f) {


				offsetY = (scaledHeight * 0.58f).toInt()

				offsetX = (canvasWidth * 0.1f).toInt()
				LyricsLayer.itemHeight = (scaledHeight * 0.3f).toInt()

				lineWidth = (canvasWidth * 0.8f).toInt()
				LyricsLayer.itemWidth = (canvasWidth * 0.8f).toInt()

				titleSize = VisualUtils.dpToPx(18f).toInt() // سایز برای 16:9
			} else if (level == 0.5625f) {
				//حالت ۹:۱۶ (عمودی)
				offsetY = (scaledHeight * 0.89f).toInt()

				titleSize = VisualUtils.dpToPx(8f).toInt()
			} else if (level == 1f) {
				//حالت 1:1
				var h = (scaledHeight * 0.735f).toInt()
				offsetY = h

				offsetX = (canvasWidth * 0.15f).toInt()
				LyricsLayer.itemHeight = (scaledHeight * 0.25f).toInt()


			}
		}
	}


	/**
	 * Every held bitmap also builds a fresh cover through bitmapCallback. The return value is
	 * always 1.
	 */
	override fun setHeldBitmap(bitmap: Bitmap): Int {
		super.setHeldBitmap(bitmap)
		bitmapCallback.onBitmap(bitmap)
		return 1
	}


	/**
	 * position is divided into whole seconds and then added to milliSec. For example, position
	 * 65432 with milliSec 432 gives sec 65 and time 497. The base class then receives sec in place
	 * of position.
	 */
	override fun updateTimer(position: Int, milliSec: Int) {
		val sec = position / 1000
		val time = milliSec + sec
		textManager.update(time, sec)
		visualizerState?.update(time, sec)
		super.updateTimer(sec, milliSec)

	}

	interface LyricsSetup {
		fun setup()
	}

}
