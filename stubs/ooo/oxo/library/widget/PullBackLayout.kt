// Small working replacement for the PullBackLayout widget, which no registry here serves: a
// layout whose child follows a vertical pull and that tells its Callback about the pull. A pull
// longer than a sixth of the layout's height completes; a shorter one springs back.
package ooo.oxo.library.widget

import android.content.Context
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class PullBackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    interface Callback {
        fun onPullStart()
        fun onPull(progress: Float)
        fun onPullCancel()
        fun onPullComplete()
    }

    private var callback: Callback? = null

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f / 8f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = true

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = top

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = 0

        override fun getViewVerticalDragRange(child: View): Int = height

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            callback?.onPullStart()
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (height > 0) callback?.onPull(Math.min(1f, Math.abs(top).toFloat() / height))
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (Math.abs(releasedChild.top) > height / 6) {
                callback?.onPullComplete()
            } else {
                callback?.onPullCancel()
                springBack()
            }
        }
    })

    private fun springBack() {
        dragHelper.settleCapturedViewAt(0, 0)
        invalidate()
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }
}
