/*
 * Checks the engine through WallpaperPreview's fake host. colors() reads the active scheme by
 * drawing each point onto a Recorder, set() writes the default shared preferences the engine
 * follows, and pixels() scans a bitmap. The tests share static state in pointColor and
 * WallpaperPreview, so nearly all of them begin with show() or set the bounds themselves.
 */
package sva.gocwallpaper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sva.gocwallpaper.WallpaperPreview.run;
import static sva.gocwallpaper.WallpaperPreview.show;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest {
	/** Keeps the centre and the colour (without alpha) of the circles drawn on it. */
	static class Recorder extends Canvas {
		/**
		 * Only the last circle's centre is kept, so the movement test draws a single point before
		 * each read.
		 */
		float fX, fY;
		List<Integer> alColors = new ArrayList<Integer>();

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			fX = cx;
			fY = cy;
			alColors.add(paint.getColor() & 0xffffff);
		}
	}

	/**
	 * Draws each entry of alPoints once, which gives the colour list in alPoints order.
	 */
	static List<Integer> colors(WallpaperService.WallpaperEngine engine) {
		Recorder r = new Recorder();
		for (pointColor p : engine.alPoints) {
			p.drawPoint(r);
		}
		return r.alColors;
	}

	static void set(String key, String value) {
		// commit() writes synchronously, so the value is stored before the next line runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	static IntStream pixels(Bitmap b) {
		// Pixels are filled row by row with a stride equal to the width, one ARGB int each.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return IntStream.of(pixels);
	}

	@Test
	public void blueByDefaultPostsFramesOnlyWhileVisible() {
		WallpaperService.WallpaperEngine engine = show();
		assertEquals(asList(0x40e0d0, 0x20b2aa, 0x008080, 0x00ffff), colors(engine));
		run(1000);
		// The count is exact, so changing the frame pause or the time of the first post changes
		// it.
		assertEquals(21, WallpaperPreview.iFrames);
		// the Blue scheme's colours, alone or blended, have less red than green
		assertTrue(pixels(WallpaperPreview.bShown).allMatch(p -> Color.red(p) < Color.green(p) || p == 0));
		// Pixel value 0 means never drawn, because the bitmap starts transparent, and more than
		// half of a 320 by 470 area must be covered.
		assertTrue(pixels(WallpaperPreview.bShown).filter(p -> p != 0).count() > 320 * 470 / 2);

		// Once the engine is hidden, the count must stay the same across another second.
		engine.onVisibilityChanged(false);
		run(1000);
		assertEquals(21, WallpaperPreview.iFrames);
		engine.onVisibilityChanged(true);
		// The engine is visible again but destroyed, so frames must still stop.
		engine.onDestroy();
		run(1000);
		assertEquals(21, WallpaperPreview.iFrames);
		// a destroyed engine no longer follows the preferences
		set("preference_main_scheme", "Gray");
		assertEquals(asList(0x40e0d0, 0x20b2aa, 0x008080, 0x00ffff), colors(engine));
	}

	@Test
	public void schemesGiveTheirColours() {
		WallpaperService.WallpaperEngine engine = show();
		set("preference_main_scheme", "Magenta");
		assertEquals(asList(0x8A2BE2, 0x8B008B, 0x9400D3, 0xFF1493), colors(engine));
		set("preference_main_scheme", "red blue green");
		// The lower-case value must still select the three-colour scheme.
		assertEquals(asList(0x8B0000, 0x00008B, 0x006400), colors(engine));
		set("preference_main_scheme", "Gray");
		assertEquals(asList(0x808080, 0x696969, 0x4E4E4E, 0x343434), colors(engine));
		set("preference_main_scheme", "Purple");
		// An unknown value falls back to the red, blue and green colours.
		assertEquals(asList(0x8B0000, 0x00008B, 0x006400), colors(engine));
	}

	@Test
	public void customTakesRgbLinesOrDrawsTheMessage() {
		set("preference_main_scheme", "Custom");
		WallpaperService.WallpaperEngine engine = show();
		// Custom with no colour text yet gives the Blue colours.
		assertEquals(asList(0x40e0d0, 0x20b2aa, 0x008080, 0x00ffff), colors(engine));
		set("preference_rgb_colors", "#123456\n00ff00\n\n#12345\nblue\n#zzzzzz");
		// Only lines of six hex digits, with or without '#', survive; the empty, five-digit, named
		// and non-hex lines are all dropped.
		assertEquals(asList(0x123456, 0x00ff00), colors(engine));

		set("preference_rgb_colors", "blue");
		// When no line is usable, the new engine has no points and paints its message into bTemp
		// instead.
		engine = show();
		assertTrue(engine.alPoints.isEmpty());
		// More than 100 pure red pixels are taken as proof that the text was drawn.
		assertTrue(pixels(engine.bTemp).filter(p -> p == Color.RED).count() > 100);
	}

	@Test
	public void radiusAndPauseKeepTheirValueWhenNotANumber() {
		show();
		set("preference_radiuses", "7");
		set("preference_pause", "100");
		set("preference_radiuses", "big");
		set("preference_pause", "slow");
		// The non-numeric values leave the last good ones in place, so a pause of 100 gives about
		// 10 frames in 1000 ms.
		int iFrames = WallpaperPreview.iFrames;
		run(1000);
		// The delta of 1 allows for one frame more or less at either end of the second.
		assertEquals(10, WallpaperPreview.iFrames - iFrames, 1);
		// The radius preference sets fOneMove, the largest step a point takes on each axis per
		// update.
		assertEquals(7f, pointColor.fOneMove, 0);
	}

	@Test
	public void pointStepsWithinRadiusAndMovesInwardAtEdges() {
		// Bounds and step are static fields, set directly here without an engine.
		pointColor.fmaxx = 1000;
		pointColor.fmaxy = 1000;
		pointColor.fOneMove = 10;
		pointColor p = new pointColor(Color.RED);
		Recorder r = new Recorder();
		p.drawPoint(r);
		float fLeft = 0, fRight = 0;
		// Over 100 updates, each move must stay within 10 on both axes and must go both left and
		// right at least once.
		for (int i = 0; i < 100; i++) {
			float fX = r.fX, fY = r.fY;
			p.updatePosition();
			p.drawPoint(r);
			assertTrue(Math.abs(r.fX - fX) <= 10 && Math.abs(r.fY - fY) <= 10);
			fLeft = Math.min(fLeft, r.fX - fX);
			fRight = Math.max(fRight, r.fX - fX);
		}
		assertTrue(fLeft < 0 && fRight > 0);

		// past the right and bottom bounds
		pointColor.fmaxx = 0;
		pointColor.fmaxy = 0;
		// With both bounds at zero, the next update must reduce both coordinates.
		float fX = r.fX, fY = r.fY;
		p.updatePosition();
		p.drawPoint(r);
		assertTrue(r.fX < fX && r.fY < fY);
	}

	@Test
	public void surfaceChangeMovesTheBounds() {
		// A null holder is enough, since only the width and height are checked, and they land in
		// pointColor's static bounds.
		show().onSurfaceChanged(null, 0, 200, 100);
		assertEquals(200f, pointColor.fmaxx, 0);
		assertEquals(100f, pointColor.fmaxy, 0);
	}

	@Test
	public void settingsScreenChangesTheRunningEngine() {
		WallpaperService.WallpaperEngine engine = show();
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		// The screen holds four preferences, and the scheme list offers five entries.
		assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
		ListPreference scheme = (ListPreference) settings.findPreference("preference_main_scheme");
		assertEquals("[Blue, Magenta, Red blue green, Gray, Custom]", Arrays.toString(scheme.getEntries()));

		// setValue persists the choice just as a tap on the screen would, so the running engine
		// picks it up.
		scheme.setValue("Gray");
		assertEquals(asList(0x808080, 0x696969, 0x4E4E4E, 0x343434), colors(engine));
		// The custom text is saved through the EditTextPreference after Custom is chosen, and the
		// colours follow both writes.
		scheme.setValue("Custom");
		((EditTextPreference) settings.findPreference("preference_rgb_colors")).setText("#123456\n#654321");
		assertEquals(asList(0x123456, 0x654321), colors(engine));
	}
}
