package net.daum.android.cloud;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

/**
 * Android's own TabActivity, TabHost (with its TabSpec) and ActivityGroup, which start their content activities
 * through LocalActivityManager; Robolectric's stand-ins for them start none. Shadows that
 * implement nothing of their own let the framework's code run.
 */
public final class FrameworkTabs {
	private FrameworkTabs() {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
