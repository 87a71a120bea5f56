package video.reface.apz.deeplinks

import android.content.Intent
import android.os.Bundle
import video.reface.apz.BaseActivity
import video.reface.apz.billing.BuyActivity
import video.reface.apz.billing.WeeklyPromoActivity
import video.reface.apz.home.HomeActivity

/**
 * The target of reface:// links (see the manifest). reface://buy and reface://weekly open that
 * purchase screen over home; any other link opens home. Then it closes.
 */
class DeepLinkingActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val home = Intent(this, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val target = when (intent.data?.host) {
            "buy" -> Intent(this, BuyActivity::class.java)
            "weekly" -> Intent(this, WeeklyPromoActivity::class.java)
            else -> null
        }?.putExtra("previous_screen", "deeplink")

        if (target == null) {
            startActivity(home)
        } else {
            startActivities(arrayOf(home, target))
        }
        finish()
    }
}
