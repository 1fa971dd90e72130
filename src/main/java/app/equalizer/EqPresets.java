/*
 * Holds a process-wide singleton of 20 equalizer presets. Each preset is stored as a 10-band gain
 * row, a 3-value tri-band row, a 10-factor scale row and a name, and all four tables share the
 * same index order. getTriBands gives the three group levels for a preset. scaleBands expands
 * three group gains back into ten band gains by multiplying each band's factor by its group's
 * gain. Out-of-range indexes fall back to preset 0, or to an empty string for names.
 */
package app.equalizer;

public class EqPresets {

    /**
     * Volatile, so the double-checked getInstance sees a fully built instance from any thread.
     */
    public static volatile EqPresets instance;

    public final Object lock = new Object();

    /**
     * Creates the singleton lazily; the second null check inside the class lock stops two racing
     * threads from each building one.
     */
    public static EqPresets getInstance() {
        if (instance == null) {
            synchronized (EqPresets.class) {
                if (instance == null) {
                    instance = new EqPresets();
                }
            }
        }
        return instance;
    }

    /**
     * Bounds every index check below; each of the four tables holds exactly this many rows.
     */
    public final short presetCount = 20;

    public int[] getTriBands(int index) {
        // A negative or too-large index returns preset 0's row; the array returned is the table's
        // own row, not a copy.
        if (index < 0 || index >= presetCount) index = 0;
        return triBandTable[index];
    }

    /**
     * Ten band gains per preset; row order matches presetNames, so presetGains2, at index 1, is
     * Jazz.
     */
    public int[] presetGains1 = {60,60,50,50,50,50,50,50,60,60};
    public int[] presetGains2 = {60,55,50,40,35,35,55,60,73,79};
    public int[] presetGains3 = {60,80,70,50,20,40,70,40,40,60};
    public int[] presetGains4 = {70,70,50,20,40,55,40,53,60,60};
    public int[] presetGains5 = {69,66,54,40,42,57,62,69,69,69};
    public int[] presetGains6 = {60,70,60,40,20,20,40,70,70,65};
    public int[] presetGains7 = {60,60,50,50,50,50,50,50,60,60};
    public int[] presetGains8 = {50,50,50,50,50,50,50,50,50,50};
    public int[] presetGains9 = {63,63,60,60,43,43,60,60,63,63};
    public int[] presetGains10 = {60,65,70,60,30,10,20,50,70,50};
    public int[] presetGains11 = {55,52,50,50,50,50,55,52,55,45};
    public int[] presetGains12 = {69,65,60,50,45,45,50,55,63,69};
    public int[] presetGains13 = {63,53,43,27,43,57,70,77,77,70};
    public int[] presetGains14 = {35,65,65,35,25,25,35,55,75,65};
    public int[] presetGains15 = {47,48,53,54,63,63,51,48,44,42};
    public int[] presetGains16 = {55,65,69,60,55,50,50,50,55,60};
    public int[] presetGains17 = {50,70,60,40,30,45,55,65,65,55};
    public int[] presetGains18 = {40,40,50,60,70,60,50,50,40,35};
    public int[] presetGains19 = {96,92,70,50,45,45,50,50,50,50};
    public int[] presetGains20 = {50,50,50,50,50,50,50,55,70,80};

    /**
     * Twenty rows in name order; each is a reference to the field above, so editing either one
     * changes both.
     */
    public int[][] presetGains = {
            presetGains1, presetGains2, presetGains3, presetGains4, presetGains5,
            presetGains6, presetGains7, presetGains8, presetGains9, presetGains10,
            presetGains11, presetGains12, presetGains13, presetGains14, presetGains15,
            presetGains16, presetGains17, presetGains18, presetGains19, presetGains20
    };

    /**
     * In triBands2 the values 60, 35 and 79 match bands 0, 4 and 9 of presetGains2.
     */
    public int[] triBands1 = {60, 50, 60};
    public int[] triBands2 = {60, 35, 79};
    public int[] triBands3 = {80, 40, 70};
    public int[] triBands4 = {70, 55, 60};
    public int[] triBands5 = {69, 57, 69};
    public int[] triBands6 = {70, 20, 70};
    public int[] triBands7 = {60, 50, 60};
    public int[] triBands8 = {50, 50, 50};
    public int[] triBands9 = {63, 43, 63};
    public int[] triBands10 = {70, 30, 70};
    public int[] triBands11 = {55, 50, 55};
    public int[] triBands12 = {69, 45, 69};
    public int[] triBands13 = {63, 57, 77};
    public int[] triBands14 = {65, 25, 75};
    public int[] triBands15 = {54, 63, 51};
    public int[] triBands16 = {69, 55, 60};
    public int[] triBands17 = {70, 45, 65};
    public int[] triBands18 = {60, 70, 50};
    public int[] triBands19 = {96, 45, 50};
    public int[] triBands20 = {50, 50, 80};

    public int[][] triBandTable = {
            triBands1, triBands2, triBands3, triBands4, triBands5,
            triBands6, triBands7, triBands8, triBands9, triBands10,
            triBands11, triBands12, triBands13, triBands14, triBands15,
            triBands16, triBands17, triBands18, triBands19, triBands20
    };

