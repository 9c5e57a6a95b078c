// Stand-in for the DirectTap ad SDK, which no registry here serves. The ad network is not rebuilt:
// icons and banners are plain empty views of the requested size.
package com.directtap;

import android.app.Activity;
import android.util.Log;

public class DirectTap {

    public static class Starter {
        private final Activity activity;
        private final String key;
        private boolean testMode;

        public Starter(Activity activity, String key) {
            this.activity = activity;
            this.key = key;
        }

        public Starter setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /**
         * Only writes a log line naming the activity, key and test flag. In this stub the key is
         * never checked and no ad service is started, unlike the real SDK, whose start sets up its
         * ads.
         */
        public void start() {
            Log.i("DirectTap", "start " + activity.getClass().getSimpleName() + " key " + key + " test " + testMode);
        }
    }

    public static class Icon {
        private final Activity activity;
        private int size, number, orientation;

        public Icon(Activity activity) {
            this.activity = activity;
        }

        public Icon setIconSize(int size) {
            this.size = size;
            return this;
        }

        public Icon setIconNumber(int number) {
            this.number = number;
            return this;
        }

        public Icon setIconOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public DirectTapIcon build() {
            // Orientation 0 lays the icons in a row, 1 in a column.
            return orientation == 0 ? new DirectTapIcon(activity, size * number, size)
                    : new DirectTapIcon(activity, size, size * number);
        }
    }

    public static class Banner {
        protected final Activity activity;
        protected boolean fitScreenWidth;

        public Banner(Activity activity) {
            this.activity = activity;
        }

        public Banner setBannerFitScreenWidth(boolean fit) {
            fitScreenWidth = fit;
            return this;
        }

        public DirectTapBanner build() {
            return new DirectTapBanner(activity, fitScreenWidth, 50);
        }
    }

    public static class LargeBanner extends Banner {
        public LargeBanner(Activity activity) {
            super(activity);
        }

        @Override
        public DirectTapBanner build() {
            return new DirectTapBanner(activity, fitScreenWidth, 100);
        }
    }
}
