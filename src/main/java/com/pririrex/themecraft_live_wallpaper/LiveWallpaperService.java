/*
 * Runs an animated day-and-night wallpaper scene on AndEngine: a sun or moon sprite travels
 * vertically over layered sky images while cloud sprites drift right and wrap around. Startup
 * order matters: onCreateEngineOptions reads the screen size and stored settings and seeds the sun
 * state through setInitialDisplay, loadGraphics then uploads every texture, and onCreateScene
 * builds the sprites, scales them with setSpriteScale and registers a per-frame update handler.
 * That handler shares fields such as sunY, riseFlag and dayState with setInitialDisplay, and
 * either steps the sun by a fixed speed or, in cycle mode 5, derives its position from the wall
 * clock. Preference changes re-read all settings and restart the sun position, and surface changes
 * re-run the sprite scaling.
 */
package com.pririrex.themecraft_live_wallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.sql.Time;
import java.util.Calendar;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;

/**
 * Extends the project's BaseLiveWallpaperService to supply the engine, textures and scene, and
 * listens to the default SharedPreferences so menu changes reach the running scene.
 */
public class LiveWallpaperService extends BaseLiveWallpaperService implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/** preference variables */
	private SharedPreferences mPreference;
	
	/** Scene options */
	private static final int MAX_FRAMES_PER_SECOND = 24;
	/**
	 * Static and overwritten with the display's pixel size in onCreateEngineOptions; every later
	 * position, camera and scale computation reads these values, so they must be set before the
	 * scene is built.
	 */
	private static int CAMERA_WIDTH = 480;
	private static int CAMERA_HEIGHT = 720;
	private static int VIRTUAL_WIDTH = 320;
	private static int VIRTUAL_HEIGHT = 480;
	/**
	 * Computed once at construction from the 320x480 virtual size, so it is about 0.667;
	 * setSpriteScale compares the surface's width-to-height ratio against it to choose wide or
	 * tall handling.
	 */
	private float ASPECT_RATIO = VIRTUAL_WIDTH / (float) VIRTUAL_HEIGHT;

	/** Texture regions */
	private ITextureRegion mDaypTextureRegion;
	private ITextureRegion mDayTextureRegion;
	private ITextureRegion mSunriseTextureRegion;
	private ITextureRegion mSunrisepTextureRegion;
	private ITextureRegion mSunsetTextureRegion;
	private ITextureRegion mSunsetpTextureRegion;
	private ITextureRegion mNightTextureRegion;
	private ITextureRegion mNightpTextureRegion;
	private ITextureRegion mStarsTextureRegion;
	private ITextureRegion mStarspTextureRegion;

	private ITextureRegion mSunTextureRegion;
	private ITextureRegion mMoonTextureRegion;
	private ITextureRegion mSun2TextureRegion;
	private ITextureRegion mMoon2TextureRegion;

	private ITextureRegion mDirty1TextureRegion;
	private ITextureRegion mDirty2TextureRegion;
	private ITextureRegion mDirty3TextureRegion;

	private ITextureRegion mCloud1TextureRegion;
	private ITextureRegion mCloud2TextureRegion;
	private ITextureRegion mCloud3TextureRegion;
	private ITextureRegion mCloud4TextureRegion;
	private ITextureRegion mCloud5TextureRegion;

	/**
	 * Kept as fields because the per-frame handler, setSpriteScale and onSharedPreferenceChanged
	 * reassign their textures, alpha, scale or position.
	 */
	Sprite sunSprite;
	Sprite starSprite;
	Sprite dirtySprite;
	Sprite cloud1Sprite;
	Sprite cloud2Sprite;
	Sprite cloud3Sprite;
	Sprite cloud4Sprite;
	Sprite cloud5Sprite;
	Sprite effectSprite; // Sunrise or Sunset

	/**
	 * Hold the unscaled size of the ground sprite as recorded in onCreateScene.
	 */
	public float image_height;
	public float image_width;

	/** Menu variables */
	public int sunDisplayMode = 1;
	/**
	 * The initial values here apply only until onCreateEngineOptions reads the stored settings.
	 */
	public int cycleMode = 3;
	public int groundType = 1;
	public int scaleSet = 1;
	public int starsMode = 4;
	public boolean cloudMode = true;
	public int speedCloudRate = 1;
	public int groundHeight = 2;
	public int groundScale = 1;

	/** Engine related variables */
	private Camera mCamera;
	private BitmapTextureAtlas mAppTexture;
	private Scene mScene;

	int currentHour = 6;
	/**
	 * Top edge of the sun sprite in scene pixels, with y growing downward, so decreasing values
	 * move the sun up.
	 */
	double sunY = 0;
	int riseFlag = 1; // 0: descending, 1: rising
	int dayState = 1; // 0: night, 1: day

	/**
	 * Horizontal positions of the cloud sprites, advanced every frame and wrapped when they leave
	 * the right edge.
	 */
	double cloud1X = 10;
	double cloud2X = 400;
	double cloud3X = 930;
	double cloud4X = 1320;
	double cloud5X = 1950;

	/**
	 * speedRate multiplies speedSun on each frame; setInitialDisplay picks it from cycleMode.
	 */
	double speedRate = 1;
	double speedSun = 1;
	/**
	 * Base drift of each cloud layer in pixels per frame, halved and multiplied by speedCloudRate
	 * before use.
	 */
	final double speedCloud1 = 0.92;
	final double speedCloud2 = 0.3;
	final double speedCloud3 = 0.5;
	final double speedCloud4 = 0.7;
	final double speedCloud5 = 1.25;


	/**
	 * Scratch values written by setSpriteScale; _scale_x and _scale_y hold the sun and cloud scale
	 * first and are then reused for the ground.
	 */
	float _scale_rate = 1f;
	float _scale_x = 1f;
	float _scale_y = 1f;
	

	/**
	 * Runs before any resources exist: it captures the screen size, attaches the preference
	 * listener, loads each stored setting and seeds the sun state, then builds a full-screen
	 * portrait camera of the screen's pixel size.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		
		/** get width and height pixels*/
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		CAMERA_WIDTH 	= displayMetrics.widthPixels;
		CAMERA_HEIGHT 	= displayMetrics.heightPixels;
		
		/** Initialize SharedPreferences */

		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		mPreference.registerOnSharedPreferenceChangeListener(this); // any update calls onSharedPreferenceChanged
		/** Read stored settings */
		String myKey = getString(R.string.tlw_6a0a477c__key_app_cycle);
		// Settings are stored as strings and parsed here, so a value that is not an integer makes
		// Integer.parseInt throw a NumberFormatException and stops engine setup.
		cycleMode = Integer.parseInt(mPreference.getString(myKey, "3"));
		
		myKey = getString(R.string.tlw_6a0a477c__key_sun_mode);
		sunDisplayMode = Integer.parseInt(mPreference.getString(myKey, "1"));
		
		myKey = getString(R.string.tlw_6a0a477c__key_star_mode);
		starsMode = Integer.parseInt(mPreference.getString(myKey, "4"));
	
		myKey = getString(R.string.tlw_6a0a477c__key_ground_type);
		groundType = Integer.parseInt(mPreference.getString(myKey, "1"));
		
		myKey = getString(R.string.tlw_6a0a477c__key_scale_set);
		scaleSet = Integer.parseInt(mPreference.getString(myKey, "1"));
		
		myKey = getString(R.string.tlw_6a0a477c__key_cloud_mode);
		cloudMode = mPreference.getBoolean(myKey, true);
		
		myKey = getString(R.string.tlw_6a0a477c__key_speed_cloud);
		speedCloudRate = Integer.parseInt(mPreference.getString(myKey, "2"));
		
		myKey = getString(R.string.tlw_6a0a477c__key_ground_hgt);
		groundHeight = Integer.parseInt(mPreference.getString(myKey, "2"));
		
		myKey = getString(R.string.tlw_6a0a477c__key_ground_scale);
		groundScale = Integer.parseInt(mPreference.getString(myKey, "1"));	
		/******* Check required values for Initial Display *****************************************/ 
		this.sunY = LiveWallpaperService.CAMERA_HEIGHT; //Initial Y of Sun Position
		// Distance per frame at speedRate 1: the screen height plus 200 pixels spread over 432000
		// frames. Example: height 720 gives 920/432000, about 0.00213 pixels; with cycle mode 1
		// (speedRate 288) at the 24 frames per second cap one pass takes 432000/(288*24) = 62.5
		// seconds.
		this.speedSun = (LiveWallpaperService.CAMERA_HEIGHT+200)/(double)432000;
		// Needs cycleMode already read, since it picks speedRate from it; it also overwrites sunY
		// with a value based on the current hour.
		this.setInitialDisplay(); //Location Cloude Initializing, sunY, riseFlag, dayState, currentHour

		// The camera keeps this startup size; later surface changes only rescale sprites in
		// setSpriteScale.
		mCamera = new Camera(0, 0, LiveWallpaperService.CAMERA_WIDTH, LiveWallpaperService.CAMERA_HEIGHT);
				
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
				LiveWallpaperService.CAMERA_WIDTH, LiveWallpaperService.CAMERA_HEIGHT), 	// virtual screen size
				mCamera);
	}


	/**
	 * Derives the sun cycle state from cycleMode and the local hour; called at startup and after
	 * every preference change, so it also restarts the sun and three cloud positions. Hours 6 to
	 * 18 count as day, rising up to hour 12 and falling from 13; at night hours 0 to 5 are falling
	 * and 19 to 23 rising. Example: hour 20 gives dayState 0, riseFlag 1 and halfDayHour 8.
	 */
	public void setInitialDisplay(){
		// Unknown modes fall back to the mode 3 speed. Mode 5 still gets speedRate 1, but onUpdate
		// then positions the sun from the clock instead of stepping it.
		switch(this.cycleMode) {
		case 1 : speedRate = 288; break;	
		case 2 : speedRate = 48; break;
		case 3 : speedRate = 24; break;
		case 4 : speedRate = 4.8f; break;
		case 5 : speedRate = 1; break;
		default : speedRate = 24; 
		}
		
		currentHour = new Time(System.currentTimeMillis()).getHours();
		if(currentHour>5 && currentHour<19){
			dayState = 1;
			if(currentHour>12){
				riseFlag=0;
				}
			else{
				riseFlag=1;
				}
			}
		else{
			dayState = 0;
			if(currentHour<6){
				riseFlag=0;
				}
			else{riseFlag=1;	}
		}
		int halfDayHour = currentHour%12;
		// Integer arithmetic. Hours 0 and 12 put the sun at 0, the top. Example: height 720 at
		// hour 8 gives halfDayHour 8 and sunY = 4*720/6 = 480; hour 3 gives 720*3/6 = 360.
		if(halfDayHour>5){sunY = (12-halfDayHour)*CAMERA_HEIGHT/6;}
		else{sunY = CAMERA_HEIGHT*halfDayHour/6;}

		
		// Only clouds 1, 3 and 5 are reset; cloud 5 starts at 80% of the width, for example 384 on
		// a 480-pixel screen.
		cloud1X = 0;		cloud3X = CAMERA_WIDTH/2;	cloud5X = 0.8*CAMERA_WIDTH;

	}

	/**
	 * Loads every texture synchronously and only then signals AndEngine that resources are done,
	 * so onCreateScene can rely on all regions existing.
	 */
	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback createResourcesCallback)
			throws Exception {
		this.loadGraphics();
		createResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Gives each image its own atlas sized to hold it at the origin, creates the region and
	 * uploads that atlas right away. mAppTexture only refers to the last atlas created; later code
	 * uses the region fields.
	 */
	public void loadGraphics() {
		// This resolves to the "com/pririrex/themecraft_live_wallpaper/gfx/" asset folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("com.pririrex.themecraft_live_wallpaper"
				.replace('.', '/') + "/gfx/");

		// ------background graphics-----------------------------------------
		// day bmp
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1280,
				720, TextureOptions.BILINEAR);
		// Wide backgrounds use 1280x720 atlases and the portrait variants 480x720; each image is
		// placed at (0,0), so it must fit within its atlas.
		this.mDayTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "day.png", 0, 0);
		this.mAppTexture.load();

		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 480,
				720, TextureOptions.BILINEAR);
		this.mDaypTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "day_portrait.png", 0, 0);
		this.mAppTexture.load();
		
		// sunrise bmp
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1280,
				720, TextureOptions.BILINEAR);
		this.mSunriseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "sunrise.png", 0, 0);
		this.mAppTexture.load();
		
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 480,
				720, TextureOptions.BILINEAR);
		this.mSunrisepTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "sunrise_portrait.png", 0, 0);
		this.mAppTexture.load();
		

		// sunset bmp
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1280,
				720, TextureOptions.BILINEAR);
		this.mSunsetTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "sunset.png", 0, 0);
		this.mAppTexture.load();
		
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 480,
				720, TextureOptions.BILINEAR);
		this.mSunsetpTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "sunset_portrait.png", 0, 0);
		this.mAppTexture.load();		

		
		// night bmp
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1280,
				720, TextureOptions.BILINEAR);
		this.mNightTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "night.png", 0, 0);
		this.mAppTexture.load();
		
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 480,
				720, TextureOptions.BILINEAR);
		this.mNightpTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "night_portrait.png", 0, 0);
		this.mAppTexture.load();
		
		// stars bmp
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1280,
				720, TextureOptions.BILINEAR);
		this.mStarsTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "stars.png", 0, 0);
		this.mAppTexture.load();
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 480,
				720, TextureOptions.BILINEAR);
		this.mStarspTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "stars_portrait.png", 0, 0);
		this.mAppTexture.load();
		
		// ----------------------------------------------------------------

		// ----------sun graphics------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 800,
				800, TextureOptions.BILINEAR);
		// Sun and moon images each get an 800x800 atlas; onCreateScene centres the sun
		// horizontally by this region's width.
		this.mSunTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "sun_large.png", 0, 0);
		this.mAppTexture.load();

		// ----moon graphics-----------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 800,
				800, TextureOptions.BILINEAR);
		this.mMoonTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "moon_large.png", 0, 0);
		this.mAppTexture.load();

		// ------day2 graphics -----------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 800,
				800, TextureOptions.BILINEAR);
		this.mSun2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "sun2.png", 0, 0);
		this.mAppTexture.load();

		// ------night2 graphics -----------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 800,
				800, TextureOptions.BILINEAR);
		this.mMoon2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "moon2.png", 0, 0);
		this.mAppTexture.load();

		// ---------- Grass  type1
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 2560,
				 143, TextureOptions.BILINEAR);
		// Ground strips are 2560 pixels wide with a height that differs per type, which is why
		// onCreateScene places each type by its own region height.
		this.mDirty1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "ground1.png", 0, 0);
		this.mAppTexture.load();
		// -------- Grass  type2
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(),
				2560, 145, TextureOptions.BILINEAR);
		this.mDirty2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "ground2.png", 0, 0);
		this.mAppTexture.load();
		// ---------- Grass  type3
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 2560,
				146, TextureOptions.BILINEAR);
		this.mDirty3TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "ground3.png", 0, 0);
		this.mAppTexture.load();
		// -----cloud layer 1----------------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1000,
				489, TextureOptions.BILINEAR);
		this.mCloud1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "clouds41.png", 0, 0);
		this.mAppTexture.load();
		// -----cloud layer 2----------------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1000,
				309, TextureOptions.BILINEAR);
		this.mCloud2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "clouds42.png", 0, 0);
		this.mAppTexture.load();
		// -----cloud layer 3----------------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1000,
				367, TextureOptions.BILINEAR);
		this.mCloud3TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "clouds43.png", 0, 0);
		this.mAppTexture.load();
		// -----cloud layer 4----------------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1000,
				577, TextureOptions.BILINEAR);
		this.mCloud4TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "clouds44.png", 0, 0);
		this.mAppTexture.load();
		// -----cloud layer 5----------------------------------------------------
		this.mAppTexture = new BitmapTextureAtlas(getTextureManager(), 1000,
				365, TextureOptions.BILINEAR);
		this.mCloud5TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mAppTexture, this, "clouds45.png", 0, 0);
		this.mAppTexture.load();

	}

	/**
	 * Caps the update and draw loop at MAX_FRAMES_PER_SECOND, which also sets how often the
	 * per-frame sun and cloud steps accumulate.
	 */
	@Override
	public org.andengine.engine.Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new LimitedFPSEngine(pEngineOptions, MAX_FRAMES_PER_SECOND);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters after the base teardown so preference edits no longer reach sprites of the
		// destroyed engine.
		mPreference.unregisterOnSharedPreferenceChangeListener(this);
		mPreference = null;
	}

	/**
	 * Builds all sprites, sizes them for the current camera, attaches them in draw order and
	 * installs the per-frame handler that moves the sun and clouds and blends the sky layers.
	 */
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback createSceneCallback) throws Exception {
		// Logs the frame rate periodically through AndEngine's FPSLogger.
		getEngine().registerUpdateHandler(new FPSLogger());

		this.mScene = new Scene();

		// Uses the unscaled sun width; the sun stays centred after scaling because sprites scale
		// about their middle rather than their corner.
		float sunCenterX = (CAMERA_WIDTH - this.mSunTextureRegion.getWidth()) / 2 ;
		
		
		Random rand = new Random(); // Random Object for Cloud Initializing
		// Cloud heights are proportional to the shorter side so they stay in the upper sky in
		// either orientation.
		float shorterSide = 0;
		if (CAMERA_WIDTH < CAMERA_HEIGHT) shorterSide = CAMERA_WIDTH;
		else shorterSide = CAMERA_HEIGHT;
		
		/** Initial Cloud Position*/
		double cloud1InitY = (rand.nextFloat() * 50 + 0.1*shorterSide); //  0.xx*shorterSide is the top of z-ordered cloudArea
		// Each layer gets a random 0 to 50 pixel offset below its own band top; example: a
		// 480-pixel shorter side puts cloud 2 between 72 and 122.
		double cloud2InitY = (rand.nextFloat() * 50 + 0.15*shorterSide);
		double cloud3InitY = (rand.nextFloat() * 50 + 0.21*shorterSide);
		double cloud4InitY = (rand.nextFloat() * 50 + 0.25*shorterSide);
		double cloud5InitY = (rand.nextFloat() * 50 + 0.29*shorterSide);
		
		/** Start Object Definition  **/
		effectSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				this.mSunriseTextureRegion, this.getVertexBufferObjectManager())
		{
			// Enables dithering before this gradient layer is drawn, which reduces colour banding.
			@Override
	        protected void preDraw(GLState pGLState, Camera pCamera) {
				super.preDraw(pGLState, pCamera);
	            
	            pGLState.enableDither();
	        }
		};
		// Sits above effectSprite in draw order, so raising its alpha covers the sunrise or sunset
		// layer underneath.
		final Sprite backgroundSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				this.mDayTextureRegion, this.getVertexBufferObjectManager())
		{
			@Override
	        protected void preDraw(GLState pGLState, Camera pCamera) {
				super.preDraw(pGLState, pCamera);
				pGLState.enableDither();
	        }
		};

		starSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				this.mStarsTextureRegion, this.getVertexBufferObjectManager());
		// The starting y of half the height is replaced on the first frame by sunY.
		sunSprite = new Sprite((int) sunCenterX, CAMERA_HEIGHT / 2,
				this.mSunTextureRegion, this.getVertexBufferObjectManager());
		
		
		// Type 1 also serves any unknown groundType; the sprite is placed so its unscaled bottom
		// meets the screen bottom, until setSpriteScale repositions it.
		switch(groundType) {
		case 1 : dirtySprite = new Sprite(0, CAMERA_HEIGHT-this.mDirty1TextureRegion.getHeight(), // Ground Region Y Position
				this.mDirty1TextureRegion, this.getVertexBufferObjectManager()); break;
		case 2 : dirtySprite = new Sprite(0,CAMERA_HEIGHT-this.mDirty2TextureRegion.getHeight(), // Ground type2 Region Y Position
				this.mDirty2TextureRegion, this.getVertexBufferObjectManager()); break;
		case 3 : dirtySprite = new Sprite(0, CAMERA_HEIGHT-this.mDirty3TextureRegion.getHeight(), // Ground type3 Region Y Position
				this.mDirty3TextureRegion, this.getVertexBufferObjectManager()); break;
		default : dirtySprite = new Sprite(0, CAMERA_HEIGHT-this.mDirty1TextureRegion.getHeight(), 
				this.mDirty1TextureRegion, this.getVertexBufferObjectManager());
		break;
		}

		this.image_width = dirtySprite.getWidth();
		this.image_height = dirtySprite.getHeight();
		
		
		// All clouds start at half the width, but the update handler moves them to their cloudNX
		// values on the first frame.
		cloud1Sprite = new Sprite(CAMERA_WIDTH / 2, (int) cloud1InitY,
				this.mCloud1TextureRegion, this.getVertexBufferObjectManager()); //params Initial Cloud Position
		cloud2Sprite = new Sprite(CAMERA_WIDTH / 2, (int) cloud2InitY,
				this.mCloud2TextureRegion, this.getVertexBufferObjectManager());
		cloud3Sprite = new Sprite(CAMERA_WIDTH / 2, (int) cloud3InitY,
				this.mCloud3TextureRegion, this.getVertexBufferObjectManager());
		cloud4Sprite = new Sprite(CAMERA_WIDTH / 2, (int) cloud4InitY,
				this.mCloud4TextureRegion, this.getVertexBufferObjectManager());
		cloud5Sprite = new Sprite(CAMERA_WIDTH / 2, (int) cloud5InitY,
				this.mCloud5TextureRegion, this.getVertexBufferObjectManager());

		/** Start Sprite Scaling 
		 * 
		 */
		setSpriteScale(CAMERA_WIDTH, CAMERA_HEIGHT);
		

		/******************************************************* 
		 * Sprite update
		 ************************************/
		backgroundSprite.setAlpha(0);
		// The three blended layers start transparent; the first update sets their real alpha.
		effectSprite.setAlpha(0);
		starSprite.setAlpha(0);

		// Attach order is draw order: sunrise or sunset glow, day or night sky, stars, sun,
		// ground, then clouds 1, 3 and 5 in front, so the sun sinks behind the ground.
		this.mScene.attachChild(this.effectSprite);
		this.mScene.attachChild(backgroundSprite);
		this.mScene.attachChild(this.starSprite);
		this.mScene.attachChild(this.sunSprite);
		this.mScene.attachChild(this.dirtySprite);
		this.mScene.attachChild(this.cloud1Sprite);
		this.mScene.attachChild(this.cloud3Sprite);
		this.mScene.attachChild(this.cloud5Sprite);
		// Stars stay hidden until a night frame makes them visible.
		starSprite.setVisible(false);

		this.mScene.registerUpdateHandler(new IUpdateHandler() {

			// Called once per engine frame: choose day or night textures and blend, move the sun
			// by clock or by step, set star strength, then advance and wrap the clouds and apply
			// all positions.
			@Override
			public void onUpdate(float pSecondsElapsed) {
				
				// Textures are reassigned every frame, so a sunDisplayMode change shows on the
				// next frame without rebuilding the scene.
				if (dayState == 1) { // day mode
					//Change Sun Texture according to sunDisplayMode(user defined)
					
					if (sunDisplayMode == 1)
						sunSprite.setTextureRegion(mSunTextureRegion);
					else
						sunSprite.setTextureRegion(mSun2TextureRegion);
					
					backgroundSprite.setTextureRegion(mDayTextureRegion);
		            
		            if (riseFlag == 1) effectSprite.setTextureRegion(mSunriseTextureRegion);
		            else effectSprite.setTextureRegion(mSunsetTextureRegion);
		            
		            // Blends the sky layers by how far the sun is above the screen bottom.
		            fadeBackground();
					
				} else { // night mode
					// At night the glow is removed and the night sky is fully opaque; the stars
					// layer above it supplies the fade.
					effectSprite.setAlpha(0);
					backgroundSprite.setAlpha(1);
					
					if (sunDisplayMode == 1)
						sunSprite.setTextureRegion(mMoonTextureRegion);
					else
						sunSprite.setTextureRegion(mMoon2TextureRegion);
					backgroundSprite.setTextureRegion(mNightTextureRegion);
				}
				// Calculate SunY ------------------------------------------------------
				if (cycleMode==5){//Recent Time Mode
					// Clock mode: each 6-hour quarter of the day maps to one full pass of the sun
					// or moon across its travel.
					int nowTime = getCurrentTime();
					// now6_seconds is the number of seconds into the current quarter; example:
					// 9:00:00 gives nowTime 32400, now_hour 9 and now6_seconds 10800, halfway
					// through the morning quarter.
					int now_hour = nowTime/3600, now6_seconds = nowTime%21600; // 21600=6*60*60
					// Pixels per second over the full travel: the screen height plus the distance
					// needed for the scaled sprite's lower edge to clear the top.
					float _step = (sunSprite.getScaleCenterY()+sunSprite.getHeightScaled()/2+CAMERA_HEIGHT)/21600f;
					
					if (now_hour > 5 && now_hour < 18) {
						dayState = 1;

						if (now_hour < 12) {
							riseFlag = 1;
							// Rising: starts at the bottom edge at the quarter start and reaches
							// the top of the travel at quarter end; at 9:00 the sun has covered
							// half the travel.
							sunY = (CAMERA_HEIGHT) - now6_seconds*_step;
						} else {
							riseFlag = 0;
							// Falling: starts with the sprite fully above the top at the quarter
							// start and reaches y equal to the height at quarter end.
							sunY = (now6_seconds*_step) - sunSprite.getScaleCenterY() - sunSprite.getHeightScaled()/2;
						}
					} else { // night
						// Night covers hours 18 to 5 here, although setInitialDisplay counts hour
						// 18 as day; evening hours raise the moon and hours 0 to 5 lower it, with
						// the same formulas as the day quarters.
						dayState = 0;
						if (now_hour > 17) {
							riseFlag = 1;
							sunY = (CAMERA_HEIGHT) - now6_seconds*_step;
						} else {
							riseFlag = 0;
							sunY = now6_seconds*_step - sunSprite.getScaleCenterY() - sunSprite.getHeightScaled()/2;
						}
					}
				}
				else{
					// Step mode: move by speedSun*speedRate on each frame in the current
					// direction.
					if (riseFlag == 1) {
						sunY -= speedSun*speedRate;} // rising
					else {
						sunY +=speedSun*speedRate;}// falling
					
					// Passing below the screen starts a new rise with day and night swapped, so a
					// sun that sets comes back as the moon.
					if (sunY > CAMERA_HEIGHT) { // below the bottom: switch between day and night
						riseFlag = 1;
						if (dayState == 1) dayState = 0;
						else dayState = 1;
					}
					// Reads the sprite's position from the previous frame; its scaled lower edge
					// is y plus the scale center plus half the scaled height, and once that edge
					// is above 0 the sprite is fully off screen and turns to fall.
					if(sunSprite.getY()+sunSprite.getScaleCenterY()+sunSprite.getHeightScaled()/2 < 0) // above the top: start falling
						riseFlag = 0;	

				}
				/** END Calculation Sun Y Position -------------------------------------------- */

			
				if (dayState == 0){
					// Star opacity grows by 1 per 150 pixels the moon is above the bottom, capped
					// at starsMode/4; example: 75 pixels up with starsMode 2 gives 0.5, which is
					// also the cap.
					float star_eff = (float) ((CAMERA_HEIGHT-sunY)/150);
					if(star_eff > starsMode/(float) 4) star_eff = starsMode/(float) 4;
					if(star_eff < 0) star_eff = 0;
					starSprite.setAlpha( star_eff);
					starSprite.setVisible(true);
				}
				else{
					starSprite.setVisible(false);
				}
				
				/** Start Cloud Animation -------------------------------------------------------*/
				
				cloud2Sprite.setVisible(cloudMode);
				// cloudMode hides or shows clouds 2, 3 and 5 while they keep moving; cloud 1 is
				// not affected by it.
				cloud3Sprite.setVisible(cloudMode);
				cloud5Sprite.setVisible(cloudMode);
				
				// Each frame adds speedCloudN*speedCloudRate/2 pixels; example: speedCloudRate 2
				// moves cloud 1 by 0.92 pixels per frame, about 22 pixels per second at 24 frames
				// per second.
				cloud1X+=speedCloud1*speedCloudRate/2;
				// Cloud 1 wraps by its visible edges: the scaled image's left edge is x plus half
				// the width lost to scaling. When that edge passes the right side, x is set so the
				// scaled right edge sits at 0.
				if (cloud1Sprite.getX()+ (cloud1Sprite.getWidth()-cloud1Sprite.getWidthScaled())/2 > CAMERA_WIDTH){ //cloud go to screen outside
					cloud1X = -cloud1Sprite.getWidth()+(cloud1Sprite.getWidth()-cloud1Sprite.getWidthScaled())/2;
					}
				// Clouds 2, 3 and 5 wrap by their raw x and unscaled width instead.
				cloud2X+=speedCloud2*speedCloudRate/2; if (cloud2X > CAMERA_WIDTH) cloud2X = -cloud2Sprite.getWidth();
				cloud3X+=speedCloud3*speedCloudRate/2; if (cloud3X > CAMERA_WIDTH) cloud3X = -cloud3Sprite.getWidth();
				// between 3 and 5, empty spaces in CAMERA_WIDTH. So add 500 to CAMERA_WIDTH
				
				cloud5X+=speedCloud5*speedCloudRate/2; if (cloud5X > CAMERA_WIDTH+500) cloud5X = -cloud5Sprite.getWidth();

				// Only the sun's y changes; x stays at the centre computed when the scene was
				// built.
				sunSprite.setPosition(sunCenterX, (float) sunY);

				cloud1Sprite.setPosition((float) cloud1X, (float) cloud1InitY);
				cloud2Sprite.setPosition((float) cloud2X, (float) cloud2InitY);
				cloud3Sprite.setPosition((float) cloud3X, (float) cloud3InitY);
				cloud5Sprite.setPosition((float) cloud5X, (float) cloud5InitY);
				/** END Cloud Animation ---------------------------------------------------------*/
				
			}
            
            // diff is the sun's top height above the screen bottom. The glow reaches full alpha at
            // diff equal to height/7 and the day sky at six times that, 6/7 of the height;
            // example: height 720 gives full glow at about 103 pixels and full day sky at about
            // 617, with the sky at 0.5 when diff is about 309.
            public void fadeBackground() {
            	int diff = (int) (CAMERA_HEIGHT - sunY);
            	
            	float eff_rate = (float) 7/CAMERA_HEIGHT;
            	float neff_rate = eff_rate/6;
            	
            	float eff = diff * eff_rate;
            	if (eff > 1) eff = 1;
            	effectSprite.setAlpha(eff);
            	
            	float neff = diff * neff_rate;
            	if (neff > 1) neff = 1;
            	backgroundSprite.setAlpha(neff);
            }
			// Nothing to reset; all handler state lives in the service's fields.
			@Override
			public void reset() {
			}
		});
		
		createSceneCallback.onCreateSceneFinished(mScene);
	}

	/**
	 * The scene is complete after onCreateScene, so population only signals completion.
	 */
	@Override
	public void onPopulateScene(Scene scene,
			IGameInterface.OnPopulateSceneCallback populateSceneCallback) throws Exception {
		populateSceneCallback.onPopulateSceneFinished();
	}
	@Override
	public void onSurfaceChanged(final GLState pGLState, final int pWidth, final int pHeight) {
		super.onSurfaceChanged(pGLState, pWidth, pHeight);
		// Rescales the sprites for the new surface size; the camera keeps its startup size.
		setSpriteScale(pWidth, pHeight);
	}
	/**
	 * Runs on any preference change and re-reads every setting, not only the changed key. It reads
	 * literal key names while onCreateEngineOptions reads keys from string resources, so both must
	 * name the same preferences. scaleSet, groundScale and groundHeight are stored here but take
	 * effect only on the next setSpriteScale call.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		String myKey = "key_ground_type";
		int pref_value = Integer.parseInt(sharedPreferences.getString(myKey, "1"));
				
		// The ground texture is swapped in place; the sprite keeps the position and scale it
		// already has.
		switch(pref_value) {
		case 1 : dirtySprite.setTextureRegion(mDirty1TextureRegion); break;
		case 2 : dirtySprite.setTextureRegion(mDirty2TextureRegion); break;
		case 3 : dirtySprite.setTextureRegion(mDirty3TextureRegion); break;
		default : dirtySprite.setTextureRegion(mDirty1TextureRegion);
		}
		
		
		
		myKey = "key_sun_mode";
		sunDisplayMode = Integer.parseInt(sharedPreferences.getString(myKey, "1"));
		

		// cycleMode must be read before setInitialDisplay, which also resets the sun to the
		// current hour and the clouds to their start positions.
		myKey = "key_app_cycle";
		cycleMode = Integer.parseInt(sharedPreferences.getString(myKey, "3"));
		/** Check required values for Initial Display *****************************************/
		this.setInitialDisplay(); //Location Cloude Initializing, sunY, riseFlag, dayState, currentHour
		
		myKey = "key_scale_set";
		scaleSet = Integer.parseInt(sharedPreferences.getString(myKey, "1"));
		
		myKey = "key_star_mode";
		starsMode = Integer.parseInt(sharedPreferences.getString(myKey, "4"));
		
		myKey = "key_cloud_mode";
		cloudMode = sharedPreferences.getBoolean(myKey, true);
		
		myKey = "key_speed_cloud";
		speedCloudRate = Integer.parseInt(sharedPreferences.getString(myKey, "2"));
		
		myKey = "key_ground_hgt";
		groundHeight = Integer.parseInt(sharedPreferences.getString(myKey, "2"));
		
		myKey = "key_ground_scale";
		groundScale = Integer.parseInt(sharedPreferences.getString(myKey, "1"));

	}

	/**
	 * Scales the sun, clouds and ground for a surface of the given size and re-centres the ground.
	 * The base scale grows with the square root of the pixel area and is multiplied by scaleSet/2;
	 * example: 1080x1920 gives sqrt(2073600/3672000), about 0.75, and scaleSet 1 halves it to
	 * about 0.38.
	 */
	public void setSpriteScale(float _WIDTH, float _HEIGHT){
		/** CAREFULLY SPRITE SCALING !! ------------- */
		_scale_rate = (float) Math.sqrt((_WIDTH*_HEIGHT)/3672000f);
		_scale_rate *= (scaleSet/(float) 2) ;			// Sun & Cloud Scale Rate adjust by Menu

		float aspectRatio = _WIDTH / _HEIGHT;

		// When the surface is wider than 320:480 the wide star image is used and y is stretched by
		// the ratio of the surface aspect to the camera aspect; otherwise the tall image is used
		// and x is stretched. For the camera's own size originScale is 1.
		if(aspectRatio > ASPECT_RATIO){
			starSprite.setTextureRegion(mStarsTextureRegion); // now Horizental Stars.png on Screen
			
			float hh = _HEIGHT/CAMERA_HEIGHT;
			// Example: a 1080x1920 camera with a 1920x1080 surface gives hh 0.5625 and originScale
			// 1920/(1080*0.5625), about 3.16.
			float originScale = _WIDTH / (CAMERA_WIDTH*hh);
			_scale_x = _scale_rate;
			_scale_y = _scale_rate * originScale;

		}
		else{
			starSprite.setTextureRegion(mStarspTextureRegion); // now Vertical Stars.png on Screen
			
			float ww = _WIDTH/CAMERA_WIDTH;
			float originScale = _HEIGHT/(CAMERA_HEIGHT*ww);
			_scale_x = _scale_rate * originScale;
			_scale_y = _scale_rate;
		}
		sunSprite.setScale(_scale_x, _scale_y);
		cloud1Sprite.setScale(_scale_x, _scale_y);
		cloud2Sprite.setScale(_scale_x, _scale_y);
		cloud3Sprite.setScale(_scale_x, _scale_y);
		cloud5Sprite.setScale(_scale_x, _scale_y);

		/** Ground scale from the menu */
		float _ratio = groundScale;

		// The ground uses the menu's groundScale as its base instead of the area-based rate, with
		// the same aspect compensation.
		if(aspectRatio > ASPECT_RATIO){
			float hh = _HEIGHT/CAMERA_HEIGHT;
			float originScale = _WIDTH / (CAMERA_WIDTH*hh);
			_scale_x = _ratio;
			_scale_y = _ratio * originScale;
		}
		else{
			float ww = _WIDTH/CAMERA_WIDTH;
			float originScale = _HEIGHT/(CAMERA_HEIGHT*ww);
			_scale_x = _ratio * originScale;
			_scale_y = _ratio;
		}
		dirtySprite.setScale(_scale_x, _scale_y);
		
		/** ** ** CAREFULLY Adjust Position (x,y) Scaling Back ** ** ****/
		
		float offsetX = (dirtySprite.getWidthScaled() - CAMERA_WIDTH)/2;
		// Scaling is about the sprite's middle, so the visible left edge is x + (w - wScaled)/2;
		// this x makes that edge (CAMERA_WIDTH - wScaled)/2, centring the ground horizontally.
		float groundX =  -(dirtySprite.getWidth()-dirtySprite.getWidthScaled())/2 - offsetX;
		// Puts the visible top of the ground at the height minus groundHeight/4 of its scaled
		// height; example: groundHeight 2 shows the upper half of the ground above the bottom edge
		// and 4 shows all of it.
		float groundY =  CAMERA_HEIGHT - (dirtySprite.getHeight()- dirtySprite.getHeightScaled())/2 - ((dirtySprite.getHeightScaled()*groundHeight)/4);
		dirtySprite.setPosition(groundX, groundY);
	}

	/**
	 * Seconds since local midnight, 0 to 86399; example: 14:30:15 gives 52215.
	 */
	public int getCurrentTime() {
		/*Get Recent Time in seconds of the day*/
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY)*3600 + c.get(Calendar.MINUTE)*60 + c.get(Calendar.SECOND);
	}
}
