/*
 * Robolectric tests that drive Menu1Activity through its lifecycle and click its views. They check
 * which activities and intents start, what is saved in the "Config" preferences, which dialogs
 * appear, which sounds play, and the state of the shared database and bitmap. The played sounds
 * are read through a shadow of TWord's private SoundPool.
 */
package com.priritro.line.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class Menu1ActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	private ActivityController<Menu1Activity> controller;
	private Menu1Activity menu;

	@Before
	public void setUp() {
		// This is the same preferences file the activity reads and writes, so tests can seed
		// values before start and check them after.
		prefs = app.getSharedPreferences("Config", Context.MODE_PRIVATE);
		// Static fields outlive each test in the same JVM, so every test starts with no bitmap.
		globalC.bitmap = null;
	}

	private void start() {
		// setup runs create, start and resume, so the menu is fully shown when start returns.
		controller = Robolectric.buildActivity(Menu1Activity.class).setup();
		menu = controller.get();
	}

	/**
	 * Reads the private static field by reflection. The pool exists only after PlayMusicInit has
	 * run, so call this after start.
	 */
	private static ShadowSoundPool sounds() throws Exception {
		Field pool = TWord.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	/**
	 * Gives the resource id the drawable was inflated from, so icons can be compared by id.
	 */
	private static int shownRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs every main-looper task that is due by the given absolute uptime. For example, idling to
	 * created+1999 and then to created+2000 advances the clock by one millisecond.
	 */
	private static void idleUntil(long uptime) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
	}

	/**
	 * Each call removes and returns the next started intent, or null if there is none left.
	 */
	private Intent nextStarted() {
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void launcherStartShowsSplashPlaysFanfareThenMenuAndOpensDatabase() throws Exception {
		// First confirms that the manifest's launcher activity is the menu.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(Menu1Activity.class.getName(), launcher);
		// Taken before building, because the splash timings count from creation.
		long created = SystemClock.uptimeMillis();
		controller = Robolectric.buildActivity(Menu1Activity.class, main).setup();
		menu = controller.get();
		View splash = menu.findViewById(R.id.imgSplash), layout = menu.findViewById(R.id.layMainMenu);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.GONE, layout.getVisibility());
		assertTrue(app.getDatabasePath("sticker.db").exists());
		assertTrue(DataBaseHelper.dbn.isOpen());

		// The fanfare is still silent at 1999 ms and plays at 2000 ms. The splash stays up until
		// 5000 ms, when the menu layout replaces it.
		idleUntil(created + 1999);
		assertFalse(sounds().wasResourcePlayed(R.raw.mathwin));
		idleUntil(created + 2000);
		assertTrue(sounds().wasResourcePlayed(R.raw.mathwin));
		assertEquals(View.VISIBLE, splash.getVisibility());
		idleUntil(created + 5000);
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.VISIBLE, layout.getVisibility());
	}

	@Test
	public void startKeepsSavedMusicAndResetsBrushAndBackground() {
		// Music is kept on start, while the brush and background values are reset: brushcolor to
		// 0, DrawType to 1, BruchAutoFlag to 1 and BkResourceId to 0.
		prefs.edit().putInt("Music", 0).putInt("brushcolor", 3).putInt("DrawType", 2)
				.putInt("BruchAutoFlag", 0).putInt("BkResourceId", 9).commit();
		start();
		assertEquals(0, TWord.Music);
		assertEquals(R.drawable.music_off, shownRes((ImageView) menu.findViewById(R.id.btnMusicOnOff)));
		assertEquals(0, prefs.getInt("Music", -1));
		assertEquals(0, prefs.getInt("brushcolor", -1));
		assertEquals(1, prefs.getInt("DrawType", -1));
		assertEquals(1, prefs.getInt("BruchAutoFlag", -1));
		assertEquals(0, prefs.getInt("BkResourceId", -1));
		assertEquals(0, TWord.zimgBkResourceId);
	}

	@Test
	public void startKeepsAnExistingDatabaseCopy() {
		// Creates our own database file with a marker table. Its version is set to 1 to match
		// DB_VERSION, so opening it runs no create or upgrade step.
		app.getDatabasePath("sticker.db").getParentFile().mkdirs();
		SQLiteDatabase own = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sticker.db"), null);
		own.execSQL("CREATE TABLE kept (x INTEGER)");
		own.setVersion(1);
		own.close();
		start();
		// The marker table still being there shows the asset was not copied over the existing
		// file.
		assertEquals(1, DatabaseUtils.longForQuery(DataBaseHelper.dbn,
				"SELECT count(*) FROM sqlite_master WHERE name = ?", new String[] {"kept"}));
	}

	@Test
	public void drawingButtonsOpenTheirScreensWithTheirMode() throws Exception {
		start();
		// The flag is set to true before each click to see whether that button clears it. Canvas
		// and doodle clear it, while album keeps it.
		globalC.imgFlg = true;
		click(R.id.btnCanvasDraw);
		assertEquals(FingerDrawActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, prefs.getInt("globalC_Mode", -1));
		assertFalse(globalC.imgFlg);
		// Each button plays its own tone: tone0 here, then tone5 and tone7.
		assertTrue(sounds().wasResourcePlayed(R.raw.tone0));

		globalC.imgFlg = true;
		click(R.id.btnPhotoDoodle);
		assertEquals(AlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, prefs.getInt("globalC_Mode", -1));
		assertFalse(globalC.imgFlg);
		assertTrue(sounds().wasResourcePlayed(R.raw.tone5));

		globalC.imgFlg = true;
		click(R.id.btnPhotoAlbum);
		assertEquals(AlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Only the album button sets Mode to 1 and saves bgmode as 0.
		assertEquals(1, globalC.Mode);
		assertEquals(1, prefs.getInt("globalC_Mode", -1));
		assertEquals(0, prefs.getInt("globalC_bgmode", -1));
		assertTrue(globalC.imgFlg);
		assertTrue(sounds().wasResourcePlayed(R.raw.tone7));
	}

	@Test
	public void aboutOpensInfoAndDialogWhoseRateOpensThisAppsStorePage() {
		start();
		click(R.id.btnAbout);
		assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.btnClose).performClick();
		assertFalse(about.isShowing());
		// Close only dismisses the dialog and starts nothing else.
		assertNull(nextStarted());

		click(R.id.btnAbout);
		// Removes the InfoActivity intent, so the next one taken is the one Rate starts.
		nextStarted();
		about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.btnRate).performClick();
		// Rate opens this app's own store page and dismisses the dialog.
		assertEquals("market://details?id=com.priritro.line.sticker", nextStarted().getDataString());
		assertFalse(about.isShowing());
	}

	@Test
	public void moreGamesOpensAdvScreen() {
		start();
		click(R.id.btnMoreGames);
		assertEquals(AdvActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void musicSwitchFlipsSettingIconAndSoundAndResumeShowsSavedValue() throws Exception {
		start();
		ImageView icon = (ImageView) menu.findViewById(R.id.btnMusicOnOff);
		// Clears earlier sounds, so the checks below see only what the switch causes.
		sounds().clearPlayed();
		click(R.id.btnMusicOnOff);
		assertEquals(0, prefs.getInt("Music", -1));
		assertEquals(R.drawable.music_off, shownRes(icon));
		// With music off, a click plays neither the click sound nor the button's tone. Turning
		// music back on plays the click.
		click(R.id.btnCanvasDraw);
		assertFalse(sounds().wasResourcePlayed(R.raw.click));
		assertFalse(sounds().wasResourcePlayed(R.raw.tone0));

		click(R.id.btnMusicOnOff);
		assertEquals(1, prefs.getInt("Music", -1));
		assertEquals(R.drawable.music_on, shownRes(icon));
		assertTrue(sounds().wasResourcePlayed(R.raw.click));

		// Changes the saved value behind the activity, so the resume shows that the icon is read
		// again from preferences.
		prefs.edit().putInt("Music", 0).commit();
		controller.pause().resume();
		assertEquals(R.drawable.music_off, shownRes(icon));
	}

	private int bannerRes() {
		return shadowOf(menu.findViewById(R.id.imgbtnAdv).getBackground()).getCreatedFromResId();
	}

	private String tapBanner() {
		click(R.id.imgbtnAdv);
		return nextStarted().getDataString();
	}

	@Test
	public void bannerRotatesThroughEnglishSetAndOpensThePickedStorePage() {
		start();
		View banner = menu.findViewById(R.id.imgbtnAdv);
		// On the first start the banner is hidden, and each stop and start cycle moves the
		// rotation on. The next three starts show the three English banners in turn, each opening
		// its own store page. The start after that hides the banner again, with "adv" saved as 1.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		controller.stop().start();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(R.drawable.rainbowdoodlekidseng, bannerRes());
		assertEquals("market://details?id=com.priritro.kid.rainbow", tapBanner());
		controller.stop().start();
		assertEquals(R.drawable.kidspainteng, bannerRes());
		assertEquals("market://details?id=com.priritro.kid.paint", tapBanner());
		controller.stop().start();
		assertEquals(R.drawable.kidneonadveng, bannerRes());
		assertEquals("market://details?id=com.priritro.kid.doodle", tapBanner());
		controller.stop().start();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(1, prefs.getInt("adv", -1));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void bannerUsesTheOtherSetUnderTraditionalChinese() {
		// With "adv" already 1, the very first start shows a banner, taken from the non-English
		// drawables.
		prefs.edit().putInt("adv", 1).commit();
		start();
		assertEquals(R.drawable.rainbowdoodlekids, bannerRes());
	}

	@Test
	public void backAsksBeforeLeaving() {
		start();
		// Back returns true, consumed, and shows a confirm dialog instead of finishing. Cancel
		// keeps the activity running, and Yes finishes it.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.str_confirmexit), ((TextView) ask.findViewById(R.id.txtDialogTitle)).getText().toString());
		ask.findViewById(R.id.btnDailogCancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(menu.isFinishing());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btnDialogYes).performClick();
		assertTrue(menu.isFinishing());

		// Other keys return false and show no new dialog.
		assertFalse(menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(ask, ShadowDialog.getLatestDialog());
	}

	@Test
	public void destroyClosesDatabaseAndFreesBitmap() {
		start();
		// A real 1x1 bitmap is used, so recycling can be checked.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		globalC.bitmap = bitmap;
		// Tears down through onDestroy, which closes dbn, recycles the bitmap and clears
		// globalC.bitmap.
		controller.pause().stop().destroy();
		assertFalse(DataBaseHelper.dbn.isOpen());
		assertTrue(bitmap.isRecycled());
		assertNull(globalC.bitmap);
	}
}
