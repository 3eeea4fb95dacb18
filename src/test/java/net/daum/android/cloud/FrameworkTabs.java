package net.daum.android.cloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

/**
 * Android's own TabActivity, TabHost (with its TabSpec) and ActivityGroup, which start their content activities
 * through LocalActivityManager; Robolectric's stand-ins for them start none. Shadows that
 * implement nothing of their own let the framework's code run. An embedded activity that
 * finishes asks its parent to finish it (Activity.finishFromChild), as on Android.
 */
public final class FrameworkTabs {
	private FrameworkTabs() {
	}

	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		@RealObject
		private Activity self;

		@Implementation
		@Override
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(self);
			} else {
				super.finish();
			}
		}
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Child {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
