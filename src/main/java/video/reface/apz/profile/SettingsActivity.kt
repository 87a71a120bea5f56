/*
 * Everything is built once in onCreate from the app's instance id, its billing flags and the
 * package's version. Each button then opens a screen, an email chooser, the clipboard or a confirm
 * dialog. The account id read here is reused for display, copying and the feedback subject.
 */
package video.reface.apz.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider
import video.reface.apz.BaseActivity
import video.reface.apz.BuildConfig
import video.reface.apz.R
import video.reface.apz.billing.BuyActivity
import video.reface.apz.debug.DebugSettingsActivity
import video.reface.apz.util.refaceApp

/**
 * Opened by the profile's settings button: the account id (copyable), the app version, the
 * subscription state with "get Pro", feedback, erasing the user's faces and, in debug builds, the
 * debug screen.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Shown here, copied by the copy button and put into the feedback subject.
        val accountId = refaceApp().instanceId.id
        findViewById<TextView>(R.id.accountIdValue).text = accountId
        findViewById<View>(R.id.copyAccountId).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is labelled with the account id string resource, and its text is the bare
            // id.
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.settings_account_id), accountId))
            Toast.makeText(this, R.string.settings_account_id_copied, Toast.LENGTH_SHORT).show()
        }

        // A null versionName shows as an empty version.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        findViewById<TextView>(R.id.appVersion).text = getString(R.string.settings_app_version, versionName)

        // Subscribers see their status; everyone else the free plan and the way to Pro.
        val billing = refaceApp().billing
        // This one flag drives four views: the Pro views show when it is true, and the free plan
        // and "get Pro" show when it is false.
        val bro = billing.broPurchased
        findViewById<View>(R.id.ourBro).isGone = !bro
        findViewById<View>(R.id.proSince).isGone = !bro
        // The ads-removed line follows its own purchase flag, independent of bro.
        findViewById<View>(R.id.adsRemoved).isGone = !billing.removeAdsPurchased
        findViewById<View>(R.id.refaceForFree).isGone = bro
        findViewById<View>(R.id.getPro).apply {
            isGone = bro
            setOnClickListener {
                // BuyActivity is started for a result under request code 42, with previous_screen
                // set to "settings".
                startActivityForResult(
                    Intent(this@SettingsActivity, BuyActivity::class.java)
                        .putExtra("previous_screen", "settings"),
                    42
                )
            }
        }

        findViewById<View>(R.id.sendFeedback).setOnClickListener {
            // The bare mailto: Uri with ACTION_SENDTO lets only email apps answer. No recipient is
            // filled in.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject, accountId))
            // The chooser asks every time, even if a default email app is set.
            startActivity(Intent.createChooser(intent, getString(R.string.settings_send_feedback)))
        }

        // Erases the user's own faces (rows and files), as "Delete all" on the edit faces screen.
        findViewById<View>(R.id.eraseData).setOnClickListener {
            // Nothing is erased until the user confirms. The negative button just closes the
            // dialog.
            AlertDialog.Builder(this)
                .setTitle(R.string.settings_erase_data_confirm_title)
                .setPositiveButton(R.string.edit_faces_confirm_yes) { _, _ ->
                    ViewModelProvider(this).get(EditFacesViewModel::class.java).deleteAll()
                }
                .setNegativeButton(R.string.edit_faces_confirm_no) { _, _ -> }
                .create()
                .show()
        }

        findViewById<View>(R.id.debugSettings).apply {
            // BuildConfig.DEBUG is false in release builds, so the entry is hidden there.
            isGone = !BuildConfig.DEBUG
            setOnClickListener {
                startActivity(Intent(this@SettingsActivity, DebugSettingsActivity::class.java))
            }
        }
    }
}
