package video.reface.apz.deeplinks

import video.reface.apz.BaseActivity

/**
 * Declares no members; all of its behaviour comes from BaseActivity.
 */
class DeepLinkingActivity: BaseActivity() {
}
