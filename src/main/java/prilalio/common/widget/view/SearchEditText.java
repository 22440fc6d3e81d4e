package prilalio.common.widget.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * 搜索的时候的EditText
 */
class SearchEditText extends AppCompatEditText {

    private SearchView mSearchView;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before any focus or window-focus event, because both handlers below use
     * mSearchView without a null check.
     */
    void setSearchView(SearchView searchView) {
        mSearchView = searchView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // When the window regains focus while the search view holds focus and this field is
        // visible, the keyboard is requested again.
        if (hasWindowFocus && mSearchView.hasFocus() && getVisibility() == VISIBLE) {
            final InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
            // In landscape mode, also make sure the ime is visible.
            if (isLandscape(getContext())) {
                mSearchView.setSoftInputVisible(true);
            }
        }
    }

    /**
     * Notifies the search view whenever the focus state changes.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Forwards every focus change, both gain and loss; SearchView checks the field's focus
        // itself.
        mSearchView.onEditTextFocused();
    }

    /**
     * Checks if the device is in landscape orientation.
     *
     * @param context the context whose configuration is checked
     * @return true if we're in landscape mode
     */
    static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
