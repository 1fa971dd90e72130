package app.equalizer;

public final class DefaultListener implements d.b.b.b.a0.e_2.b_2 {
    /**
     * The class has no state, so this one shared instance serves every caller.
     */
    public static final DefaultListener INSTANCE = new DefaultListener();
}
