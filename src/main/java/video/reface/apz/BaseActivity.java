package video.reface.apz;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import video.reface.apz.analytics.Analytics;
import video.reface.apz.billing.ThanksDialog;

/**
 * Every screen of the app extends it; its analytics is the application's. A purchase made in a
 * buy screen opened for request 42 is thanked for here (ThanksDialog), with the two hooks below.
 */
public class BaseActivity extends AppCompatActivity {
    public Analytics getAnalytics() {
        return ((RefaceApp) getApplication()).getAnalytics();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42 && resultCode == RESULT_OK) {
            ThanksDialog dialog = new ThanksDialog();
            dialog.setDismissListener(() -> {
                onDismissThanksDialog();
                return Unit.INSTANCE;
            });
            dialog.show(getSupportFragmentManager(), ThanksDialog.class.getSimpleName());
            onShowThanksDialog();
        }
    }

    /** The thanks dialog for a purchase is showing. */
    public void onShowThanksDialog() {
    }

    /** The thanks dialog was dismissed. */
    public void onDismissThanksDialog() {
    }
}