    /**
     * In scaleFactors2 each factor is that band's gain divided by its group's tri-band value, with
     * groups 0–3, 4–5 and 6–9; for example 55/60 ≈ 0.917 for band 1 and 73/79 ≈ 0.924 for band 8.
     */
    public float[] scaleFactors1 = { 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f };
    public float[] scaleFactors2 = { 1f,0.917f,0.833f,0.667f,1f,1f,0.696f,0.7595f,0.924f,1f };
    public float[] scaleFactors3 = { 0.75f,1f,0.875f,0.625f,0.5f,1f,1f,0.571f,0.571f,0.857f };
    public float[] scaleFactors4 = { 1f,1f,0.714f,0.286f,0.727f,1f,0.667f,0.883f,1f,1f };
    public float[] scaleFactors5 = { 1f,0.957f,0.783f,0.58f,0.737f,1f,0.899f,1f,1f,1f };
    public float[] scaleFactors6 = { 0.857f,1f,0.857f,0.571f,1f,1f,0.571f,1f,1f,0.929f };
    public float[] scaleFactors7 = { 1f,1f,0.833f,0.833f,1f,1f,0.833f,0.833f,1f,1f };
    public float[] scaleFactors8 = { 1f,1f,1f,1f,1f,1f,1f,1f,1f,1f };
    public float[] scaleFactors9 = { 1f,1f,0.952f,0.952f,1f,1f,0.952f,0.952f,1f,1f };
    public float[] scaleFactors10 = { 0.857f,0.929f,1f,0.857f,1f,0.333f,0.286f,0.714f,1f,0.714f };
    public float[] scaleFactors11 = { 1f,0.945f,0.909f,0.909f,1f,1f,1f,0.945f,1f,0.818f };
    public float[] scaleFactors12 = { 1f,0.942f,0.87f,0.725f,1f,1f,0.725f,0.797f,0.913f,1f };
    public float[] scaleFactors13 = { 1f,0.841f,0.683f,0.429f,0.7543f,1f,0.9091f,1f,1f,0.9091f };
    public float[] scaleFactors14 = { 0.538f,1f,1f,0.538f,1f,1f,0.467f,0.733f,1f,0.867f };
    public float[] scaleFactors15 = { 0.87f,0.889f,0.981f,1f,1f,1f,1f,0.941f,0.863f,0.824f };
    public float[] scaleFactors16 = { 0.797f,0.942f,1f,0.87f,1f,0.909f,0.833f,0.833f,0.917f,1f };
    public float[] scaleFactors17 = { 0.714f,1f,0.857f,0.571f,0.667f,1f,0.846f,1f,1f,0.846f };
    public float[] scaleFactors18 = { 0.667f,0.667f,0.833f,1f,1f,0.857f,1f,1f,0.8f,0.7f };
    public float[] scaleFactors19 = { 1f,0.958f,0.729f,0.521f,1f,1f,1f,1f,1f,1f };
    public float[] scaleFactors20 = { 1f,1f,1f,1f,1f,1f,0.625f,0.688f,0.875f,1f };

    public float[][] presetScales = { scaleFactors1, scaleFactors2, scaleFactors3, scaleFactors4, scaleFactors5, scaleFactors6, scaleFactors7, scaleFactors8, scaleFactors9, scaleFactors10, scaleFactors11, scaleFactors12, scaleFactors13, scaleFactors14, scaleFactors15, scaleFactors16, scaleFactors17, scaleFactors18, scaleFactors19, scaleFactors20 };

    public String[] presetNames = {"Normal","Jazz","Jazz2","Dance","Rock","Rock2","Normal2","Flat","Classic","Classic2","Fork","HipHop","Death Metal","Heavy Metal","Pop1","Pop2","Pop3","Pop4","Bass Boost","Treble Boost"};

    /**
     * Both branches pick a factor row and multiply each factor by one of the three gains,
     * truncating toward zero. Index 0 groups bands 0–1, 2–7 and 8–9; any other index, out-of-range
     * ones included, groups bands 0–3, 4–5 and 6–9.
     */
    public int[] scaleBands(int index, int gain1, int gain2, int gain3) {
        synchronized (lock) {
            float[] factors;
            int[] result = new int[10];
            if (index == 0) {
                factors = presetScales[(index >= 0 && index < presetCount) ? index : 0];
                result[0] = (int)(factors[0] * gain1);
                result[1] = (int)(factors[1] * gain1);
                result[2] = (int)(factors[2] * gain2);
                result[3] = (int)(factors[3] * gain2);
                result[4] = (int)(factors[4] * gain2);
                result[5] = (int)(factors[5] * gain2);
                result[6] = (int)(factors[6] * gain2);
                result[7] = (int)(factors[7] * gain2);
                result[8] = (int)(factors[8] * gain3);
                result[9] = (int)(factors[9] * gain3);
                return result;
            } else {
                // An out-of-range index uses row 0's factors, which are all 1, with this grouping,
                // so index -1 with gains 60, 50 and 70 gives four 60s, two 50s and four 70s.
                factors = presetScales[(index >= 0 && index < presetCount) ? index : 0];
                result[0] = (int)(factors[0] * gain1);
                result[1] = (int)(factors[1] * gain1);
                // For index 1 with gains 60, 35 and 79 this gives (int)(0.833 * 60) = (int) 49.98
                // = 49, one below presetGains2's 50, because the cast truncates.
                result[2] = (int)(factors[2] * gain1);
                result[3] = (int)(factors[3] * gain1);
                result[4] = (int)(factors[4] * gain2);
                result[5] = (int)(factors[5] * gain2);
                result[6] = (int)(factors[6] * gain3);
                result[7] = (int)(factors[7] * gain3);
                result[8] = (int)(factors[8] * gain3);
                result[9] = (int)(factors[9] * gain3);
                return result;
            }
        }
    }

    /**
     * Returns an empty string rather than throwing for any index outside 0–19.
     */
    public String getPresetName(int index) {
        return (index >= 0 && index < presetCount) ? presetNames[index] : "";
    }
}
