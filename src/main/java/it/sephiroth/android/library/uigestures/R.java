package it.sephiroth.android.library.uigestures;

public final class R {

    private R() {}

    public final static class dimen {
        public static final int gestures_config_minScalingSpan = 0x7f060054;
        public static final int gestures_screen_edge_limit = 0x7f060055;

        private dimen() {}
    }

}
