/*
 * Starts the app in its host, as the launcher does: MainActivity under Robolectric with the real
 * tabs, the route and Twitter stand-ins of stubs/ on loopback and the settings pointing the app at
 * them. Prints what the screen shows: each view with its id and text, then the open dialog.
 * Run with: mvn -B -q test -Dtest=Start
 */
package br.org.welmeno.mileumlugares.host;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.welmeno.mileumlugares.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RouteService;
import standin.TwitterService;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		RouteService route = new RouteService();
		route.useAsProxy();
		TwitterService twitter = new TwitterService();
		twitter.pointTwitter4jHere();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView(), "");
		}
		route.stop();
		twitter.stop();
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID && view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
