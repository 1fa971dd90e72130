package app.equalizer;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class DefaultListener implements TabLayoutMediator.TabConfigurationStrategy {
    /**
     * The class has no state, so this one shared instance serves every caller.
     */
    public static final DefaultListener INSTANCE = new DefaultListener();

    /** The tabs are page dots, so nothing is configured. */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
