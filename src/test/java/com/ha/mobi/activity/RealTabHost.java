package com.ha.mobi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the framework's own TabHost (its TabSpec, and TabActivity's use of the layout's TabHost) back in
 * place of Robolectric's ShadowTabHost, which adds no tab views, so the main screen's tabs are made as on
 * a device; the tabs' activities, which Android starts through ActivityThread, start through Robolectric.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Kept empty so that TabSpec runs the framework's own code and adds its real tab views.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Reports the tab being shown. It asks the LocalActivityManager, which is handled by
     * TabActivities below.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
        @RealObject
        private TabActivity realTabActivity;

        @Implementation
        @Override
        protected Activity getCurrentActivity() {
            return realTabActivity.getLocalActivityManager().getCurrentActivity();
        }
    }

    /**
     * Keeps one child activity per tab id. The first start of an id builds it through Robolectric
     * and brings it to resumed; later starts of that id reuse it and only make it current, so
     * their intent is not used.
     */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, Activity> started = new HashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Activity child = started.get(id);
            if (child == null) {
                Class<? extends Activity> cls;
                try {
                    // A missing class is rethrown unchecked because the method declares no checked
                    // exception. An intent with no component fails here with a
                    // NullPointerException.
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
                child = controller.get();
                // The parent is set before create, so the child already sees the tab activity as
                // its parent in onCreate.
                shadowOf(child).setParent(ReflectionHelpers.getField(real, "mParent"));
                controller.create().start().postCreate(null).resume();
                started.put(id, child);
            }
            currentId = id;
            return child.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Before any start, currentId is null and HashMap.get(null) gives null, so there is no
            // current activity.
            return started.get(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }
    }
}
