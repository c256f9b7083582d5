/*
 * The real LocalActivityManager can't start a tab's activity under Robolectric. This shadow builds
 * each tab's activity with Robolectric, embedded in the tab host's window as on a device, keeps it
 * by id, and moves the tab shown with the host's life cycle as the real manager does: it resumes
 * with the host, pauses the tab that is left, and destroys every tab with the host.
 */
package br.org.welmeno.mileumlugares.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = controllers.get(id);
		if (resumed && current != null && current != controller)
			current.pause();
		if (controller == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, intent);
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			controller.get().getWindow().setContainer(parent.getWindow());
			controller.create().start().postCreate(null);
			controllers.put(id, controller);
		}
		if (resumed && current != controller)
			controller.resume();
		current = controller;
		return controller.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null)
			current.resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && current != null)
			current.pause();
		resumed = false;
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> controller : controllers.values())
			controller.destroy();
		controllers.clear();
		current = null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return controllers.containsKey(id) ? controllers.get(id).get() : null;
	}

	/** The controller of the tab shown now, to drive its life cycle as the system would. */
	public ActivityController<? extends Activity> getCurrentController() {
		return current;
	}
}
