// Stand-in for Toasty's R class (es.dmoral.toasty.R): its icon, which the app's resources hold.
package es.dmoral.toasty;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_check_white_48dp = com.ralranix.agri.app.R.drawable.ic_check_white_48dp;

        private drawable() {
        }
    }
}
