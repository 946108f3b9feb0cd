/*
 * Drives the wallpaper engine under Robolectric without a device: show() creates the service and
 * gives its engine a proxy SurfaceHolder that draws into a shared bitmap, and run() advances the
 * main looper so that posted frames execute. Each surface() call resets the static bShown and
 * iFrames. This test and WallpaperServiceTest both read them, so show() must come before any read.
 */
package sva.gocwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The start: does the system's part for the wallpaper (Robolectric plays Android), runs a few
 * seconds of frames and saves what the surface shows to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {
	/** What the surface shows, and how many frames were posted to it. */
	static Bitmap bShown;
	static int iFrames;

	/** The host's part: a surface whose canvas draws on bShown. */
	static SurfaceHolder surface(int width, int height) {
		bShown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		iFrames = 0;
		// Any other SurfaceHolder method returns null and is ignored. Every lockCanvas call wraps
		// the same bitmap in a fresh Canvas, so a pixel keeps its earlier frame's value unless
		// that frame draws over it.
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return new Canvas(bShown);
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						iFrames++;
					}
					return null;
				});
	}

	/** Creates the service, takes its engine and shows it on a surface of the screen's size. */
	static WallpaperService.WallpaperEngine show() {
		WallpaperService.WallpaperEngine engine = (WallpaperService.WallpaperEngine) Robolectric
				.setupService(WallpaperService.class).onCreateEngine();
		// The size comes from pointColor's static bounds as they stand, and onSurfaceChanged then
		// receives the same values.
		int width = (int) pointColor.fmaxx;
		int height = (int) pointColor.fmaxy;
		SurfaceHolder holder = surface(width, height);
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, 0, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void run(long lMillis) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due
		// in that span, so delayed frame posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
	}

	@Test
	public void preview() throws Exception {
		show();
		run(3000);
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			bShown.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frames posted: " + iFrames + ", saved target/wallpaper.png");
	}
}
