package video.reface.apz;

import androidx.appcompat.app.AppCompatActivity;

import video.reface.apz.analytics.Analytics;

/**
 * Every screen of the app extends it; its analytics is the application's.
 */
public class BaseActivity extends AppCompatActivity {
    public Analytics getAnalytics() {
        return ((RefaceApp) getApplication()).getAnalytics();
    }
}
