/*
 * Runs a live wallpaper in which translucent coloured circles wander at random and leave trails on
 * an offscreen bitmap, which is copied to the wallpaper surface on each frame. The engine reads
 * the preferences (scheme, custom colours, radius and pause) and turns them into pointColor
 * objects. It pre-paints a dense start image, then a Handler loop draws and moves every point
 * while the wallpaper is visible. Screen bounds and the radius live in static pointColor fields
 * shared by all points, and a preference change rebuilds the list.
 */
package sva.gocwallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class WallpaperService extends android.service.wallpaper.WallpaperService {
	public WallpaperService() {

	}

	/**
	 * If the engine constructor throws, the error is logged and null is returned instead of an
	 * engine.
	 */
	@Override
	public Engine onCreateEngine() {
		WallpaperEngine engine = null;
		try {
			engine = new WallpaperEngine();
		} catch (Exception e) {
			Log.d("error", "onCreateEngine(): " + e.getLocalizedMessage());
		}
		return engine;
	}

	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private boolean visible;
		private SurfaceHolder holder;
		/**
		 * Delay in milliseconds passed to postDelayed between frames.
		 */
		private int iFrameDuration = 10;
		List<pointColor> alPoints = new ArrayList<pointColor>();
	
		
		//preferences variables
		String sScheme = getString(R.string.custom);
		String sRGBColors;
		String sRadius = "10";
		String sFrameDuration = "20";

		private Runnable drawWP = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private Handler handler = new Handler();
		/**
		 * Offscreen image that is never cleared, so every circle drawn on it stays and the points
		 * leave trails.
		 */
		Bitmap bTemp;
		Canvas cTemp;
		Paint paint;

		public WallpaperEngine() {
			// The display size must be in the static bounds before parsePrefs runs, because each
			// new pointColor picks its start position inside them.
			DisplayMetrics mDispM = getBaseContext().getResources().getDisplayMetrics();
			pointColor.fmaxx = mDispM.widthPixels;
			pointColor.fmaxy = mDispM.heightPixels;

			bTemp = Bitmap.createBitmap((int) pointColor.fmaxx,
					(int) pointColor.fmaxy, Bitmap.Config.ARGB_8888);
			cTemp = new Canvas(bTemp);
			paint = new Paint();
			paint.setColor(Color.RED);

			getPrefs();
			parsePrefs();

			// check - what if can't parse prefs at all!
			if (alPoints.size() == 0) {
				// An empty list means no colour could be used, so a two-line message is painted
				// instead. The loop grows the text size until the wider message reaches the screen
				// width. Because fTextSize is incremented after measuring, it ends one above the
				// size that fit, and the lines sit that far above and below the vertical centre.
				float fLengthText = 0;
				float fTextSize = 1;
				do {
					paint.setTextSize(fTextSize);
					fLengthText = paint.measureText(getString(R.string.cant_parse_rgb_1));
			
					if ((paint.measureText(getString(R.string.cant_parse_rgb_2)) > fLengthText)) {
						fLengthText = paint.measureText(getString(R.string.cant_parse_rgb_2));
					}
					fTextSize++;
				} while (fLengthText < pointColor.fmaxx);

				cTemp.drawText(
						getString(R.string.cant_parse_rgb_1),
						0,
						pointColor.fmaxy / 2 - fTextSize, paint);

				cTemp.drawText(
						getString(R.string.cant_parse_rgb_2),
						0,
						pointColor.fmaxy / 2 + fTextSize, paint);
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			holder = surfaceHolder;
		}

		/**
		 * Each point is drawn at its current place and then moved, so its next circle overlaps the
		 * last one.
		 */
		private void draw() {
			for (final pointColor p : alPoints) {
				p.drawPoint(cTemp);
				p.updatePosition();
			}
			// While hidden, nothing is posted and the loop stops until onVisibilityChanged posts
			// again; removing pending callbacks first keeps at most one frame queued.
			if (visible) {
				Canvas c = holder.lockCanvas();
				c.drawBitmap(bTemp, 0, 0, paint);
				holder.unlockCanvasAndPost(c);
				handler.removeCallbacks(drawWP);
				handler.postDelayed(drawWP, iFrameDuration);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawWP);
			} else {
				handler.removeCallbacks(drawWP);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawWP);
			PreferenceManager.getDefaultSharedPreferences(getBaseContext())
					.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// Only the movement bounds follow the new size; bTemp keeps the size taken in the
			// constructor.
			pointColor.fmaxx = width;
			pointColor.fmaxy = height;
		}

		private void getPrefs() {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

			// These defaults apply only to keys that have never been set.
			sScheme = prefs.getString("preference_main_scheme", getString(R.string.blue));
			sRGBColors = prefs.getString("preference_rgb_colors", "#40e0d0\n#20b2aa\n008080\n#00ffff");
			sRadius = prefs.getString("preference_radiuses", "20");
			sFrameDuration = prefs.getString("preference_pause", "50");

			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		private void parsePrefs() {
			// parse sFrameDuration -> int iFrameDuration
			try {
				// On a non-numeric value the previous setting is kept and the error only logged;
				// the radius below is handled the same way.
				iFrameDuration = Integer.parseInt(sFrameDuration);
			} catch (Exception e) {
				Log.d("error", "Frame Duration: " + e.getLocalizedMessage());
			}

			// parse sRadius -> fOneMove
			try {
				pointColor.fOneMove = Integer.parseInt(sRadius);
			} catch (Exception e) {
				Log.d("error", "Radius: " + e.getLocalizedMessage());
			}

			// parse all rgb colors

			// first check sScheme
			if (sScheme
					.equalsIgnoreCase(getString(R.string.custom)) == true) {
				// Custom colours come one per line, and a line missing its '#' gets one. Only
				// 7-character results are parsed, so "008080" becomes "#008080" and is used, while
				// "fff" becomes "#fff" and is skipped. Rejected values are logged and skipped.
				String saColors[] = sRGBColors
						.split("\n");
				if (saColors.length != 0) {
					for (int i = 0; i < saColors.length; i++) {
						String sColor = saColors[i];

						if (sColor.isEmpty() == false) {
							
							if (sColor
									.substring(0, 1)
									.contains("#") == false) {
								sColor = "#" + sColor;
							}

							if (sColor.length() == 7) {
								try {
									alPoints.add(new pointColor(
											Color.parseColor(sColor)));
								} catch (Exception e) {
									Log.d("error",
											"sColor (" + sColor + "): "
													+ e.getLocalizedMessage());
								}
							}
						}
					}
				}
			} else { // predefined schemes
				// blue color palette
				if (sScheme.equalsIgnoreCase(getString(R.string.blue)) == true) {
					alPoints.add(new pointColor(Color.parseColor("#40e0d0")));
					alPoints.add(new pointColor(Color.parseColor("#20b2aa")));
					alPoints.add(new pointColor(Color.parseColor("#008080")));
					alPoints.add(new pointColor(Color.parseColor("#00ffff")));
				} else if (sScheme
						.equalsIgnoreCase(getString(R.string.magenta)) == true) {
					alPoints.add(new pointColor(Color.parseColor("#8A2BE2")));
					alPoints.add(new pointColor(Color.parseColor("#8B008B")));
					alPoints.add(new pointColor(Color.parseColor("#9400D3")));
					alPoints.add(new pointColor(Color.parseColor("#FF1493")));
				} else if (sScheme
						.equalsIgnoreCase(getString(R.string.red_blue_green)) == true) {
					alPoints.add(new pointColor(Color.parseColor("#8B0000")));
					alPoints.add(new pointColor(Color.parseColor("#00008B")));
					alPoints.add(new pointColor(Color.parseColor("#006400")));
				} else if (sScheme.equalsIgnoreCase(getString(R.string.gray)) == true) {
					alPoints.add(new pointColor(Color.parseColor("#808080")));
					alPoints.add(new pointColor(Color.parseColor("#696969")));
					alPoints.add(new pointColor(Color.parseColor("#4E4E4E")));
					alPoints.add(new pointColor(Color.parseColor("#343434")));
				} else {
					// An unknown scheme name falls back to the red, blue and green palette.
					Log.d("error", "can't find scheme. loading defaults..");
					alPoints.add(new pointColor(Color.parseColor("#8B0000")));
					alPoints.add(new pointColor(Color.parseColor("#00008B")));
					alPoints.add(new pointColor(Color.parseColor("#006400")));
				}
			}

			// Warm-up: 3000 rounds of drawing each point at three times the radius and moving it
			// fill the background before the first frame.
			for (int i = 0; i < 3000; i++) {
				for (final pointColor p : alPoints) {
					p.initDrawPoint(cTemp);
					p.initUpdatePosition();
				}
			}
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// clear array
			alPoints.clear();
			// The earlier clear keeps the rebuilt colours from being added next to the old points.
			getPrefs();
			parsePrefs();
		}
	}
}
