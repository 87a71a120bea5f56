package video.reface.apz.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class FaceGridViewItem : FrameLayout {

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    // Uses the width for both dimensions so the item stays square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is ignored. A cell measured 120px wide is also 120px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
