/*
 * Draws an LCD-style audio display on a SurfaceView from its own render thread: a log-frequency
 * spectrum line, an oscilloscope trace or eleven spectrum bars, and, in the full layout,
 * bass/middle/treble segment bars with percentages, a volume bar, menu texts and a smoothed EQ
 * curve. Capture code passes byte frames to pushCaptureData, which fills the back half of a
 * SampleBuffer double buffer and wakes the render loop. The loop swaps to the newest frame,
 * redraws, pads the frame to at least 50 ms and then blocks until another frame arrives or the
 * surface is destroyed. Geometry and paints live in one RenderState built in surfaceCreated and
 * recomputed by computeLayout on creation, on size changes and on layout-mode switches.
 * computeLayout and the draw methods are synchronized on the view, and display settings such as
 * graphMode, layoutMode, the band and volume levels and presetTitle are static fields read every
 * frame.
 */
package io.github.zennozo.btbooster.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import common.draw.text.metrics.DrawUtils;
import common.graphics.paint.util.PaintSupport;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import java.util.HashMap;
import java.util.function.BiConsumer;

/**
 *  An LCD styled EQ visualiser.
 */
public class LcdSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    // Renderer
    public static final class RenderState
    {
        /**
         * One RenderState is built per surface in surfaceCreated; computeLayout fills its geometry
         * and the draw methods keep per-frame data in it while holding the view's lock. linePoints
         * is rebuilt every frame as x0, y0, x1, y1 groups for Canvas.drawLines.
         */
        public float[] linePoints;
        /**
         * Screen coordinates of the spectrum line, one entry per FFT bin from bin 1 on; both
         * arrays are allocated once, sized from the data length of the first frame drawn.
         */
        public float[] pointsX;
        public float[] pointsY;
        public Paint tracePaint;
        public Paint labelPaint;
        /**
         * sqrt(width × height) / 570 from getFontRatio; labelPaint's size is 28 times this, so a
         * 1140 × 285 view gives ratio 1 and 28 px text.
         */
        public double fontRatio;

        /**
         * x of each vertical grid line, one per gridFrequencies entry from minFrequency to
         * maxFrequency inclusive; frequencyLabels maps the text of each exact power of ten in that
         * range to its x.
         */
        public float[] frequencyGridX;
        public float[] decibelGridY;
        public HashMap<String, Float> frequencyLabels;
        public Paint gridPaint;
        public Paint framePaint;

        /**
         * Floor and ceiling of log10 of the frequency limits; with 30 and 30000 they are 1 and 5,
         * decadeSpan is 3 and pixelsPerDecade is graphWidth / 3.
         */
        public int minDecade;
        public int maxDecade;
        public float decadeSpan, pixelsPerDecade;

        /**
         * The graph* fields are the plotting area in view pixels, taken from margins that are
         * fractions of the view width and height chosen by layoutMode.
         */
        public float marginTop, marginBottom;
        public float marginLeft, marginRight;
        public float graphWidth, graphHeight, graphTop, graphBottom, graphRight, graphLeft;

        public Paint axisLabelPaint;
        /**
         * Size of "100" at the axis text size, used to centre each frequency label under its grid
         * line and to put its baseline one text height below graphBottom.
         */
        public int axisLabelWidth, axisLabelHeight;
        public Paint bandLabelPaint;
        public Paint menuPaint;

        /**
         * The band area holding the three level rows starts at half the view height, ends 8% above
         * the bottom and is inset 5% of the width on each side.
         */
        public float bandMarginTop, bandMarginBottom, bandMarginLeft, bandMarginRight;
        public float bandTop, bandBottom, bandLeft, bandRight, bandWidth, bandHeight;

        /**
         * One ten-segment meter per band row, laid out by computeLayout and fed the band level
         * divided by 10.
         */
        public SegmentBar bassBar;
        public SegmentBar trebleBar;
        public SegmentBar middleBar;

        /**
         * Right-aligned percentage texts at the right edge of the band area, one per row.
         */
        public PercentLabel bassPercent;
        public PercentLabel middlePercent;
        public PercentLabel treblePercent;

        /**
         * Text anchors whose x and y are all set by computeLayout; the draw methods pick the
         * paint.
         */
        public TextLabel titleLabel;
        public TextLabel volumeLabel;
        public TextLabel modeLabel;
        public TextLabel sessionLabel;
        public TextLabel lowerLabel;
        public TextLabel sessionValueLabel;

        /**
         * View bounds inset by surfaceInset on every side, filled with surfaceColor and rounded by
         * cornerRadius at the start of each frame.
         */
        public RectF surfaceRect;

        public Paint surfacePaint;
        public Paint blackPaint;
        public Paint scopeFramePaint;

        public int cornerRadius = 10;
        public int surfaceInset = 2;

        /**
         * Dashed 9 px on, 9 px off, used for the centre cross of the oscilloscope.
         */
        public Paint scopeDashPaint;
        public RectF scopeRect;
        public VolumeBar volumeBar;
        /**
         * Last five bar inputs per bar, newest at index 0; shifted once per bar per frame by
         * drawSpectrumBars.
         */
        public float[][] barHistory;
        /**
         * Height each bar will be drawn at on the next frame: the mean of the two newest history
         * entries.
         */
        public float[] barLevels;
        /**
         * peakLevels are the falling peak caps, currentLevels the heights drawn this frame and
         * holdLevels the highest heights reached; all three are indexed by bar and sized 11.
         */
        public float[] peakLevels;
        /**
         * FFT bin boundaries: bar j averages bins bandEdges[j] up to bandEdges[j + 1] - 1, so
         * twelve edges give eleven bars and bin 0 is never used.
         */
        public int[] bandEdges;
        public float[] currentLevels;
        public float[] holdLevels;
        public RectF spectrumRect;
        public Paint spectrumGridPaint;
        public Paint barPaint;
        public Paint peakPaint;

        public Paint glowPaint;
        public Paint holdPaint;
        /**
         * Magnitude hypot(re, im) of each bin of the last FFT frame in bar mode, with one spare
         * slot at the end; magnitudeLevels holds 10 × log10 of each, truncated to int.
         */
        public float[] magnitudes;
        public int[] magnitudeLevels;
        public Paint eqBoxPaint;
        public Paint eqCurvePaint;
        public float[] slopesOut;

        public float[] slopesIn;
        /**
         * Ten EQ band values copied each frame from EqService.bandLevels and read as percentages
         * of the EQ box height; eqBandIndices holds 0 to 9.
         */
        public float[] eqBandIndices;
        public float[] eqBandValues;

        /**
         * EQ box bounds and the curve built through one point per band; the point arrays are
         * rebuilt on every frame that has band levels.
         */
        public RectF eqRect;
        public PointF[] eqPoints;
        public PointF[] controlPointsIn;
        public PointF[] controlPointsOut;
        public Path eqPath;

        public float eqLeft;
        public float eqTop;
        public float eqRight;
        public float eqBottom;

        /**
         * Rounded box behind the session value text, drawn in activeColor with the text in
         * inactiveColor.
         */
        public RectF sessionValueRect;
        public Paint sessionValuePaint;
        public Paint sessionValueBackground;
    }

    //

    public static final class AudioFrame
    {
        /**
         * Raw capture bytes: for FFT data the draw code reads them as (re, im) pairs of signed
         * bytes, for waveform data as one byte per sample.
         */
        public byte[] data;

        /**
         * Set to 1 by pushCaptureData; a fresh frame has 0, which makes isValid reject it.
         */
        public int ready;

        /**
         * Divided by 1000 with integer division before bin frequencies are worked out.
         */
        public int samplingRate;

        // 0 = FFT data, 1 = waveform data
        public int dataType;

        /**
         * Needs data, a non-zero ready flag and a non-zero sampling rate, so a freshly made
         * AudioFrame fails; the frame itself must not be null, which is why callers test that
         * first.
         */
        public static boolean isValid(AudioFrame frame) {
            return frame.data != null && frame.ready != 0 && frame.samplingRate != 0;
        }
    }

    // Double buffer between the capture callback and the render thread
    public static final class SampleBuffer
    {
        /**
         * The render thread reads frames[index] and pushCaptureData writes only frames[1 - index],
         * so they never work on the same frame while index stays put.
         */
        public AudioFrame[] frames = new AudioFrame[2];
        /**
         * Changed only in acquire, under the buffer's lock.
         */
        public int index;
        /**
         * Set by pushCaptureData and requestRedraw, cleared by acquire when it swaps.
         */
        public boolean hasNewFrame;
        /**
         * Set by surfaceDestroyed and cleared by surfaceCreated; while set, awaitFrame returns
         * null and the render loop ends.
         */
        public boolean released;

        public SampleBuffer() {
            frames[0] = new AudioFrame();
            frames[1] = new AudioFrame();
        }

        /**
         * Swaps to the back frame only when one is pending and otherwise hands back the same front
         * frame. If two frames were pushed between swaps, the second overwrote the first in the
         * back slot, so the reader always gets the newest.
         */
        public synchronized AudioFrame acquire() {
            if (hasNewFrame) {
                index = (index + 1) % 2;
                hasNewFrame = false;
            }
            return frames[index];
        }

        /**
         * Wakes a waiting awaitFrame without pushing data; the acquire that follows still swaps
         * index.
         */
        public synchronized void requestRedraw() {
            hasNewFrame = true;
            notify();
        }

        /**
         * Blocks until a frame is pending or the buffer is released. A non-negative timeout only
         * bounds each single wait: the loop re-checks and waits again, so a timeout never returns
         * on its own, and -1 waits with no limit.
         */
        public AudioFrame awaitFrame(int timeoutMs) throws InterruptedException {
            synchronized (this) {
                try {
                    while (!hasNewFrame && !released) {
                        if (timeoutMs >= 0) {
                            wait(timeoutMs);
                        }
                        else {
                            wait();
                        }
                    }
                }
                catch (InterruptedException e) {
                    // An interrupt leaves the wait loop; the checks below then return null on
                    // release, the new frame if one arrived, or else throw a fresh
                    // InterruptedException.
                    e.printStackTrace();
                }

                // Release is checked before hasNewFrame, so a frame still pending at shutdown is
                // dropped and the render loop ends.
                if (released) {
                    return null;
                }
                else if (hasNewFrame) {
                    return acquire();
                }

                throw new InterruptedException();
            }
        }
    }


    //

    public Object renderState;

    /**
     * Made once in the constructor and kept across surfaces; surfaceCreated replaces its frames
     * and clears its flags.
     */
    public SampleBuffer sampleBuffer;
    /**
     * Started in surfaceCreated, joined and cleared in surfaceDestroyed.
     */
    public Thread renderThread;

    /**
     * Set by renderLoop at the start of each frame; getFps fills drawEndTime and frameEndTime and
     * measures from it.
     */
    public long frameStartTime;
    public long drawEndTime, frameEndTime;

    public int  barStrokeWidth = 50;

    /**
     * Nine-patch border stretched over the whole view and drawn last on every frame, over the
     * graph and texts.
     */
    public NinePatchDrawable frameDrawable;

    /**
     * Largest magnitude two signed bytes can form, hypot(-128, -128) ≈ 181.02; dividing by it
     * keeps each spectrum dB value at or above 0, so the line never rises above graphTop.
     */
    public static float maxMagnitude = (float)(128 * Math.sqrt(2));
    /**
     * Bottom of the dB scale: the graph height spans 0 to 45 dB below maxMagnitude, and
     * computeLayout makes ceil(45 / 10) = 5 horizontal grid lines.
     */
    public static float minDecibels = -45;

    /**
     * Fractions of view height (top, bottom) and width (left, right) that place the band area.
     */
    public static float bandTopRatio = 0.5f, bandBottomRatio = 0.08f, bandLeftRatio = 0.05f, bandRightRatio = 0.05f;

    //

    public static volatile int graphMode = 0; // 0 = spectrum line ; 1 = waveform ; 2 = spectrum bars
    /**
     * A change here is noticed by renderLoop on its next frame, which reruns computeLayout once
     * before drawing the new layout.
     */
    public static volatile int layoutMode = 0; // 0 = full layout ; 1 = graph only
    /**
     * Grid lines at 1 to 9 times each power of ten. minFrequency and maxFrequency must both be
     * entries, since computeLayout looks them up by exact match and findFrequencyIndex returns -1
     * otherwise.
     */
    public static int[] gridFrequencies = {10,20,30,40,50,60,70,80,90,100,200,300,400,500,600,700,800,900,1000,2000,3000,4000,5000,6000,7000,8000,9000,10000,20000,30000};
    /**
     * Left and right edges of the logarithmic frequency axis.
     */
    public static float minFrequency = 30;
    public static float maxFrequency = 30000;

    //

    public static int bassLevel, middleLevel, trebleLevel;
    /**
     * volumeMax reaches the volume bar only through computeLayout, so a new maximum shows after
     * the next relayout, and while it is 0 the volume bar is not drawn.
     */
    public static volatile int volumeLevel;
    public static volatile int volumeMax = 0;

    /**
     * Drawn at titleLabel on every full-layout frame.
     */
    public static String presetTitle = "";

    /**
     * While false, every graph mode still draws its grid and frame but skips the capture data.
     */
    public static boolean captureEnabled;

    //

    public int surfaceColor           = ContextCompat.getColor(this.getContext(), R.color.lcd_color_dark_blue);
    /**
     * Fallback colours from resources, used when the layout attributes leave a colour unset; field
     * initialisers run right after super(...), so getContext() already works here.
     */
    public int textColor              = ContextCompat.getColor(this.getContext(), R.color.grey_400);
    public int highlightColor         = ContextCompat.getColor(this.getContext(), R.color.grey_200);
    public int activeColor            = ContextCompat.getColor(this.getContext(), R.color.grey_400);
    public int inactiveColor          = ContextCompat.getColor(this.getContext(), R.color.grey_200);
    public int secondaryActiveColor   = ContextCompat.getColor(this.getContext(), R.color.grey_400);
    public int secondaryInactiveColor = ContextCompat.getColor(this.getContext(), R.color.grey_400);
    public int graphColor             = ContextCompat.getColor(this.getContext(), R.color.grey_400);
    public int graphAccentColor       = ContextCompat.getColor(this.getContext(), R.color.grey_400);

    //

    public LcdSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();

        // Attributes are read by position in R.styleable.LcdSurfaceView (0 inactive, 1 active, 2
        // secondary active, 3 secondary inactive, 4 surface, 5 highlight, 6 text, 7 graph, 8 graph
        // accent), so these indices must match the order of the declared attributes.
        TypedArray values = theme.obtainStyledAttributes(
                attrs,
                R.styleable.LcdSurfaceView,
                0, 0);
        try {
            surfaceColor           = values.getColor(4, surfaceColor);
            textColor              = values.getColor(6, textColor);
            highlightColor         = values.getColor(5, highlightColor);
            activeColor            = values.getColor(1, activeColor);
            inactiveColor          = values.getColor(0, inactiveColor);
            secondaryActiveColor   = values.getColor(2, secondaryActiveColor);
            secondaryInactiveColor = values.getColor(3, secondaryInactiveColor);
            graphColor             = values.getColor(7, graphColor);
            graphAccentColor       = values.getColor(8, graphAccentColor);
        }
        finally {
            // The TypedArray goes back to the pool even if a getColor call throws.
            values.recycle();
        }

        // Registering the callback is what makes surfaceCreated start the render thread and
        // surfaceDestroyed stop it.
        this.getHolder().addCallback(this);
        sampleBuffer = new SampleBuffer();

        frameDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.btframe_large_ver1, null);
    }

    public static final class PercentLabel
    {
        /**
         * baseX is the right edge of the text; x100, x10 and x1 are the start positions for
         * three-, two- and one-digit values, so each width of number ends near the same place.
         */
        public float baseX = 0;
        public float y = 0;
        public float x100 = 0;
        public float x10 = 0;
        public float x1 = 0;

        public Paint paint;

        public PercentLabel(Object r) {}

        /**
         * The sp_* arguments are already scaled widths of "100%", "99%" and "0%"; if "100%" is 50
         * px wide, computeLayout passes 60 and a value of 100 starts 60 px left of baseX.
         */
        public void layout(Paint paint,
                           float percentageBaseX,
                           float percentagesY,
                           int sp_100,
                           int sp_10,
                           int sp_1) {
            this.paint = paint;

            baseX = percentageBaseX;
            y = percentagesY;
            x100 = baseX - sp_100;
            x10 = baseX - sp_10;
            x1 = baseX - sp_1;
        }

        /**
         * Values outside 0 to 100 draw nothing.
         */
        public void draw(Canvas canvas, int pct) {
            if (pct == 100) {
                canvas.drawText(new StringBuilder().append(pct).append("%").toString(), x100, y, paint);
            }
            if (pct >= 10 && pct <= 99) {
                canvas.drawText(new StringBuilder().append(pct).append("%").toString(), x10, y, paint);
            }
            if (pct >= 0 && pct <= 9) {
                canvas.drawText(new StringBuilder().append(pct).append("%").toString(), x1, y, paint);
            }
        }
    }

    public static final class TextLabel
    {
        public final RenderState state;

        public float y;
        public float x;

        /**
         * x starts at state.bandLeft as it stands when the label is built, which surfaceCreated
         * reaches before computeLayout; computeLayout then sets x and y of all six labels.
         */
        public TextLabel(Object r) {
            state = (RenderState)r;
            x = state.bandLeft;
        }

        public void draw(Canvas canvas, String text, Paint paint) {
            canvas.drawText(text, x, y, paint);
        }
    }

    public static final class SegmentBar
    {
        public final RenderState state;

        public final Paint activePaint;
        public final Paint inactivePaint;

        public float gap;
        public float totalWidth;
        public float segmentWidth;

        public float centerY;

        public float top;
        public float bottom;

        public float left;
        public float right;

        public float step;

        public RectF[] segments;

        public SegmentBar(Object r, int activatedColour, int shadowColour) {
            state = (RenderState)r;

            activePaint = DrawUtils.newPaint(activatedColour);
            inactivePaint = DrawUtils.newPaint(shadowColour);
        }

        /**
         * Lays out ten segments across half of bandWidth from xMin. With bandWidth 600: totalWidth
         * 300, step 30, gap 4.5 and segmentWidth 25.5. rfinchInset is the scaled text height from
         * computeLayout; the bar is centred half of it below yMin.
         */
        public void layout(float xMin, float yMin, float rfinchInset) {
            final float baseL = 10;

            totalWidth = (float)(state.bandWidth * 3.5f / 7.0f);

            step = totalWidth / (float)baseL;

            gap = 0.15f * step;
            segmentWidth = step - gap;

            centerY = rfinchInset / 2.0f + yMin;

            // The segment height is 40% of the inset, split evenly around centerY.
            top = centerY - rfinchInset * 0.40f / 2;
            bottom = centerY + rfinchInset * 0.40f / 2;

            //

            left = xMin;
            right = xMin + segmentWidth;


            segments = new RectF[(int)baseL];

            for (int segAt = 0; segAt < (int)baseL; segAt++) {
                segments[segAt] = new RectF(
                        left + segAt*step, top,
                        right + segAt*step, bottom);
            }
        }

        /**
         * level counts segments: 0 draws all ten dark, n lights the first n and darkens the rest,
         * 10 lights all; anything outside 0 to 10 draws nothing.
         */
        public void draw(Canvas canvas, int level) {
            if (level < 0 || level >= 11) {
                return;
            }
            if (level == 0) {
                for (int shadowAt = 0; shadowAt < 10; shadowAt++) {
                    canvas.drawRect(segments[shadowAt], inactivePaint);
                }
                return;
            }
            if (level >= 1) {
                int segAt = 0;

                for (; segAt < level; segAt++) {
                    canvas.drawRect(segments[segAt], activePaint);
                }
                if (level < 10) {
                    for (; segAt < 10; segAt++) {
                        canvas.drawRect(segments[segAt], inactivePaint);
                    }
                }
            }
        }
    }

    public static final class VolumeBar
    {
        public final Paint activePaint;
        public final Paint inactivePaint;

        public float width;  // Volume block width
        /**
         * Copied from volumeMax by computeLayout; 0 keeps draw from drawing anything.
         */
        public int maxLevel = 0;

        public RectF levelRect;     // Volume level
        public RectF blockRect;     // Volume block

        public VolumeBar(Object r, int activatedColour, int shadowColour) {
            activePaint = DrawUtils.newPaint(activatedColour);
            inactivePaint  = DrawUtils.newPaint(shadowColour);
        }

        /**
         * Draws the whole block dark, then the lit part scaled by level / maxLevel: width 200,
         * maxLevel 15 and level 6 light 80 px. The early return for maxLevel 0 also keeps the
         * division below from dividing by zero.
         */
        public void draw(Canvas canvas, int level) {
            if (maxLevel == 0 || level < 0 || level > maxLevel) {
                return;
            }

            canvas.drawRect(blockRect, inactivePaint);

            levelRect.set(blockRect.left, blockRect.top, blockRect.left + width * (float)level / (float)maxLevel, blockRect.bottom);
            canvas.drawRect(levelRect, activePaint);
        }
    }

    /**
     * Draws eleven bars from the FFT magnitudes the graphMode 2 branch leaves in rs.magnitudes.
     * Each bar lags its input by one frame: it draws the barLevels computed in the previous call,
     * then shifts in the new input and averages the two newest entries for next time. The lock is
     * reentrant, so callers that already hold it don't block.
     */
    public final void drawSpectrumBars(Object r, Canvas canvas, RectF area) {
        synchronized (this) {
            RenderState rs = (RenderState) r;

            float barHeightGap = (float) (area.height() * 0.05);
            float barWidthGap = (float) (area.width() * 0.01);
            // Eleven bars come from the twelve edges. Each bar is preceded by a gap and one more
            // gap follows the last, so both ends keep the same margin. With width 600, each gap
            // is 6 and each bar is (600 - 72) / 11 = 48.
            float barWidth = (area.width() - ((rs.bandEdges).length - 1 + 1) * barWidthGap) / (float) ((rs.bandEdges).length - 1);

            // Summed over the bands drawn so far in this frame
            int checkZero = 0;

            for (int j = 0;
                 j < (rs.bandEdges).length - 1;
                 j++) {
                // Edges strictly increase, so every band has at least one bin and the division
                // below never divides by zero.
                int subBands = ((rs.bandEdges)[j + 1] - (rs.bandEdges)[j]);
                int bottomBand = (rs.bandEdges)[j];

                float avg = 0;

                synchronized (this) {
                    int sum = 0;

                    for (int i = 0; i < subBands; i++) {
                        sum += rs.magnitudes[bottomBand + i];
                    }

                    // sum and subBands are ints, so avg is the truncated integer mean; a band of
                    // all-zero bins gives avg 0, log10 gives negative infinity, and the clamp
                    // below turns that into a height of 0.
                    avg = sum / subBands;
                }

                // 10 × log10 of the mean, scaled so 25.6 fills the area: avg 100 gives 20 and a
                // height of 0.78 × area height, and means above about 363 give heights taller than
                // the area.
                float bestBarLevel = (float)(Math.log10(avg) * 10);
                float trimmedBarLevel = area.height() * (bestBarLevel/256) * 10;

                if (trimmedBarLevel < 0) {
                    trimmedBarLevel = 0;
                }
                // The hold cap rises to last frame's drawn height and is drawn as a strip
                // barHeightGap thick at that height.
                if (rs.currentLevels[j] > rs.holdLevels[j]) {
                    rs.holdLevels[j] = rs.currentLevels[j];
                }

                canvas.drawRect(area.left + barWidthGap + (barWidth + barWidthGap) * j, area.bottom - rs.holdLevels[j],
                                area.left + barWidthGap + (barWidth + barWidthGap) * j + barWidth, area.bottom - rs.holdLevels[j] - barHeightGap,
                                rs.holdPaint);

                // The peak cap jumps up with the bar, otherwise it keeps falling 2 px per frame as
                // set further down.
                if (rs.currentLevels[j] > rs.peakLevels[j]) {
                    rs.peakLevels[j] = rs.currentLevels[j];
                    canvas.drawRect(area.left + barWidthGap + (barWidth + barWidthGap) * j, area.bottom - rs.peakLevels[j],
                                    area.left + barWidthGap + (barWidth + barWidthGap) * j + barWidth, area.bottom - rs.peakLevels[j] - barHeightGap,
                                    rs.peakPaint);
                } else {
                    rs.peakPaint.setColor(activeColor);
                    canvas.drawRect(area.left + barWidthGap + (barWidth + barWidthGap) * j, area.bottom - rs.peakLevels[j],
                                    area.left + barWidthGap + (barWidth + barWidthGap) * j + barWidth, area.bottom - rs.peakLevels[j] - barHeightGap,
                                    rs.peakPaint);
                }

                // Takes the smoothed level computed in the previous call, floored at 0, as this
                // frame's bar height.
                rs.currentLevels[j] = rs.barLevels[j];

                if (rs.currentLevels[j] <= 0) {
                    rs.currentLevels[j] = 0;
                }

                // The bar runs from 2 px above the area bottom up to the current height.
                canvas.drawRect(area.left + barWidthGap + (barWidth + barWidthGap) * j, area.bottom - rs.currentLevels[j],
                                area.left + barWidthGap + (barWidth + barWidthGap) * j + barWidth, area.bottom - 2,
                                rs.barPaint);

                if (rs.peakLevels[j] > 0) {
                    rs.peakLevels[j] = rs.peakLevels[j] - 2;
                }

                // checkZero isn't reset between bars and each += truncates the running sum to int,
                // so hold caps are cleared only while every bar level seen so far this frame is
                // under one pixel.
                for (int k = 0; k < (rs.bandEdges).length - 1; k++) {
                    checkZero += rs.currentLevels[k];
                }

                if (checkZero == 0) {
                    rs.holdLevels[j] = 0;
                }

                // Shifts this bar's history one place older and stores the new input at index 0.
                rs.barHistory[j][4] = rs.barHistory[j][3];
                rs.barHistory[j][3] = rs.barHistory[j][2];
                rs.barHistory[j][2] = rs.barHistory[j][1];
                rs.barHistory[j][1] = rs.barHistory[j][0];
                rs.barHistory[j][0] = trimmedBarLevel;

                // Only the two newest entries feed the next frame's height.
                rs.barLevels[j] = (rs.barHistory[j][0] + rs.barHistory[j][1]) / 2;
            }
        }
    }

    /**
     * Copies samplingData into the back frame under the buffer lock, so the render thread never
     * reads a half-written frame. The back array is reused when the length matches and replaced by
     * a clone otherwise, so the caller's array is never kept.
     */
    public void pushCaptureData(byte[] samplingData, int samplingRate, int dataType) {
        final SampleBuffer buffer = sampleBuffer;
        synchronized (buffer) {
            // The back slot: the one the render thread isn't reading.
            int l = 1 - buffer.index;

            AudioFrame frame = buffer.frames[l];
            if (frame.data == null || frame.data.length != samplingData.length) {
                frame.data = samplingData.clone();
            }
            else {
                System.arraycopy(samplingData, 0, frame.data, 0, samplingData.length);
            }

            frame.ready = 1;
            frame.samplingRate = samplingRate;
            frame.dataType = dataType;

            buffer.hasNewFrame = true;
            // Wakes a render thread blocked in awaitFrame.
            buffer.notify();
        }
    }

    /**
     * Builds a fresh RenderState with all paints and per-bar arrays, lays it out for the current
     * size, resets the sample buffer and starts the render thread; the steps run in that order so
     * the thread's first frame finds a complete state.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        RenderState rs = new RenderState();

        rs.tracePaint = new Paint();
        rs.tracePaint.setAntiAlias(true);
        rs.tracePaint.setStrokeWidth(2);
        rs.gridPaint = PaintSupport.derive(rs.tracePaint, textColor);
        rs.gridPaint.setAntiAlias(true);
        rs.gridPaint.setStrokeWidth(1);
        rs.framePaint = PaintSupport.derive(rs.gridPaint, textColor);
        rs.framePaint.setAntiAlias(true);
        rs.framePaint.setStrokeWidth(2.5f);
        rs.labelPaint = PaintSupport.derive(rs.framePaint, textColor);
        rs.labelPaint.setColor(textColor);
        rs.labelPaint.setAntiAlias(true);
        rs.axisLabelPaint = new Paint();
        rs.axisLabelPaint.setAntiAlias(true);
        rs.axisLabelPaint.setStrokeWidth(1);
        rs.bandLabelPaint = PaintSupport.derive(rs.axisLabelPaint, textColor);
        // One typeface is loaded here and shared by the band labels, the menu text and the session
        // value text.
        Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/subwt.ttf");
        rs.bandLabelPaint.setTypeface(typeface);
        rs.bandLabelPaint.setAntiAlias(true);
        rs.bandLabelPaint.setStrokeWidth(1);
        rs.menuPaint = PaintSupport.derive(rs.bandLabelPaint, textColor);
        rs.menuPaint.setTypeface(typeface);
        rs.menuPaint.setAntiAlias(true);
        rs.menuPaint.setColor(textColor);

        //

        rs.bassBar = new SegmentBar(rs, activeColor, inactiveColor);
        rs.middleBar = new SegmentBar(rs, activeColor, inactiveColor);
        rs.trebleBar = new SegmentBar(rs, activeColor, inactiveColor);

        rs.bassPercent = new PercentLabel(rs);
        rs.middlePercent = new PercentLabel(rs);
        rs.treblePercent = new PercentLabel(rs);

        // These constructors read rs.bandLeft before computeLayout has run; computeLayout later
        // sets every label's position.
        rs.titleLabel = new TextLabel(rs);
        rs.volumeLabel = new TextLabel(rs);
        rs.modeLabel = new TextLabel(rs);
        rs.sessionLabel = new TextLabel(rs);
        rs.lowerLabel = new TextLabel(rs);
        rs.sessionValueLabel = new TextLabel(rs);

        // Sized from the view's size at creation; computeLayout doesn't change it.
        rs.surfaceRect = new RectF(rs.surfaceInset,
                                   rs.surfaceInset,
                                   getWidth() - rs.surfaceInset,
                                   getHeight() - rs.surfaceInset);

        rs.surfacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rs.surfacePaint.setColor(Color.BLACK);

        rs.blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rs.scopeFramePaint = PaintSupport.derive(rs.blackPaint, Color.BLACK);
        rs.scopeFramePaint.setAntiAlias(true);
        rs.scopeFramePaint.setStrokeWidth(3);
        rs.scopeDashPaint = PaintSupport.derive(rs.scopeFramePaint, textColor);
        rs.scopeDashPaint.setStyle(Paint.Style.STROKE);
        rs.scopeDashPaint.setStrokeWidth(2);
        rs.scopeDashPaint.setColor(textColor);
        rs.scopeDashPaint.setAntiAlias(true);
        rs.scopeDashPaint.setPathEffect(new DashPathEffect(new float[]{9, 9}, 0));
        rs.scopeRect = new RectF();
        rs.volumeBar = new VolumeBar(rs, activeColor, inactiveColor);
        // computeLayout assigns the same edges again and makes new peak, current and hold arrays
        // of length 11.
        rs.bandEdges = new int[]{1,2,3,5,8,12,17,23,30,38,47,511};
        rs.peakLevels = new float[11];
        rs.currentLevels = new float[11];
        rs.holdLevels = new float[11];
        rs.spectrumRect = new RectF();
        // One history row and one level per edge, indexed by bar number.
        rs.barHistory = new float[(rs.bandEdges).length][5];
        rs.barLevels = new float[(rs.bandEdges).length];
        rs.spectrumGridPaint = new Paint();
        rs.spectrumGridPaint.setColor(inactiveColor);
        rs.spectrumGridPaint.setStrokeWidth(1);
        rs.barPaint = new Paint();
        rs.barPaint.setStrokeWidth((float)barStrokeWidth);
        rs.barPaint.setAntiAlias(true);
        rs.peakPaint = PaintSupport.derive(rs.barPaint, activeColor);
        rs.peakPaint.setAntiAlias(true);
        rs.peakPaint.setDither(true);
        rs.glowPaint = PaintSupport.derive(rs.peakPaint, activeColor);
        rs.glowPaint.set(rs.peakPaint);
        rs.glowPaint.setColor(activeColor);
        rs.glowPaint.setMaskFilter(new BlurMaskFilter(1.f, BlurMaskFilter.Blur.NORMAL));
        rs.holdPaint = new Paint();
        rs.eqBoxPaint = PaintSupport.derive(rs.holdPaint, inactiveColor);
        rs.eqBoxPaint.setColor(inactiveColor);
        rs.eqBoxPaint.setStyle(Paint.Style.FILL);
        rs.eqCurvePaint = new Paint();
        rs.eqCurvePaint.setStyle(Paint.Style.STROKE);
        rs.eqCurvePaint.setColor(activeColor);
        rs.eqCurvePaint.setAntiAlias(true);
        rs.eqCurvePaint.setStrokeWidth(2.5f);
        rs.slopesIn = new float[5];
        rs.slopesOut = new float[5];
        rs.eqBandIndices = new float[10];
        rs.eqBandValues = new float[10];
        rs.eqRect = new RectF();
        rs.eqPath = new Path();
        rs.sessionValueRect = new RectF();
        rs.sessionValuePaint = new Paint();
        rs.sessionValuePaint.setColor(inactiveColor);
        rs.sessionValuePaint.setTypeface(typeface);
        rs.sessionValuePaint.setAntiAlias(true);
        rs.sessionValueBackground = new Paint();
        rs.sessionValueBackground.setColor(activeColor);
        rs.sessionValueBackground.setStyle(Paint.Style.FILL);

        // Must be set before the thread starts, since run() reads view.renderState.
        this.renderState = rs;
        this.computeLayout(rs);

        // AudioFrames
        final SampleBuffer buffer = sampleBuffer;
        // Fresh frames drop any data left from an earlier surface, and clearing released lets
        // awaitFrame block again after a previous surfaceDestroyed.
        synchronized (buffer) {
            AudioFrame first = new AudioFrame();
            AudioFrame second = new AudioFrame();

            buffer.frames[0] = first;
            buffer.frames[1] = second;
            buffer.index = 0;
            buffer.hasNewFrame = false;
            buffer.released = false;
        }

        // The render thread draws until the buffer is released, then returns and is joined in
        // surfaceDestroyed.
        renderThread = new Thread() {
            @Override
            public void run() {
                LcdSurfaceView view = LcdSurfaceView.this;
                renderLoop(view, holder, view.renderState);
            }
        };

        renderThread.start();
    }

    //

    public static int clampIndex(int dataSetSize, int arrayPos) {
        // Pins arrayPos into 0 to dataSetSize - 1: with size 10, -1 becomes 0 and 11 becomes 9,
        // which makes the EQ curve repeat its end points.
        return (arrayPos > dataSetSize - 1 ? dataSetSize - 1 :
                (arrayPos < 0 ? 0 : arrayPos));
    }

    //

    public final synchronized void computeLayout(Object r) {
        // Derives every position and text size from the current view size and layoutMode. Called
        // from surfaceCreated, surfaceChanged and renderLoop; each call makes new peak, current
        // and hold arrays, so the spectrum bars restart from zero after a relayout.
        RenderState rs = (RenderState)r;

        rs.fontRatio = getFontRatio();
        rs.labelPaint.setTextSize((float)(rs.fontRatio * 28));

        // Margin fractions around the graph
        float fA = 0.5f;  // bottom
        // Mode 0 ends up with 32% left and right, 8% top and 50% bottom; mode 1 with 10% on three
        // sides and 15% bottom; any other value with 30% left and right.
        float fB = 0.3f;  // right
        float fC = 0.32f; // left
        float fD = 0.08f; // top

        if (layoutMode == 0) {
            fB = 0.32f;
        }
        else if (layoutMode == 1) {
            fA = 0.15f;
            fB = 0.10f;
            fC = 0.10f;
            fD = 0.10f;
        }
        else {
            fC = 0.3f;
        }

        rs.marginLeft = getWidth() * fC;
        rs.marginRight = getWidth() * fB;
        rs.marginTop = getHeight() * fD;
        rs.marginBottom = getHeight() * fA;

        // Width 1000 in mode 0 leaves a graph 1000 - 320 - 320 = 360 px wide.
        rs.graphWidth = getWidth() - rs.marginLeft - rs.marginRight;
        rs.graphHeight = getHeight() - rs.marginTop - rs.marginBottom;

        rs.graphTop = rs.marginTop;
        rs.graphBottom = getHeight() - rs.marginBottom;

        rs.graphLeft = 0 + rs.marginLeft;
        rs.graphRight = rs.graphLeft + rs.graphWidth;

        // With 30 Hz and 30 kHz the span is exactly three decades, so each decade gets a third of
        // the graph width.
        rs.decadeSpan = (float)(Math.log10((double)maxFrequency) - Math.log10((double)minFrequency));
        rs.pixelsPerDecade = (float)(rs.graphWidth / rs.decadeSpan);

        rs.minDecade = (int)Math.floor(Math.log10(minFrequency));
        rs.maxDecade = (int)Math.ceil(Math.log10(maxFrequency));

        // Counts grid lines: 7 in the first decade (30 to 90), 3 in the last (10k to 30k) and 9 in
        // each of the 2 full decades between, 28 in all, which matches the 28 entries from index 2
        // to 29.
        int s = 10 - (int)(minFrequency / Math.pow(10, rs.minDecade));
        int e = (int)(maxFrequency / Math.pow(10, rs.maxDecade - 1));
        rs.frequencyGridX = new float[s + e + (rs.maxDecade - rs.minDecade - 2)*9];

        rs.frequencyLabels = new HashMap<>();

        // With the default limits these are 2 and 29.
        int indexStart = findFrequencyIndex((int)minFrequency);
        int indexEnd = findFrequencyIndex((int)maxFrequency);

        int xPos = 0;

        for (int lx = indexStart; lx <= indexEnd; lx++) {
            double xVal = Math.log10(gridFrequencies[lx]);
            // With a graph 600 px wide, pixelsPerDecade is 200, so 300 Hz sits 200 × (log10 300 -
            // log10 30) = 200 px right of graphLeft.
            float x = (float)(rs.pixelsPerDecade * (xVal - Math.log10((double)minFrequency)));

            rs.frequencyGridX[xPos] = rs.graphLeft + x;

            // Math.log10 returns exact integers for exact powers of ten, so these tests match 10,
            // 100, 1000 and 10000; with the loop starting at 30, the "10" label isn't added.
            if (xVal == 1) {
                rs.frequencyLabels.put("10", rs.graphLeft + x);
            }
            if (xVal == 2) {
                rs.frequencyLabels.put("100", rs.graphLeft + x);
            }
            if (xVal == 3) {
                rs.frequencyLabels.put("1k", rs.graphLeft + x);
            }
            if (xVal == 4) {
                rs.frequencyLabels.put("10k", rs.graphLeft + x);
            }

            xPos++;
        }

        int dL = (int)Math.ceil(-minDecibels/10);
        float dI = rs.graphHeight/-minDecibels * 10;

        rs.decibelGridY = new float[dL];

        for (int dB = 0; dB < dL; dB++) {
            rs.decibelGridY[dB] = rs.graphTop + dB*dI;
        }

        // "100" is fitted into a fifteenth of the graph width and the bottom margin.
        float txtSize = DrawUtils.fitTextSize("100", (int)rs.graphWidth / 15, (int)rs.marginBottom);
        rs.axisLabelPaint.setTextSize(txtSize);

        // Bounds of the axis label text
        rs.axisLabelHeight = (int)DrawUtils.textHeight("100", (int)txtSize);
        rs.axisLabelWidth = (int)DrawUtils.textWidth("100", (int)txtSize);

        // A view 1000 × 400 puts the band area from y 200 to 368 and x 50 to 950.
        rs.bandMarginTop = (float)getHeight() * bandTopRatio;
        rs.bandMarginBottom  = (float)getHeight() * bandBottomRatio;
        rs.bandMarginLeft  = (float)getWidth() * bandLeftRatio;
        rs.bandMarginRight  = (float)getWidth() * bandRightRatio;

        rs.bandTop = rs.bandMarginTop;
        rs.bandBottom  = (float)getHeight() - rs.bandMarginBottom;
        rs.bandLeft  = rs.bandMarginLeft;
        rs.bandRight  = (float)getWidth() - rs.bandMarginRight;

        rs.bandWidth = getWidth() - rs.bandMarginLeft - rs.bandMarginRight;
        rs.bandHeight  = rs.bandBottom - rs.bandTop;

        // Label - eq bands

        String textDisplay = getResources().getString(R.string.lcd_treble);
        // The treble name is fitted into a fifth of the band width and a quarter of its height; t,
        // 70% of its height, sets the segment bar placement and thickness.
        float txtSize2 = DrawUtils.fitTextSize(textDisplay, (int)(rs.bandWidth / 5f), (int)(rs.bandHeight / 4f));
        rs.bandLabelPaint.setTextSize(txtSize2);
        int t = (int)(DrawUtils.textHeight(textDisplay, (int)txtSize2) * 0.7f);

        // Bars start 2/7 of the band width in and their yMin is each row baseline minus t, so each
        // bar is centred t/2 above the baseline used by the band names and percentages.
        rs.bassBar.layout(rs.bandLeft + (2*rs.bandWidth/7f), (rs.bandTop + (rs.bandHeight / 3f)) - t, t);
        rs.middleBar.layout(rs.bandLeft + (2*rs.bandWidth/7f), (rs.bandTop + (2*rs.bandHeight/3f)) - t, t);
        rs.trebleBar.layout(rs.bandLeft + (2*rs.bandWidth/7f), (rs.bandTop + (rs.bandHeight    )) - t, t);

        // Label - eq percentage

        int sp100;
        int sp10;
        int sp1;

        // The measured widths are padded by these factors so the percent text keeps a little space
        // from the right edge.
        float s100 = 1.2f;
        float s10  = 1.2f;
        float s1   = 1.15f;

        sp100 = (int)(DrawUtils.textWidth("100%", (int)txtSize2)*s100);
        sp10  = (int)(DrawUtils.textWidth("99%", (int)txtSize2)*s10);
        sp1   = (int)(DrawUtils.textWidth("0%", (int)txtSize2)*s1);

        rs.bassPercent.layout(rs.bandLabelPaint, rs.bandRight, rs.bandTop + rs.bandHeight / 3f, sp100, sp10, sp1);
        rs.middlePercent.layout(rs.bandLabelPaint, rs.bandRight, rs.bandTop + rs.bandHeight * 2f / 3f, sp100, sp10, sp1);
        rs.treblePercent.layout(rs.bandLabelPaint, rs.bandRight, rs.bandBottom, sp100, sp10, sp1);

        // Config

        String textDisplay_6 = getResources().getString(R.string.lcd_13column);
        // The menu text size is fitted so this string spans the space left of the graph, to 90% of
        // graphLeft, within a third of the graph height.
        float txtSize6 = DrawUtils.fitTextSize(textDisplay_6, (int)(rs.graphLeft*0.9f - rs.bandLeft), (int)(rs.graphHeight/3f));

        rs.menuPaint.setTextSize(txtSize6);
        int t6 = (int)(DrawUtils.textHeight(textDisplay_6, (int)txtSize6) * 0.7f);
        // r6 is 1.2 times that string's width and h3 one thirteenth of it; h3 is the unit for the
        // session row, whose box runs from 5 to 12.8 units in with its text at 5.5.
        float r6 = (int)(DrawUtils.textWidth(textDisplay_6, (int)txtSize6) * 1.2f);

        int lx = 13;
        int h3 = (int)(r6/lx);

        // The mode row sits 1.5 text heights below the graph top, the session row at 62.5% of the
        // graph height, the lower row at 75% and the volume row on the graph bottom.
        rs.modeLabel.y = rs.graphTop + t6*1.5f;
        rs.modeLabel.x = rs.bandLeft;
        rs.sessionLabel.y = rs.graphTop + rs.graphHeight*0.625f;
        rs.sessionLabel.x = rs.bandLeft;
        rs.sessionValueLabel.y = rs.graphTop + rs.graphHeight*0.625f;
        rs.sessionValueLabel.x = rs.bandLeft + h3*5.5f;

        rs.sessionValueRect.set(rs.bandLeft + h3*5, rs.graphTop + rs.graphHeight*0.625f - t6*1.4f, rs.bandLeft + h3*12.8f, rs.graphTop + rs.graphHeight*0.625f + t6*0.4f);
        rs.sessionValuePaint.setTextSize(txtSize6);

        rs.lowerLabel.y = (rs.graphTop + rs.graphHeight*0.75f);
        rs.lowerLabel.x = rs.bandLeft;
        rs.volumeLabel.y = rs.graphTop + rs.graphHeight;
        rs.volumeLabel.x = rs.bandLeft;
        rs.titleLabel.y = rs.graphTop + t6*1.5f;
        // The title and the EQ box share their left edge, 95% of the right margin in from the
        // view's right side.
        rs.titleLabel.x = getWidth() - rs.marginRight*0.95f;

        // The EQ box starts two text heights below the graph top, ends at the graph bottom and
        // reaches slightly past bandRight.
        rs.eqLeft = (getWidth() - rs.marginRight*0.95f);
        rs.eqTop = rs.graphTop + t6*2;
        rs.eqRight  = rs.bandRight + r6*0.05f;
        rs.eqBottom  = rs.graphBottom;

        // Volume bar
        int bpT = (int)(DrawUtils.textWidth(getResources().getString(R.string.lcd_vol), (int)txtSize6)*1.2f);
        int l = 2;

        float ba = rs.graphLeft*0.9f;
        float bb = rs.bandLeft + bpT;

        float ax = (ba - bb) * 0.9f;
        float ay = (ba - bb - ax) / (float)l;

        // The bar is 60% of a text height tall and raised 20% of one above graphBottom, centring
        // it in the text height above the volume label's baseline.
        float barHeight = t6*0.6f;
        float bx = rs.graphBottom - (t6 - barHeight)/2;

        rs.volumeBar.width = (bb + ay + ax) - (bb + ay);
        rs.volumeBar.blockRect = new RectF(bb + ay, bx - barHeight, bb + ay + ax, bx);
        rs.volumeBar.levelRect = new RectF();
        // The volume bar's scale is fixed here from volumeMax.
        rs.volumeBar.maxLevel = volumeMax;

        // Resets the bar meter state each relayout: new arrays start at zero.
        int[] edges = {1,2,3,5,8,12,17,23,30,38,47,511};
        rs.bandEdges = edges;
        int[] bandSums = new int[edges.length - 1];
        rs.peakLevels = new float[edges.length - 1];
        rs.currentLevels = new float[edges.length - 1];
        rs.holdLevels = new float[edges.length - 1];
        rs.spectrumRect = new RectF();
    }

    /**
     * Caps the render loop near 20 frames per second by sleeping out the rest of a 50 ms frame,
     * then returns the achieved rate. If drawing took 12.7 ms, the sleep is 50 - 12 = 38 ms in
     * whole milliseconds and the rate about 1e9 / 50.7e6 ≈ 19.7. An interrupted sleep is logged
     * and the frame ends early.
     */
    private double getFps() {
        drawEndTime = System.nanoTime();

        if ((drawEndTime - frameStartTime)/1000000.0 < 50) {
            try {
                Thread.sleep(50 - (drawEndTime - frameStartTime)/1000000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        frameEndTime = System.nanoTime();

        return 1000000000.0/(frameEndTime - frameStartTime);
    }

    /**
     * Geometric mean of width and height over 570, so text scales with area and not with one side.
     */
    private double getFontRatio() {
        return Math.sqrt(getWidth()*getHeight())/570;
    }

    /**
     * Draws the graph for graphMode, then the band rows, the volume bar, the menu texts and the EQ
     * curve box. Holding the view's lock keeps computeLayout and setGraphMode from changing
     * geometry or mode partway through a frame.
     */
    public final synchronized void drawFullMode(Object r, Canvas canvas, AudioFrame captureData) {
        RenderState rs = (RenderState)r;

        if (graphMode == 0) {
            // __ Spectrum analyser

            for (float decade : rs.frequencyGridX) {
                // Vertical lines at each grid frequency, then horizontal 10 dB lines.
                canvas.drawLine(decade, rs.graphBottom, decade, rs.graphTop, rs.gridPaint);
            }
            for (float decibel : rs.decibelGridY) {
                canvas.drawLine(rs.graphLeft, decibel, rs.graphRight, decibel, rs.gridPaint);
            }

            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphLeft, rs.graphTop, rs.framePaint);
            canvas.drawLine(rs.graphLeft, rs.graphTop, rs.graphRight, rs.graphTop, rs.framePaint);
            canvas.drawLine(rs.graphRight, rs.graphTop, rs.graphRight, rs.graphBottom, rs.framePaint);
            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphRight, rs.graphBottom, rs.framePaint);

            // __ Labels
            if (Build.VERSION.SDK_INT >= 24) {
                // Map.forEach needs API level 24, so older devices draw the spectrum without
                // frequency labels.
                rs.frequencyLabels.forEach(new BiConsumer<String, Float>() {
                    @Override
                    public void accept(String label, Float pos) {
                        Canvas canv = canvas;
                        float tmp1 = pos;
                        RenderState sub = rs;
                        canv.drawText(label, tmp1 - (sub.axisLabelWidth >> 1), sub.graphBottom + sub.axisLabelHeight, sub.axisLabelPaint);
                    }
                });
            }

            // __ Wave data

            if (captureData != null &&
                AudioFrame.isValid(captureData) &&
                captureData.dataType == 0) {
                // Spectrum line mode takes FFT frames only; waveform frames leave the grid empty.
                if (captureEnabled) {
                    byte[] amp = captureData.data;
                    int ampLen = amp.length;
                    int sR     = captureData.samplingRate;
                    sR /= 1000;
                    int aIt = ampLen/2;

                    // Four floats per segment, one segment slot per (re, im) pair.
                    int totalVecFloats = ampLen / 2 * 4;

                    // Init.
                    if (rs.pointsX == null) {
                        // Sized from the first frame seen; the arrays are kept across frames.
                        rs.pointsX = new float[ampLen/2];
                    }
                    if (rs.pointsY == null) {
                        rs.pointsY = new float[ampLen/2];
                    }
                    rs.linePoints = new float[totalVecFloats];

                    // Capture
                    int aS  = 0;

                    for (int j = 1; j < aIt; j++) { // Skip bin 0, its frequency is 0
                        // Bin j lies j / aIt of the way to half of sR: with sR 44100 and aIt 512,
                        // bin 1 is 22050 / 512 ≈ 43 Hz. j × sR / 2 is integer arithmetic before
                        // the division.
                        float fr = (float)(j*sR/2)/aIt;

                        // Normalise x
                        float bdB = (float)((Math.log10(fr) - Math.log10(minFrequency)) * rs.pixelsPerDecade + rs.graphLeft);
                        // Decibels below maxMagnitude, always 0 or more: a magnitude of 18.1 is a
                        // tenth of the maximum and gives 20. A zero magnitude gives positive
                        // infinity.
                        float db = (float)(Math.log10((float)Math.hypot(amp[j*2], amp[j*2 + 1]) / maxMagnitude) * -20.0);

                        // Each dB moves the point graphHeight / 45 down, so 20 dB lands 4/9 of the
                        // way down; infinite values are caught by the clamp to graphBottom.
                        float bAm = rs.graphTop + ((rs.graphBottom - rs.graphTop)/-minDecibels) * db;

                        if (bAm >= rs.graphBottom) {
                            bAm = rs.graphBottom;
                        }

                        rs.pointsX[aS] = bdB;
                        rs.pointsY[aS] = bAm;

                        aS++;
                    }

                    // Line segments, 4 floats each

                    for (int aL = 0; aL < aIt - 2; aL++) {
                        // Joins point aL to aL + 1; the aIt - 1 points give aIt - 2 segments.
                        rs.linePoints[aL*4]     = rs.pointsX[aL];
                        rs.linePoints[aL*4 + 1] = rs.pointsY[aL];
                        rs.linePoints[aL*4 + 2] = rs.pointsX[aL + 1];
                        rs.linePoints[aL*4 + 3] = rs.pointsY[aL + 1];
                    }

                    canvas.drawLines(rs.linePoints, rs.tracePaint);

                    // The bottom frame line is drawn again over trace points that were clamped
                    // onto it.
                    canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphRight, rs.graphBottom, rs.framePaint);

                }
            }
        }

        if (graphMode == 1) {
            // __ Software oscilloscope

            canvas.drawLine(rs.graphLeft, rs.graphTop, rs.graphLeft, rs.graphBottom, rs.scopeFramePaint);
            canvas.drawLine(rs.graphRight, rs.graphTop, rs.graphRight, rs.graphBottom, rs.scopeFramePaint);

            // Only a twentieth of the width is drawn at each end of the top and bottom edges,
            // giving bracket corners; the dashed lines below form a cross through the centre that
            // stops a twentieth short of each side.
            canvas.drawLine(rs.graphLeft, rs.graphTop, rs.graphLeft + (rs.graphWidth / 20.0f), rs.graphTop, rs.scopeFramePaint);
            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphLeft + (rs.graphWidth / 20.0f), rs.graphBottom, rs.scopeFramePaint);

            canvas.drawLine(rs.graphRight - (rs.graphWidth / 20.0f), rs.graphTop, rs.graphRight, rs.graphTop, rs.scopeFramePaint);
            canvas.drawLine(rs.graphRight - (rs.graphWidth / 20.0f), rs.graphBottom, rs.graphRight, rs.graphBottom, rs.scopeFramePaint);

            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphRight - (rs.graphWidth / 20.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.scopeDashPaint);
            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphLeft + (rs.graphWidth / 20.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.scopeDashPaint);

            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop, rs.scopeDashPaint);
            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphBottom, rs.scopeDashPaint);

            if (captureData != null &&
                AudioFrame.isValid(captureData) &&
                captureData.dataType == 1) {
                if (captureEnabled) {
                    byte[] amp = captureData.data;
                    int ampLen = amp.length;
                    // Waveform frames are one byte per sample, so every byte is a point.
                    int aIt = ampLen/1;

                    rs.linePoints = new float[aIt*4];

                    rs.scopeRect.set(rs.graphLeft, rs.graphTop, rs.graphRight, rs.graphBottom);

                    // Capture
                    for (int j = 0; j < aIt - 1; j++) {
                        // Points are spread evenly so the first sample is at graphLeft and the
                        // last at graphRight.
                        rs.linePoints[j*4] = (rs.graphLeft + (rs.scopeRect.width() * j)/(float)(aIt - 1));
                        // Adding 128 and casting back to byte flips the top bit: a byte of -128
                        // maps to 0 (centre line), 0 maps to -128 (graphTop) and -1 maps to 127
                        // (just above graphBottom).
                        rs.linePoints[j*4 + 1] = rs.graphTop + rs.scopeRect.height()/2.0f + (rs.scopeRect.height()/2.0f)*((byte)(amp[j] + 128))/128.0f;

                        rs.linePoints[j*4 + 2] = (rs.graphLeft + (rs.scopeRect.width() * (j + 1))/(float)(aIt - 1));
                        rs.linePoints[j*4 + 3] = rs.graphTop + rs.scopeRect.height()/2.0f + (rs.scopeRect.height()/2.0f)*((byte)(amp[j + 1] + 128))/128.0f;
                    }

                    canvas.drawLines(rs.linePoints, rs.tracePaint);

                }
            }
        }

        if (graphMode == 2) {
            // __ Fourier transform

            rs.spectrumRect.set(rs.graphLeft, rs.graphTop, rs.graphRight, rs.graphBottom);

            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphRight, rs.graphBottom, rs.framePaint);

            // Grid lines at the top and at one, two and three quarters of the height; the frame
            // line marks the bottom.
            float eX = rs.spectrumRect.height()/4;

            for(int i = 0; i < 4; i++){
                canvas .drawLine(rs.spectrumRect.left, eX*i + rs.spectrumRect.top, rs.spectrumRect.right, eX*i + rs.spectrumRect.top, rs.spectrumGridPaint);
            }

            if (captureData != null &&
                AudioFrame.isValid(captureData) &&
                captureData.dataType == 0) {
                if (captureEnabled) {
                    byte[] amp = captureData.data;
                    int ampLen = amp.length;
                    int aIt = ampLen/2;

                    int sR = captureData.samplingRate;
                    sR /= 1000;

                    // One slot more than there are bins; the extra slot stays 0.
                    rs.magnitudes = new float[aIt+1];
                    rs.magnitudeLevels = new int[aIt+1];

                    for (int j = 0; j < ampLen/2; j++) {
                        // Magnitude of each (re, im) pair; drawSpectrumBars averages these per
                        // band.
                        rs.magnitudes[j] = (float) Math.hypot(amp[2*j], amp[2*j+1]);
                        rs.magnitudeLevels[j] = (int)(Math.log10(rs.magnitudes[j])*10);
                    }

                    // Both arrays must be filled before this call, since the bars read
                    // rs.magnitudes.
                    drawSpectrumBars(r, canvas, rs.spectrumRect);

                }
            }
        }

        // __ Texts

        String lbl_5  = getResources().getString(R.string.lcd_bass);
        String lbl_6  = getResources().getString(R.string.lcd_middle);
        String lbl_7  = getResources().getString(R.string.lcd_treble);

        // Band names sit at a third, two thirds and the bottom of the band area, the same
        // baselines the percentages and segment bars use.
        canvas.drawText(lbl_5, rs.bandLeft, (rs.bandTop + (rs.bandHeight / 3)), rs.bandLabelPaint);
        canvas.drawText(lbl_6, rs.bandLeft, (rs.bandTop + (2 * rs.bandHeight / 3)), rs.bandLabelPaint);
        canvas.drawText(lbl_7, rs.bandLeft, rs.bandBottom, rs.bandLabelPaint);

        // Get settings

        int level0 = bassLevel;
        // The static levels are read once into locals so the percentage, segment bar and volume
        // bar of one frame agree.
        int level1 = middleLevel;
        int level2 = trebleLevel;
        int volx = volumeLevel;

        // Set drawables

        rs.bassPercent.draw(canvas, level0);
        rs.middlePercent.draw(canvas, level1);
        rs.treblePercent.draw(canvas, level2);

        // Set Segment bar

        rs.bassBar.draw(canvas, level0/10);
        // Integer division: 0 to 9% lights no segment, 55% lights 5 and 100% lights 10.
        rs.middleBar.draw(canvas, level1/10);
        rs.trebleBar.draw(canvas, level2/10);

        rs.volumeBar.draw(canvas, volx);

        String title = presetTitle;
        String lbl5 = getResources().getString(R.string.lcd_vol);
        String left = getResources().getString(R.string.lcd_bar);
        String mid1 = getResources().getString(R.string.lcd_wave);
        String mid2 = getResources().getString(R.string.lcd_fft);
        String config1 = getResources().getString(R.string.lcd_session_title);
        String config2 = getResources().getString(R.string.lcd_session_global);

        // menuPaint still has textColor from the reset at the end of the previous frame.
        rs.titleLabel.draw(canvas, title, rs.menuPaint);
        rs.volumeLabel.draw(canvas, lbl5, rs.menuPaint);

        // The selected graph mode is drawn in the text colour
        if (graphMode == 0) {
            // All three mode names are drawn at modeLabel's position: mode 0 lights the fft
            // string, mode 1 the wave string and mode 2 the bar string, the others in
            // inactiveColor.
            rs.menuPaint.setColor(inactiveColor);
            rs.modeLabel.draw(canvas, left, rs.menuPaint);
            rs.menuPaint.setColor(inactiveColor);
            rs.modeLabel.draw(canvas, mid1, rs.menuPaint);
            rs.menuPaint.setColor(textColor);
            rs.modeLabel.draw(canvas, mid2, rs.menuPaint);
        }

        if (graphMode == 1) {
            rs.menuPaint.setColor(inactiveColor);
            rs.modeLabel.draw(canvas, left, rs.menuPaint);
            rs.menuPaint.setColor(textColor);
            rs.modeLabel.draw(canvas, mid1, rs.menuPaint);
            rs.menuPaint.setColor(inactiveColor);
            rs.modeLabel.draw(canvas, mid2, rs.menuPaint);
        }

        if (graphMode == 2) {
            rs.menuPaint.setColor(textColor);
            rs.modeLabel.draw(canvas, left, rs.menuPaint);
            rs.menuPaint.setColor(inactiveColor);
            rs.modeLabel.draw(canvas, mid1, rs.menuPaint);
            rs.menuPaint.setColor(inactiveColor);
            rs.modeLabel.draw(canvas, mid2, rs.menuPaint);
        }

        // Config
        rs.menuPaint.setColor(textColor);
        // Sets menuPaint back to textColor, which also gives the next frame's title and volume
        // label that colour.
        rs.sessionLabel.draw(canvas, config1, rs.menuPaint);

        // Session value text is drawn in inactiveColor over an activeColor box.
        canvas.drawRoundRect(rs.sessionValueRect, 10.0f, 10.0f, rs.sessionValueBackground);
        rs.sessionValueLabel.draw(canvas, config2, rs.sessionValuePaint);

        // EQ curve box

        canvas.drawRoundRect(rs.eqLeft, rs.eqTop, rs.eqRight, rs.eqBottom, 10.0f, 10.0f, rs.eqBoxPaint);

        // The midline marks a 50% band value.
        canvas.drawLine(rs.eqLeft, rs.eqTop + (rs.eqBottom - rs.eqTop) / 2, rs.eqRight, rs.eqTop + (rs.eqBottom - rs.eqTop) / 2, rs.gridPaint);

        // Skipped while EqService.bandLevels is null; otherwise it must hold at least ten values,
        // since ten are copied.
        if (EqService.bandLevels != null) {
            int[] R = EqService.bandLevels.clone();

            for (int h = 0; h < rs.eqBandValues.length; h++) {
                rs.eqBandValues[h] = R[h];
            }

            // __

            int sc = 10;

            for (int i = 0; i < sc; i++) {
                rs.eqBandIndices[i] = i;
            }

            // Point arrays are rebuilt every frame with fresh PointF objects.
            rs.eqPoints = new PointF[rs.eqBandIndices.length];
            rs.controlPointsIn = new PointF[rs.eqBandIndices.length];
            rs.controlPointsOut = new PointF[rs.eqBandIndices.length];

            for (int i = 0; i < rs.eqPoints.length; i++) {
                rs.eqPoints[i] = new PointF();
            }
            for (int i = 0; i < rs.controlPointsIn.length; i++) {
                rs.controlPointsIn[i] = new PointF();
            }
            for (int i = 0; i < rs.controlPointsIn.length; i++) {
                rs.controlPointsOut[i] = new PointF();
            }

            rs.eqRect.set(rs.eqLeft, rs.eqTop, rs.eqRight, rs.eqBottom);

            // __ Band values are percentages of the box height

            for (int i = 0; i < rs.eqPoints.length; i++) {
                // Points are spaced evenly across the box, and a value rises from the box bottom
                // as a percentage of its height: 75 in a box 200 px tall sits 50 px below the top.
                rs.eqPoints[i].set(rs.eqLeft + (rs.eqRect.width() * i) / (rs.eqPoints.length - 1), rs.eqTop + rs.eqRect.height() - rs.eqBandValues[i]*rs.eqRect.height()/100 );
            }

            // rewind clears last frame's curve before the new one is built.
            rs.eqPath.rewind();
            rs.eqPath.moveTo(rs.eqPoints[0].x, rs.eqPoints[0].y);

            // Smooth curve through the points, control points from neighbouring slopes
            for (int h = 0; h < rs.eqPoints.length - 1; h++) {

                // Each segment's control points follow the line through the neighbouring points,
                // scaled by S, so the curve's direction at a point is parallel to the chord
                // between its two neighbours; clampIndex repeats the end points for the first and
                // last segments.
                final float S = 0.15f;

                rs.eqPath.cubicTo(

                    rs.eqPoints[h].x + S*(rs.eqPoints[h + 1].x - rs.eqPoints[clampIndex(rs.eqPoints.length, h - 1)].x),
                    rs.eqPoints[h].y + S*(rs.eqPoints[h + 1].y - rs.eqPoints[clampIndex(rs.eqPoints.length, h - 1)].y),

                    rs.eqPoints[h + 1].x - S*(rs.eqPoints[clampIndex(rs.eqPoints.length, h + 2)].x - rs.eqPoints[h].x),
                    rs.eqPoints[h + 1].y - S*(rs.eqPoints[clampIndex(rs.eqPoints.length, h + 2)].y - rs.eqPoints[h].y),

                    rs.eqPoints[h + 1].x, rs.eqPoints[h + 1].y);

            }

            // The curve is stroked without fill in activeColor.
            canvas.drawPath(rs.eqPath, rs.eqCurvePaint);

        }
    }

    /**
     * Draws the same graph modes as drawFullMode for layoutMode 1, where the graph fills most of
     * the view, leaving out the band rows, volume bar, menu texts and EQ box.
     */
    public final synchronized void drawGraphMode(Object r, Canvas canvas, AudioFrame captureData) {
        RenderState rs = (RenderState)r;

        if (graphMode == 0) {
            // __ Spectrum analyser

            for (float decade : rs.frequencyGridX) {
                canvas.drawLine(decade, rs.graphBottom, decade, rs.graphTop, rs.gridPaint);
            }
            for (float decibel : rs.decibelGridY) {
                canvas.drawLine(rs.graphLeft, decibel, rs.graphRight, decibel, rs.gridPaint);
            }

            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphLeft, rs.graphTop, rs.framePaint);
            canvas.drawLine(rs.graphLeft, rs.graphTop, rs.graphRight, rs.graphTop, rs.framePaint);
            canvas.drawLine(rs.graphRight, rs.graphTop, rs.graphRight, rs.graphBottom, rs.framePaint);
            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphRight, rs.graphBottom, rs.framePaint);

            // __ Labels
            if (Build.VERSION.SDK_INT >= 24) {
                rs.frequencyLabels.forEach(new BiConsumer<String, Float>() {
                    @Override
                    public void accept(String label, Float pos) {
                        Canvas canv = canvas;
                        float tmp1 = pos;
                        RenderState sub = rs;
                        canv.drawText(label, tmp1 - (sub.axisLabelWidth >> 1), sub.graphBottom + sub.axisLabelHeight, sub.axisLabelPaint);
                    }
                });
            }

            // __ Wave data

            if (captureData != null &&
                AudioFrame.isValid(captureData) &&
                captureData.dataType == 0) {
                if (captureEnabled) {
                    byte[] amp = captureData.data;
                    int ampLen = amp.length;
                    int sR     = captureData.samplingRate;
                    sR /= 1000;
                    int aIt = ampLen/2;

                    int totalVecFloats = ampLen / 2 * 4;

                    // Init.
                    if (rs.pointsX == null) {
                        rs.pointsX = new float[ampLen/2];
                    }
                    if (rs.pointsY == null) {
                        rs.pointsY = new float[ampLen/2];
                    }
                    rs.linePoints = new float[totalVecFloats];

                    // Capture
                    int aS  = 0;

                    for (int j = 1; j < aIt; j++) { // Skip bin 0, its frequency is 0
                        // Frequency of bin j, worked out as in drawFullMode: j × sR / 2 in integer
                        // arithmetic, then divided by aIt.
                        float arrayPos = (float)(j*sR/2)/aIt;

                        // Normalise x
                        float bdB = (float)((Math.log10(arrayPos) - Math.log10(minFrequency)) * rs.pixelsPerDecade + rs.graphLeft);
                        float db  = (float)(Math.log10((float)Math.hypot(amp[j*2], amp[j*2 + 1]) / maxMagnitude) * -20.0);

                        // dB below maxMagnitude mapped down from graphTop at graphHeight / 45 per
                        // dB, clamped to graphBottom below.
                        float bAm = rs.graphTop + ((rs.graphBottom - rs.graphTop)/-minDecibels) * db;

                        if (bAm >= rs.graphBottom) {
                            bAm = rs.graphBottom;
                        }

                        rs.pointsX[aS] = bdB;
                        rs.pointsY[aS] = bAm;

                        aS++;
                    }

                    // Line segments, 4 floats each
                    canvas.save();

                    for (int aL = 0; aL < aIt - 2; aL++) {
                        rs.linePoints[aL*4] = rs.pointsX[aL];
                        rs.linePoints[aL*4 + 1] = rs.pointsY[aL];
                        rs.linePoints[aL*4 + 2] = rs.pointsX[aL + 1];
                        rs.linePoints[aL*4 + 3] = rs.pointsY[aL + 1];
                    }

                    canvas.drawLines(rs.linePoints, rs.tracePaint);

                    canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphRight, rs.graphBottom, rs.framePaint);

                    // Pairs with the save above.
                    canvas.restore();
                }
            }
        }

        if (graphMode == 1) {
            // __ Software oscilloscope

            canvas.drawLine(rs.graphLeft, rs.graphTop, rs.graphLeft, rs.graphBottom, rs.scopeFramePaint);
            canvas.drawLine(rs.graphRight, rs.graphTop, rs.graphRight, rs.graphBottom, rs.scopeFramePaint);

            canvas.drawLine(rs.graphLeft, rs.graphTop, rs.graphLeft + (rs.graphWidth / 20.0f), rs.graphTop, rs.scopeFramePaint);
            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphLeft + (rs.graphWidth / 20.0f), rs.graphBottom, rs.scopeFramePaint);

            canvas.drawLine(rs.graphRight - (rs.graphWidth / 20.0f), rs.graphTop, rs.graphRight, rs.graphTop, rs.scopeFramePaint);
            canvas.drawLine(rs.graphRight - (rs.graphWidth / 20.0f), rs.graphBottom, rs.graphRight, rs.graphBottom, rs.scopeFramePaint);

            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphRight - (rs.graphWidth / 20.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.scopeDashPaint);
            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphLeft + (rs.graphWidth / 20.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.scopeDashPaint);

            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop, rs.scopeDashPaint);
            canvas.drawLine(rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphTop + (rs.graphHeight / 2.0f), rs.graphLeft + (rs.graphWidth / 2.0f), rs.graphBottom, rs.scopeDashPaint);

            if (captureData != null &&
                AudioFrame.isValid(captureData) &&
                captureData.dataType == 1) {
                if (captureEnabled) {
                    byte[] amp = captureData.data;
                    int ampLen = amp.length;
                    // One byte per waveform sample, drawn with the same top-bit flip as in
                    // drawFullMode.
                    int aIt = ampLen/1;

                    rs.linePoints = new float[aIt*4];

                    rs.scopeRect.set(rs.graphLeft, rs.graphTop, rs.graphRight, rs.graphBottom);

                    // Capture
                    for (int j = 0; j < aIt - 1; j++) {
                        rs.linePoints[j*4] = (rs.graphLeft + (rs.scopeRect.width() * j)/(float)(aIt - 1));
                        rs.linePoints[j*4 + 1] = rs.graphTop + rs.scopeRect.height()/2.0f + (rs.scopeRect.height()/2.0f)*((byte)(amp[j] + 128))/128.0f;

                        rs.linePoints[j*4 + 2] = (rs.graphLeft + (rs.scopeRect.width() * (j + 1))/(float)(aIt - 1));
                        rs.linePoints[j*4 + 3] = rs.graphTop + rs.scopeRect.height()/2.0f + (rs.scopeRect.height()/2.0f)*((byte)(amp[j + 1] + 128))/128.0f;
                    }

                    canvas.drawLines(rs.linePoints, rs.tracePaint);
                }
            }
        }

        if (graphMode == 2) {
            // __ Fourier transform

            rs.spectrumRect.set(rs.graphLeft, rs.graphTop, rs.graphRight, rs.graphBottom);

            canvas.drawLine(rs.graphLeft, rs.graphBottom, rs.graphRight, rs.graphBottom, rs.framePaint);

            float eX = rs.spectrumRect.height()/4;

            for(int i = 0; i < 4; i++){
                canvas .drawLine(rs.spectrumRect.left, eX*i + rs.spectrumRect.top, rs.spectrumRect.right, eX*i + rs.spectrumRect.top, rs.spectrumGridPaint);
            }

            if (captureData != null &&
                AudioFrame.isValid(captureData) &&
                captureData.dataType == 0) {
                if (captureEnabled) {
                    byte[] amp = captureData.data;
                    int ampLen = amp.length;
                    int aIt = ampLen/2;

                    int sR = captureData.samplingRate;
                    sR /= 1000;

                    rs.magnitudes = new float[aIt+1];
                    rs.magnitudeLevels = new int[aIt+1];

                    for (int j = 0; j < ampLen/2; j++) {
                        rs.magnitudes[j] = (float) Math.hypot(amp[2*j], amp[2*j+1]);
                        rs.magnitudeLevels[j] = (int)(Math.log10(rs.magnitudes[j])*10);
                    }

                    // Same bar pipeline as the full layout, with the spectrum area set to the
                    // enlarged graph bounds.
                    drawSpectrumBars(r, canvas, rs.spectrumRect);

                }
            }
        }
    }

    //

    public final int findFrequencyIndex(int m) {
        // Linear search returning the first exact match, or -1 when the value isn't in
        // gridFrequencies.
        for (int j = 0; j < gridFrequencies.length; j++) {
            if (gridFrequencies[j] == m) {
                return j;
            }
        }
        return -1;
    }

    /*
     * Rendering loop, runs until the sample buffer is released
     */
    public static void renderLoop(LcdSurfaceView view, SurfaceHolder holder, Object renderObject) {
        // Runs on the render thread: each pass draws one frame from the latest capture frame, then
        // blocks for the next frame and returns once the buffer is released.
        final RenderState rs = (RenderState) renderObject;
        final SampleBuffer buffer = view.sampleBuffer;

        // The first frame is one that surfaceCreated made fresh, so it fails isValid and the first
        // pass draws only grids and texts.
        AudioFrame captureData = buffer.acquire();
        // Layout is recomputed when the layout mode changes
        boolean state = true, lastState = true;

        while (true) {
            // Frame start time
            view.frameStartTime = System.nanoTime();

            Canvas canvas = null;

            try {
                // lockCanvas can return null, for example when the surface isn't ready; then
                // nothing is drawn or posted this pass.
                canvas = holder.lockCanvas();

                if (canvas != null) {

                    // Set every frame so a change to surfaceColor shows on the next frame.
                    rs.surfacePaint.setColor(view.surfaceColor);

                    canvas.drawRoundRect(rs.surfaceRect, rs.cornerRadius, rs.cornerRadius, rs.surfacePaint);

                    // state and lastState make each switch between layouts rerun computeLayout
                    // once. Both start true, so mode 0 lays out on its first frame and sets state
                    // false; switching to 1 finds lastState true, lays out and sets state true for
                    // the way back.
                    if (layoutMode == 0) {
                        if (state) {
                            view.computeLayout(renderObject);
                            state = false;
                            lastState = true;
                        }
                        view.drawFullMode(renderObject, canvas, captureData);
                    }

                    if (layoutMode == 1) {
                        if (lastState) {
                            view.computeLayout(renderObject);
                            lastState = false;
                            state = true;
                        }
                        view.drawGraphMode(renderObject, canvas, captureData);
                    }

                    // The throttling sleep happens while the canvas is still locked, so posting
                    // waits until about 50 ms after frameStartTime.
                    view.getFps();

                    NinePatchDrawable np = view.frameDrawable;

                    // The border is drawn last so it sits over the background and the graph.
                    if (np != null) {
                        np.setBounds(0, 0, view.getWidth(), view.getHeight());
                        np.draw(canvas);
                    }

                }
            }
            catch (IllegalArgumentException e) {
                // Skip this frame
            }
            finally {
                // Posts whatever was drawn, including after an exception, so the canvas is never
                // left locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Wait for the next capture frame until the buffer is released
            try {
                // Waits without a timeout; null means surfaceDestroyed released the buffer.
                captureData = buffer.awaitFrame(-1);
                if (captureData == null) {
                    return;
                }
            } catch (InterruptedException e) {
                // After an interrupt the loop draws again with the previous capture frame.
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the view, so a change made through here waits for any frame or relayout in
     * progress to finish.
     */
    public synchronized void setGraphMode(int mode) { graphMode = mode; }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        // Recomputes the layout for the new size once any frame in progress ends (computeLayout
        // takes the draw methods' lock), and wakes the render thread, so it draws with the new
        // layout without waiting for capture data.
        this.computeLayout(renderState);
        sampleBuffer.requestRedraw();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Sets released and wakes the render thread so awaitFrame returns null and the loop
        // returns.
        final SampleBuffer buffer = sampleBuffer;
        synchronized (buffer) {
            buffer.released = true;
            buffer.notify();
        }
        // Joins until the thread has really ended, retrying on interrupts, so no frame is drawn on
        // the surface after this method returns.
        if (renderThread != null) {
            while (true) {
                try {
                    renderThread.join();
                    break;
                } catch (InterruptedException e) {}
            }
            renderThread = null;
        }
    }
}
