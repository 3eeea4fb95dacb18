/*
 * Replaces Android's LocalActivityManager for Robolectric tests: startActivity builds each
 * embedded activity with an ActivityController and files it by id, with its lifecycle step in
 * states. moveTo walks one child forward or back through create, start, resume, pause, stop and
 * destroy, one step at a time. The parent's dispatch calls drive the children. dispatchResume and
 * dispatchPause set parentResumed, so a child switched to later is resumed only while the parent
 * is. dispatchStop stops every child, and dispatchDestroy destroys them all.
 */
package net.daum.android.cloud;

import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Android's LocalActivityManager, which runs the embedded activities of a TabActivity or an
 * ActivityGroup: each child is created with its parent, follows the parent's lifecycle while it
 * is the current one, and is paused when another takes its place. Android launches them through
 * ActivityThread, which Robolectric can't; here they run through Robolectric's controllers.
 */
@Implements(LocalActivityManager.class)
public class EmbeddedActivities {
	/**
	 * The steps are ordered so moveTo can compare them with < and >=; a state of 0 means built but
	 * not yet created.
	 */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3, DESTROYED = 5;

	@RealObject
	private LocalActivityManager real;
	/**
	 * Insertion-ordered, so dispatchStop and removeAllActivities visit children in the order they
	 * were started.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();
	private String currentId;
	private boolean parentResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> old = children.get(id);
		if (old != null) {
			// A child under the same id is reused only if its intent matches by filterEquals and
			// FLAG_ACTIVITY_CLEAR_TOP is clear; otherwise it is destroyed and built again.
			boolean reuse = old.get().getIntent().filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
			if (reuse) {
				switchTo(id);
				return old.get().getWindow();
			}
			destroyActivity(id, true);
		}
		// The manager's parent activity is read by reflection and given to each child, both
		// through its shadow and its own field.
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		ActivityController<? extends Activity> c;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			c = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(c.get()).setParent(parent);
		ReflectionHelpers.setField(c.get(), "mEmbeddedID", id);
		children.put(id, c);
		states.put(id, 0);
		moveTo(id, CREATED);
		ReflectionHelpers.setField(c.get(), "mParent", parent);
		switchTo(id);
		return c.get().getWindow();
	}

	/**
	 * The child being left drops back to STARTED (paused), and the new one goes only as far as the
	 * parent allows: RESUMED while parentResumed, STARTED otherwise.
	 */
	private void switchTo(String id) {
		if (currentId != null && !currentId.equals(id) && children.containsKey(currentId)) {
			moveTo(currentId, STARTED);
		}
		currentId = id;
		moveTo(id, parentResumed ? RESUMED : STARTED);
	}

	/**
	 * Each if takes one step and updates state, so a single call can chain several steps. From 0
	 * to RESUMED it runs create, then start and postCreate, then resume and postResume. From
	 * RESUMED to DESTROYED it runs pause, which leaves STARTED, then stop, then destroy.
	 */
	private void moveTo(String id, int target) {
		ActivityController<? extends Activity> c = children.get(id);
		int state = states.get(id);
		if (state == 0 && target >= CREATED) {
			c.create();
			state = CREATED;
		}
		if (state == CREATED && target >= STARTED && target < DESTROYED) {
			c.start().postCreate(null);
			state = STARTED;
		}
		if (state == STARTED && target == RESUMED) {
			c.resume().postResume();
			state = RESUMED;
		}
		if (state == RESUMED && target < RESUMED) {
			c.pause();
			state = STARTED;
		}
		// Stopping happens only when CREATED is the target; DESTROYED does its own stop below.
		if (target == CREATED && state == STARTED) {
			c.stop();
			state = CREATED;
		}
		if (target == DESTROYED) {
			if (state == STARTED) {
				c.stop();
			}
			c.destroy();
			state = DESTROYED;
		}
		states.put(id, state);
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> c = children.get(id);
		// An unknown id returns null and leaves currentId alone.
		if (c == null) {
			return null;
		}
		moveTo(id, DESTROYED);
		children.remove(id);
		states.remove(id);
		if (id.equals(currentId)) {
			currentId = null;
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = children.get(id);
		return c == null ? null : c.get();
	}

	/**
	 * Nothing is restored here and saveInstanceState returns null, so children keep no saved state
	 * across a parent restart.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		parentResumed = true;
		if (currentId != null) {
			moveTo(currentId, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		parentResumed = false;
		if (currentId != null) {
			moveTo(currentId, STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (String id : children.keySet()) {
			moveTo(id, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		removeAllActivities();
	}

	@Implementation
	protected void removeAllActivities() {
		// Keys are copied first because destroyActivity removes entries from children while the
		// loop runs.
		for (String id : children.keySet().toArray(new String[0])) {
			destroyActivity(id, true);
		}
	}
}
