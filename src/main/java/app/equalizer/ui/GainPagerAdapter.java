/*
 * Supplies the two pages of a ViewPager2: EffectsFragment at position 0 and EqualizerScreen at any
 * other position. Both fragments are built once in the constructor, each with its own argument
 * Bundle holding a "param1" string.
 */
package app.equalizer.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class GainPagerAdapter extends FragmentStateAdapter {
    public final EffectsFragment effectsFragment;
    public final EqualizerScreen gainFragment;

    public GainPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
        Bundle args = new Bundle();
        effectsFragment = new EffectsFragment();
        args.putString("param1", "FirstFragment instance 1");
        effectsFragment.setArguments(args);
        gainFragment = new EqualizerScreen();
        args = new Bundle();
        args.putString("param1", "SecondFragment instance 2");
        gainFragment.setArguments(args);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the instances built in the constructor, so repeated calls for a position give
        // the same object.
        return position == 0 ? effectsFragment : gainFragment;
    }
}
