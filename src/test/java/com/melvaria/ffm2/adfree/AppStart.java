/*
 * Launches the app, waits until no progress dialog is showing, then prints the visible texts of
 * the opened screen's view tree and renders that tree into a 320 by 480 PNG. print walks the tree
 * depth first.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart): the launcher Activity against the
 * stand-in site, the screen it opens printed and saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppCase {
	@Test
	public void start() throws Exception {
		Activity screen = launch();
		// The screen's tasks show a ProgressDialog while they run, so the texts are printed only
		// once every such dialog has closed.
		waitFor("the screen's tasks", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof android.app.ProgressDialog && d.isShowing())
					return false;
			return true;
		});
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		View root = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 320 by 480 pixels, so it draws at the
		// bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + png.getAbsolutePath());
	}

	/**
	 * An invisible or gone view is skipped with its whole subtree. A TextView with empty text
	 * prints its hint instead, and one with neither prints nothing.
	 */
	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (text != null && text.length() > 0)
				System.out.println(v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
