// Stand-in for the side-menu layout ActionsContentView: a FrameLayout whose first child is the
// actions part (the menu) and second child the content part. Exactly one of them is visible;
// the content is shown until showActions() is called. The look-and-feel setters change nothing.
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout {

    private boolean actionsShown;

    public ActionsContentView(Context context) {
        super(context);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionsContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showActions() {
        actionsShown = true;
        applyVisibility();
    }

    public void showContent() {
        actionsShown = false;
        applyVisibility();
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    /** Every addView form ends here, so children get the right visibility as they arrive. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyVisibility();
    }

    /**
     * Shows only one part at a time, whereas the library slides the content aside to uncover the
     * actions beneath it.
     */
    private void applyVisibility() {
        View actions = getChildAt(0);
        View content = getChildAt(1);
        if (actions != null) actions.setVisibility(actionsShown ? VISIBLE : GONE);
        if (content != null) content.setVisibility(actionsShown ? GONE : VISIBLE);
    }

    public void setSwipingType(int type) {
    }

    public void setActionsSpacingWidth(int width) {
    }

    public void setFadeType(int type) {
    }

    public void setFadeValue(int value) {
    }

    public void setShadowWidth(int width) {
    }
}
