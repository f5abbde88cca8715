/*
 * Builds and draws a square audio-visualizer scene on a View: a blurred copy of the current bitmap
 * at the back, then a glow group (light sprite, framed square, three icons and the cover items),
 * an arc renderer, a line indicator, and text for title, artist, timer and end time. init sizes
 * the canvas, sets the draw flags and calls setupLayers, which must run before any drawing,
 * preparing or bitmap delivery because those paths use the fields it assigns. A new cover bitmap
 * passes through bitmapCallback, which rebuilds the cover items. updateTimer forwards playback
 * time to every layer, and the audio level reaches items through frame listeners registered with
 * visualizerState. The static screenWidth, screenHeight and boardSize are shared by all instances
 * and are overwritten by each setupLayers call.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import app.sticker.StickerItem;

import app.videoencoder.VisualUtils;

import app.audio.AppPrefs;

import app.falling.BoardConfig;

import app.falling.FallingBoard;

import app.visualizer.BlurredBitmapRenderer;

import app.visualizer.shapes.LineIndicator;

import app.visualizer.text.RotatableTextOverlay;

import app.visualizer2.ArcRenderer;

import java.util.Locale;

import app.effect.GlowEffect;

import app.effect.ShadowEffect;

import app.falling.SnowFlake;

import app.animation.AnimationManager;

import app.clip.ClipPaths;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.R;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.animation.AnimationParams;

public class VisualizerBoard extends BaseBoard
{
    /**
     * Both flags are set true by initFlags.
     */
    boolean glowVisible, coverVisible;
	
	public static float screenWidth;
	public static float screenHeight;
	/**
	 * Equal to the screen width truncated to a whole number, so the board is square; it stays 0
	 * until setupLayers runs, which drawExtras checks.
	 */
	public static float boardSize;
	Typeface typeface;
	

	/**
	 * Framed square whose stroke animation is switched on and off by onMessage("movableState").
	 */
	StickerItem roundSquare;
	
	float offset = 0.0f;
	
	public VisualizerBoard(Context context)
	{
		super(context);
	}

	// Mode 1 pulses the blur colour's alpha, mode 2 pulses the item's alpha with the audio level.
	private void updateAlpha(StickerItem item,int[] old,int alpha,int red,int green,int blue,int avg)
	{
		if(visualizerState.config.mode ==1){
			
			// In mode 1 the item itself stays invisible and only the blur colour shows the level.
			item.alpha = 0;
			int diff = 4;
			if(avg > visualizerState.config.onLevel){
				old[0] = alpha + (int)(avg/1600f * 70f);
			
				((BlurredBitmapRenderer)shapeManager).setPrimaryColor(Color.argb(old[0],red,green,blue));
				if(old[0] > 255)
					((BlurredBitmapRenderer)shapeManager).setPrimaryColor(Color.argb(255,red,green,blue));	
			}
			else if(old[0] + alpha > alpha + diff){
				// Drops about 10% per quiet frame, truncated: 35 becomes 31, then 27.
				old[0] = (int)(old[0] - 0.1f * old[0]);
				((BlurredBitmapRenderer)shapeManager).setPrimaryColor(Color.argb(Math.min(old[0], 255),red,green,blue));
			}	
		}else if(visualizerState.config.mode ==2){
					
			if(avg > visualizerState.config.offLevel){
				// For example, avg 900 gives 127; any avg above 1800 reaches the 255 cap.
				item.alpha = (int)(avg/1800f * 255f);
				if(item.alpha > 255)
					item.alpha = 255;
			}
			else if(item.alpha > 0){
				item.alpha = (int)(item.alpha - 0.1 * item.alpha);
			}	
		}
	}
	
	/**
	 * Works on rotation, not radius. Above level 800 it steps by 0.008 toward 0.1, rising when
	 * below and falling otherwise, so it hovers around 0.1. When quieter, positive rotation
	 * shrinks by 20% per call: 0.1, 0.08, 0.064.
	 */
	private static void updateRadius(StickerItem item,int avg)
	{
		if(avg > 800){
			if(item.rotation < 0.1)
				item.rotation += (8  *(0.001f));
			else
				item.rotation -= (8  *(0.001f));	
		}else if(item.rotation > 0){
			item.rotation -= 0.2f * item.rotation;
		}
	}
	
	private void addCoverLayers(AnimationParams coverParams,long end,Bitmap bitmap)
	{	
		// Each item is stored with replaceItem under a fixed tag, so every call replaces the
		// previous cover's items instead of stacking new ones.
		StickerItem miniCover = createBitmapItemFromBitmap(bitmap, 0.1f, 0.55f, 0.2f, 0.2f, "mini_cover", coverParams);
		coverParams.enabled = true;
		miniCover.applyState(new ShadowEffect((int)VisualUtils.dpToPx(6), 1));
		glowEffect.replaceItem(miniCover, miniCover.getTag());
		// Shadow-only item with no bitmap, placed 0.008 right of and 0.008 above halfCover at the
		// same size, and drawn at alpha 40.
		StickerItem halfCoverShadow = createBitmapItemFromBitmap(null, 0.218f, 0.032f, 0.75f, 0.75f, "halfCoverShadow_obj", coverParams);
		coverParams.enabled = true;
		ShadowEffect shadow = new ShadowEffect(ClipPaths.roundedCorners((int)VisualUtils.dpToPx(6), (int)VisualUtils.dpToPx(6), (int)VisualUtils.dpToPx(6), (int)VisualUtils.dpToPx(1000)));
		shadow.mode = 2;
		shadow.enabled = true;
		shadow.color = Color.argb(255,0,0,0);
		halfCoverShadow.applyState(shadow);
		halfCoverShadow.alpha = 40;
		glowEffect.replaceItem(halfCoverShadow, halfCoverShadow.getTag());
		StickerItem halfCover = createBitmapItemFromBitmap(bitmap, 0.21f, 0.04f, 0.75f, 0.75f, "halfCover_obj", coverParams);			
		coverParams.enabled = true;
		ShadowEffect shadowEffect = new ShadowEffect(ClipPaths.roundedCorners((int)VisualUtils.dpToPx(6), (int)VisualUtils.dpToPx(6), (int)VisualUtils.dpToPx(6), (int)VisualUtils.dpToPx(1000)));
		shadowEffect.mode = 2;
		halfCover.alpha = 255;
		halfCover.applyState(shadowEffect);
		glowEffect.replaceItem(halfCover, halfCover.getTag());
		AnimationParams params = new AnimationParams(1.5f * (VisualizerVer1.captureInterval/1000f));
		params.setStartTime(end);
		
		params.scale = 1f;
		params.enabled = true;
		params.setMode(5);
		
		// The miniCover item swings with the audio level through updateRadius.
		miniCover.setFrameListener((int avg) -> updateRadius(miniCover, avg));
		
		// Registered with visualizerState like the light item in drawWithFade, using replace where
		// drawWithFade uses add.
		visualizerState.replace(miniCover);
	
	}
	
	public float scaleToDensity(float x)
	{	
		// Multiplying and dividing by 1 leaves x unchanged, so the result is x truncated toward
		// zero: 1080.7 becomes 1080.0.
		float axis =(1f * x/1f);
		return (int)axis;
	}	

	
	/**
	 * end is the start time given to every AnimationParams here and the frame count shown as the
	 * end time.
	 */
	public void setupLayers(long end)
	{
		analyzerConfig = new MusicVisualizer.AnalyzerConfig(2,4,0);
		analyzerConfig.rawOutput = false;
		screenWidth = VisualUtils.getScreenWidth(getContext());
		screenHeight = VisualUtils.getScreenHeight(getContext());
	
		boardSize = scaleToDensity(screenWidth);
		
		needsRedraw = true;
		
		typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
		boardSize = (int)scaleToDensity(screenWidth);
		
		// Spans screenWidth by boardSize, scaled by sizeScale; onPrepare later resizes it with the
		// same dimensions.
		shapeManager = new BlurredBitmapRenderer(getContext(),0,0,(int)(screenWidth*MainVisualizer.sizeScale),(int)(boardSize * MainVisualizer.sizeScale),secondBitmap);
		((BlurredBitmapRenderer)shapeManager).motionEnabled = true;
		// drawWithFade reads this colour as its base, so the level-driven fade starts from
		// transparent black; this must come before the drawWithFade call below.
		shapeManager.primaryLayer.setColor(Color.argb(0, 0,0,0));

		glowEffect = new GlowEffect(getContext());

		AnimationParams params;
		
		params = new AnimationParams((VisualizerVer1.captureInterval/1000) * 0.9f);
		params.setMode(5);
		params.startTime = end;
		params.enabled = true;
		
		float w = BaseBoard.canvasWidth;
		float h = boardSize * 0.87f;
		
		// Stroke width for the indicator: 2dp times sizeScale.
		int sepa = (int)VisualUtils.dpToPx(MainVisualizer.sizeScale * 2);
		
		params = new AnimationParams((float)(VisualizerVer1.captureInterval/1000f * 0.5));
		params.setMode(5);
		params.enabled = true;
		params.startTime = end;
		params.alpha = 254;
		
		// Sized from 60% of the canvas width and 87% of the board height, both scaled by
		// sizeScale, then shifted right by 18% of the width.
		indicator = new LineIndicator(params,getContext(),(int)(w * 0.6 * MainVisualizer.sizeScale),(int)(h * MainVisualizer.sizeScale));		
		indicator.setPrimaryColor(Color.WHITE);
		indicator.setSecondaryColor(Color.RED);
		indicator.setX((int)(w * 0.18f * MainVisualizer.sizeScale));
		((LineIndicator)indicator).setEnabled(false);
		indicator.primaryPaint.setStrokeCap(Paint.Cap.ROUND);
		indicator.secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
		indicator.setStrokeWidth(sepa);

		AnimationParams iconParams = new AnimationParams(1);
		iconParams.setStartTime(end);
		iconParams.setMode(1);
		iconParams.enabled = true;
		
		int scape = 4;
		// Built even though initFlags leaves fallingEnabled false, because onPrepare calls
		// fallingBoard.loadBitmaps without a check.
		SnowFlake[]items = SnowFlake.load(getContext(), "snow", scape,15,45);
		fallingBoard = new FallingBoard(getContext(),items,new BoardConfig(getContext(),8,20,5));
		
		float sum = 0.05f;
		// w is reused as 5% of the board, scaled: 1080 at scale 1 gives 54, passed to ArcRenderer
		// as its first size.
		w = (boardSize * sum) * MainVisualizer.sizeScale;
		
		int mid = 180;
		
		params = new AnimationParams(0.5f * (VisualizerVer1.captureInterval/1000f));
		params.enabled = true;
		params.setMode(1);
		params.setStartTime(end);
		
		bitmapLayer = new ArcRenderer(getContext(),(int)w,(int)(screenWidth * 0.95 * MainVisualizer.sizeScale),(int)(screenWidth * 0.75 * MainVisualizer.sizeScale),mid,params);
		// This listener can fire before visualizerState is assigned further down, which is why
		// onZoomProgress checks for null.
		bitmapLayer.setListener(this::onZoomProgress);
		
		bitmapLayer.spread = 0;
		bitmapLayer.strokeScale = 1.2f;
		bitmapLayer.mirrored = true;
		bitmapLayer.sizeFactor = 0.2f;

		params = new AnimationParams(0);
		params.enabled = true;
		params.setMode(0);
		params.setStartTime(end);
		
		viewModel = createBitmapItem(R.drawable.light_40,-0.5f, -0.9f, 2f, 2f, "light", params);

		glowEffect.add(viewModel, viewModel.getTag());
		// Mode 1 uses only onLevel in updateAlpha; offLevel applies to mode 2.
		visualizerState = new AnimationManager(1500);
		visualizerState.config.mode = 1;
		visualizerState.config.onLevel = 300;
		visualizerState.config.offLevel = 800;
		// Needs both visualizerState and the primary colour set above, since it reads that colour
		// and adds the item to visualizerState.
		drawWithFade(viewModel);			

		// A zero factor, so the cover items get a zero-length animation.
		float time = 0.0f * (VisualizerVer1.captureInterval/1000f);
		AnimationParams coverParams = new AnimationParams(time);
		coverParams.setStartTime(end);
		coverParams.setMode(0);
		
		AnimationParams scaleParams = new AnimationParams(2.8f * (VisualizerVer1.captureInterval/1000f));
		scaleParams.setStartTime(end);
		scaleParams.setDelay((int)(screenWidth * 0.1f));
		scaleParams.setMode(2);
		scaleParams.enabled = true;
		
		double top = boardSize * 0.1;
			
		params = new AnimationParams(0);
		params.setMode(0);
		params.startTime = end;
		params.enabled = true;
			
		ShadowEffect sh = new ShadowEffect((int)VisualUtils.dpToPx(10), 1, Color.argb(255,0,0,0));
			
		// Width, height and offsets are pixels derived from the screen width, the board top and
		// sizeScale.
		roundSquare = new StickerItem(getContext(), (int)(screenWidth * 0.8 * MainVisualizer.sizeScale), (int)(screenWidth * 0.8f * MainVisualizer.sizeScale), (int)(screenWidth * 0.08 * MainVisualizer.sizeScale),
				(int)(top * MainVisualizer.sizeScale), 0, params);

		roundSquare.setState(sh);
		roundSquare.alpha = 100;

		roundSquare.shadow.enabled = true;
		
		roundSquare.shadow.setStroke(true,(int)VisualUtils.dpToPx(2),Color.argb(255,255,255,255));	
		
		roundSquare.shadow.listener = new ShadowEffect.StrokeListener(roundSquare);
		// The stroke steps from 400 to 700 in steps of 50 over a 2000 duration, and it starts
		// running at once.
		ShadowEffect.StrokeListener.Config config = new ShadowEffect.StrokeListener.Config(300,20);
		config.from = 400;
		config.to = 700;
		config.step = 50;
		roundSquare.shadow.listener.add(config);
		roundSquare.shadow.listener.duration = 2000;
		roundSquare.shadow.listener.start();	  

		sh.enabled = true;

		glowEffect.add(roundSquare, "roundSquare");

		Bitmap bitmap2 = BaseBoard.createBitmapFromResource(getContext(),R.drawable.gradient_filter);
		// The three icons share iconParams and sit in a column at x 0.125, spaced 0.07 apart;
		// glowEffect keys each one by its tag.
		StickerItem changeCover = createBitmapItemFromBitmap(bitmap2, 0.125f, 0.14f, 0.05f, 0.05f, "refresh", iconParams);
		Bitmap bitmap3 = BaseBoard.createBitmapFromResource(getContext(),R.drawable.ic_cached_white_36dp);
		StickerItem addHeart = createBitmapItemFromBitmap(bitmap3, 0.125f, 0.21f, 0.05f, 0.05f, "mic", iconParams);
		Bitmap bitmap1 = BaseBoard.createBitmapFromResource(getContext(),R.drawable.ic_mic_none_white_36dp);
		StickerItem micIcon = createBitmapItemFromBitmap(bitmap1, 0.125f, 0.28f, 0.05f, 0.05f, "heart", iconParams);
		glowEffect.add(addHeart, addHeart.getTag());
		glowEffect.add(changeCover, changeCover.getTag());
		glowEffect.add(micIcon, micIcon.getTag());

		// Every cover bitmap delivered later runs addCoverLayers again, and its new set of cover
		// items replaces the previous cover's.
		bitmapCallback = (Bitmap bitmap) -> addCoverLayers(coverParams,end,bitmap);
		textLayer = new RotatableTextOverlay(getContext());

		// Title sits 10% in from the left of the canvas and at 80% of the board height; the artist
		// line below sits at 84%.
		int w_ = (int) ((canvasWidth) * 0.1f * MainVisualizer.sizeScale);
		int h_ = (int) (boardSize * 0.8f);
			
		params = new AnimationParams((float)(VisualizerVer1.captureInterval / 1000f * 0.5));
		params.setStartTime(end);
		params.setMode(1);
		params.enabled = true;
			
		VisualUtils.logDebug(h_+"  y"+AppPrefs.instance.getSongName().toUpperCase());
		TextItem textItem = new TextItem(getContext(), AppPrefs.instance.getSongName().toUpperCase(), w_, h_, 0, params);
		textItem.style.textSize = (int)VisualUtils.spToPx(getContext(),15);
		textItem.style.color = Color.parseColor("#ffffff");
		textItem.style.align = Paint.Align.LEFT;
		textItem.style.fontName = "ub.ttf";
		textItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/ub.ttf");

		textItem.shadow.setColor(Color.parseColor("#ffffff"));
		textItem.setTag("music_title");
			

		textLayer.addItem(textItem);

		w_ = (int) ((canvasWidth) * 0.1f * MainVisualizer.sizeScale);
		h_ = (int) (boardSize * 0.84f);
		params = new AnimationParams((float)((VisualizerVer1.captureInterval / 1000) * 0.5));
		params.setStartTime(end);
		params.setMode(2);
		params.enabled = true;
		textItem = new TextItem(getContext(), MainVisualizer.savedNameTwo.toUpperCase(), w_, h_, 0, params);
		textItem.style.textSize = (int)VisualUtils.spToPx(getContext(),15);
		textItem.style.color = Color.WHITE;
		textItem.style.align = Paint.Align.LEFT;
		textItem.style.fontName = "Yanone.ttf";
		textItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(),"typefaces/Yanone.ttf");
		textItem.setTag("artist");
		textLayer.addItem(textItem);
			
			
		params = new AnimationParams(0.5f * (VisualizerVer1.captureInterval/1000));
		params.setMode(1);
		params.enabled = true;
		params.setStartTime(end);
			
		w_ = (int)(screenWidth * 0.1f);
		h_ = (int) (boardSize * 0.876f);
			
		// Starts with empty text.
		textItem = new TextItem(getContext(),"", w_, h_,0,params);
		textItem.style.color = Color.WHITE;
		textItem.getStyle().fontName = "ub.ttf";
		textItem.style.textSize = (int)VisualUtils.spToPx(getContext(),10);
		textItem.style.align = Paint.Align.LEFT;
		textItem.setTag("timer");
		textLayer.addItem(textItem);

		w_ = (int)(screenWidth * 0.795f);
		h_ = (int) (boardSize * 0.876f);
		params = new AnimationParams((float)(VisualizerVer1.captureInterval/1000f * 0.5));
		params.setMode(1);
		params.enabled = true;
		params.setStartTime(end);
		// The initial text is replaced below with the duration. If captureInterval/1000 evaluates
		// to 40 and end is 5000, minutes are 5000/2400 = 2 and seconds are 5000/40 % 60 = 5,
		// giving "02:05".
		textItem = new TextItem(getContext(), MainVisualizer.savedNameOne, w_, h_,0,params);
		textItem.style.color = Color.WHITE;
		textItem.style.textSize = (int)VisualUtils.spToPx(getContext(),10);
		textItem.getStyle().fontName = "ub.ttf";
		textItem.getStyle().align = Paint.Align.LEFT;
		textItem.setTag("endTime");
		// mm:ss of the total length, given in frames
		textItem.text = String.format(Locale.ENGLISH,"%02d", (int)(end/(VisualizerVer1.captureInterval / 1000 * 60))) + ":" + String.format(Locale.ENGLISH,"%02d", (int)(end/(VisualizerVer1.captureInterval/1000)%60));	
		textLayer.addItem(textItem);
	
	}
	
	
	public void initFlags()
	{
		// drawExtras reads fallingEnabled and lineEnabled, so snow is skipped and the indicator is
		// drawn; init calls this before setupLayers.
		glowVisible = true;
		movableState = true;
		movableSupported = true;
		coverVisible = true;
		textVisible = true;
		fallingEnabled = false;
		lineEnabled = true;
	}


	@Override
	public void drawWithFade(StickerItem item)
	{
		// A one-element array holds the live alpha between frames, because the lambda can only
		// capture effectively final locals. The base alpha and RGB are fixed at call time.
		int []argb = new int[1];
		int confAlpha = shapeManager.primaryLayer.getColor();
		argb[0] = Color.alpha(confAlpha);
		int alpha = argb[0];

		int red = Color.red(confAlpha);
		int green = Color.green(confAlpha);
		int blue = Color.blue(confAlpha);
		
		item.setFrameListener((int avg) -> updateAlpha(item, argb,alpha,red,green,blue,avg));	
			
		visualizerState.add(item);

	}


	@Override
	public void onZoomProgress(float p)
	{
		// Truncates the float progress toward zero before passing it on.
		if(visualizerState != null)
			visualizerState.setProgress((int)p);
	}
	
	@Override
	public void drawExtras(Canvas canvas)
	{

		// Painting goes back to front, so each later layer covers the earlier ones.
		drawOverlay(canvas);
		
		// Skips every layer until setupLayers has given boardSize a value.
		if(boardSize <= 0)
			return;

		canvas.drawColor(textColor);
		shapeManager.draw(canvas);
		
		if(fallingEnabled)
			fallingBoard.draw(canvas);
			
		glowEffect.draw(canvas);
		
		bitmapLayer.draw(canvas);
		if(lineEnabled)
			indicator.draw(canvas);
		textLayer.draw(canvas);
	
		if(lyrics != null)
			lyrics.draw(canvas);
	}
	

	@Override
	public void onPrepare()
	{
		// Reuses the setup dimensions with whatever secondBitmap currently holds.
		shapeManager.resize(MainVisualizer.sizeScale,0,0,(int)(screenWidth * MainVisualizer.sizeScale),(int)(boardSize * MainVisualizer.sizeScale),secondBitmap);
		fallingBoard.loadBitmaps();
		indicator.updateStrokeWidths();
		glowEffect.prepare();
		textLayer.updateTextSize();
	}

	
	@Override
	public void init(int p1)
	{
		// Sets canvas height equal to width, then applies flags and layers, with p1 used as the
		// animation start time.
		super.init(p1);

		
		canvasWidth = (int)VisualUtils.getScreenWidth(getContext());
		canvasHeight = (int)scaleToDensity(canvasWidth);
		VisualUtils.logDebug(canvasWidth+ " o_o "+boardSize);
		initFlags();
		setupLayers(p1);
	}	

		
	@Override
	protected void onDraw(Canvas canvas)
	{
		// This view's layers are drawn before the base class draws on top. Any exception is
		// logged, and the rest of that frame is dropped.
		try{
			
			drawExtras(canvas);
			super.onDraw(canvas);
		
		}catch(Exception e){
			VisualUtils.logDebug("onDraw execution");
		}
	}

		@Override
		protected void onMeasure(int p1, int p2)
		{
			// Replaces the height spec with the width's size and mode so the view is square: a
			// width of 1080 gives a height of 1080.
			super.onMeasure(p1,View.MeasureSpec.makeMeasureSpec((int)scaleToDensity(View.MeasureSpec.getSize(p1)),View.MeasureSpec.getMode(p1)));
		}

    @Override
    public void setRectMainBitmap(Bitmap p1)
    {
        // bitmapCallback is assigned in setupLayers, so it must have run. The cover items are
        // rebuilt first, then the same bitmap becomes the blurred background.
        bitmapCallback.onBitmap(p1);
        secondBitmap = p1;
        mainBitmap = p1;
        shapeManager.setBitmap(p1,true);
    }

    @Override
    public int setHeldBitmap(Bitmap b)
    {
        // Rebuilds the cover items before the base class stores the bitmap; the method always
        // returns 1.
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(b);
        super.setHeldBitmap(b);
        return 1;
    }

	@Override
	public void onMessage(String name, boolean m)
	{
		// Any other message name is ignored.
		if(name.equals("movableState")){
			roundSquare.shadow.animated = m;
			movableState = m;
		}
	}
	
	@Override
	public void updateTimer(int progress, int buff)
	{
		// Integer division: 2500 becomes 2. Each layer gets buff plus this value, and the base
		// class also gets the divided progress.
		progress = progress/1000;
			
		bitmapLayer.setSize(buff + progress,progress);
		textLayer.setOrigin(buff + progress,progress);
		glowEffect.updateTime(buff + progress,progress);
			
		if(visualizerState != null)
			visualizerState.update(buff + progress,progress);
				
		super.updateTimer(progress,buff);
	}

}
