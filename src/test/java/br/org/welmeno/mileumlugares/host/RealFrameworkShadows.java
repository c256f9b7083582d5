/*
 * Robolectric's own shadows fake TabHost, TabActivity and its ActivityGroup, so that no tab's
 * activity starts, and Filter, which filters at once instead of on its worker thread. These
 * shadows, named in robolectric.properties, replace them and leave the real classes at work.
 */
package br.org.welmeno.mileumlugares.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.Filter;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class RealFrameworkShadows {

	@Implements(Filter.class)
	public static class FilterShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}
}
