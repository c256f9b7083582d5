/*
 * Robolectric's own tab shadows fake TabHost and TabActivity, so that no tab's activity starts.
 * These shadows, named in robolectric.properties, replace them and leave the real classes at work.
 */
package br.org.welmeno.mileumlugares.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class RealTabShadows {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}
}
