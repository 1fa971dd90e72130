/*
 * Robolectric tests that build MainActivity under fixed screen qualifiers and check the banner
 * width and height from createAdSize, covering the width-scaled height and the 50 dp floor.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdSize;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BaseActivity.createAdSize: the adaptive banner size from the screen. */
@RunWith(RobolectricTestRunner.class)
public class AdSizeTest {
    private static AdSize adSize() {
        // The process state is reset before every activity build, so state left by one test cannot
        // change the size found in the next.
        AppHost.resetProcess();
        return Robolectric.buildActivity(MainActivity.class).create().get().createAdSize();
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp-440dpi")
    public void widthScalesTheBannerHeight() {
        // 1080 px at density 2.75 is 392 dp wide; 392 / 320 * 50 rounds to 61
        AdSize size = adSize();
        assertEquals(392, size.getWidth());
        assertEquals(61, size.getHeight());
    }

    @Test
    @Config(qualifiers = "w393dp-h300dp-440dpi")
    public void shortScreensKeepTheFiftyDpFloor() {
        // 15% of 300 dp is 45, below the 50 dp floor
        assertEquals(50, adSize().getHeight());
    }
}
