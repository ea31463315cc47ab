package com.garrebex.voip.android.smartpbx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app as a tap on its icon does, or with a VIEW
 * intent for -Duri=..., follows it to the screen it settles on, prints that screen's visible
 * texts and writes a PNG of it to target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		String uri = System.getProperty("uri", "");
		Intent intent = uri.isEmpty() ? host.launcherIntent()
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(host.app.getPackageName());
		Activity screen = host.launch(intent);
		// On a first start the launcher asks the user to agree (privacy policy, permissions):
		// agree as a new user would.
		String launcher = host.launcherIntent().getComponent().getClassName();
		for (Dialog dialog = ShadowDialog.getLatestDialog(); screen != null && launcher.equals(screen.getClass().getName())
				&& dialog != null && dialog.isShowing(); dialog = ShadowDialog.getLatestDialog()) {
			System.out.println("== Dialog on " + screen.getClass().getName());
			printTexts(dialog.getWindow().getDecorView());
			dialog.findViewById(android.R.id.button1).performClick();
			host.settle(20000);
			screen = host.top();
		}
		System.out.println("== Screen: " + (screen == null ? "none" : screen.getClass().getName()));
		if (screen == null) {
			return;
		}
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog on the screen");
			printTexts(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/start-screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== PNG: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
