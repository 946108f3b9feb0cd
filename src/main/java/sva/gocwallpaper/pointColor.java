/*
 * Models one wandering circle whose constructor picks a random start inside the shared bounds
 * fmaxx and fmaxy. The engine calls the draw and move methods alternately to paint a translucent
 * circle and then step it by up to fOneMove on each axis. The init variants use a larger circle
 * and a wider x margin for the warm-up.
 */
package sva.gocwallpaper;

import android.graphics.Canvas;
import android.graphics.Paint;

public class pointColor {
	//static variables for all class
	public static float fOneMove = 20.0f;

	public static float fmaxx = 0.0f;
	public static float fmaxy = 0.0f;

	private Paint paint = null;

	private float fCurrentX = 10.0f;
	private float fCurrentY = 10.0f;
	
	public pointColor(int iColor) {
		paint = new Paint();
		paint.setColor(iColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(150);

		fCurrentX = getRandom(0, fmaxx);
		fCurrentY = getRandom(0, fmaxy);
	}
	
	void drawPoint(Canvas cTemp) {
		cTemp.drawCircle(fCurrentX, fCurrentY, fOneMove, paint);
	}

	/**
	 * Within fOneMove of the right edge the point moves only left, within fOneMove of x=0 only
	 * right, and otherwise by a value in [-fOneMove, fOneMove). For example, with fOneMove 20 and
	 * fmaxx 1080, x=1070 moves left by 0 to 20. The y check uses 0 as its lower bound.
	 */
	void updatePosition() {
		// get random x
		if (fCurrentX >= fmaxx - fOneMove) {
			fCurrentX -= getRandom(0, fOneMove);
		} else if (fCurrentX <= fOneMove) {
			fCurrentX += getRandom(0, fOneMove);
		} else {
			fCurrentX += getRandom(0, fOneMove * 2) - fOneMove;
		}

		// get random y
		if (fCurrentY >= fmaxy - fOneMove) {
			fCurrentY -= getRandom(0, fOneMove);
		} else if (fCurrentY <= 0) {
			fCurrentY += getRandom(0, fOneMove);
		} else {
			fCurrentY += getRandom(0, fOneMove * 2) - fOneMove;
		}
	}

	void initDrawPoint(Canvas cTemp) {
		cTemp.drawCircle(fCurrentX, fCurrentY, fOneMove * 3, paint);
	}

	void initUpdatePosition() {
		// get random x
		if (fCurrentX >= fmaxx - fOneMove * 3) {
			fCurrentX -= getRandom(0, fOneMove);
		} else if (fCurrentX <= fOneMove * 3) {
			fCurrentX += getRandom(0, fOneMove);
		} else {
			fCurrentX += getRandom(0, fOneMove * 2) - fOneMove;
		}

		// get random y
		if (fCurrentY >= fmaxy - fOneMove) {
			fCurrentY -= getRandom(0, fOneMove);
		} else if (fCurrentY <= 0) {
			fCurrentY += getRandom(0, fOneMove);
		} else {
			fCurrentY += getRandom(0, fOneMove * 2) - fOneMove;
		}
	}
	
	/**
	 * Uniform in [min, max), since Math.random returns a value in [0, 1).
	 */
	public float getRandom(float min, float max){
		return (max - min) * (float) Math.random() + min;
	}
	
}
