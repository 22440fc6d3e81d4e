/*
 * Search box built from an inflated SearchEditText, a clear icon and a submit button. Each text
 * change goes through onQueryChanged, which notifies the query listener only when the text differs
 * from the last one seen. Editor actions and the submit button go to submitQuery. The keyboard is
 * shown by requesting focus and posting showImeRunnable, and hidden by cancelling that runnable
 * and asking InputMethodManager to hide it. The static COMPAT helper looks up extra EditText and
 * InputMethodManager methods once and quietly skips any it cannot find.
 */
package prilalio.common.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilalio.common.R;

import java.lang.reflect.Method;

/**
 * search view
 */
public class SearchView extends FrameLayout {
    /**
     * Linked back to this view through setSearchView, so its window-focus and focus callbacks can
     * reach this class.
     */
    private SearchEditText searchEditText;
    private AppCompatImageView clearButton;
    private AppCompatButton btnSubmit;

    private OnQueryTextListener queryTextListener;
    /**
     * Called from showKeyboard, not on every focus change.
     */
    View.OnFocusChangeListener focusChangeListener;


    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CutPasteId") public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this, true);

        // setSearchView must run before any focus callback, because SearchEditText calls into
        // mSearchView without a null check.
        searchEditText = (SearchEditText) findViewById(R.id.et_search_text);
        searchEditText.setSearchView(this);
        clearButton = (AppCompatImageView) findViewById(R.id.btn_clear_search_text);
        btnSubmit = (AppCompatButton) findViewById(R.id.btn_search_submit);

        OnClickListener clickListener = new OnClickListener() {
            @Override public void onClick(View v) {
                // Emptying the text passes "" through onQueryChanged; setIconified(true) then
                // focuses the field and shows the keyboard.
                if (v == clearButton) {
                    searchEditText.setText("");
                    setIconified(true);
                } else if (v == searchEditText) {
                    showKeyboard();
                } else if (v == btnSubmit) {
                    submitQuery();
                }
            }
        };

        clearButton.setOnClickListener(clickListener);
        searchEditText.setOnClickListener(clickListener);
        btnSubmit.setOnClickListener(clickListener);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change is forwarded; duplicate filtering happens in onQueryChanged.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s);
            }

            @Override public void afterTextChanged(Editable s) {
                // Empty text makes the clear icon INVISIBLE. It is switched back only from
                // INVISIBLE, so any other hidden state is left alone.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else if (clearButton.getVisibility() == View.INVISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Every editor action, whatever its actionId, submits and is reported as handled.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });

        DrawableCompat.setTint(clearButton.getDrawable(), ContextCompat.getColor(context, R.color.a1_gray));
    }

    /**
     * The last text seen by onQueryChanged, null at first, so the first non-null change always
     * notifies.
     */
    private CharSequence lastQuery;

    /**
     * Refuses focus while clearFocus is running; otherwise the request goes to the edit text.
     */
    @Override public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Don't accept focus if in the middle of clearing focus
        return !clearingFocus && isFocusable() ? searchEditText.requestFocus(direction, previouslyFocusedRect) : false;
    }

    /**
     * true focuses the field and shows the keyboard; false clears focus and hides the keyboard.
     */
    public void setIconified(boolean iconify) {
        if (iconify) {
            setImeVisibility(true);
        } else {
            clearFocus();
        }
    }

    /**
     * Passes the value straight through, so setExpanded(true) shows the keyboard.
     */
    public void setExpanded(boolean expanded) {
        setIconified(expanded);
    }

    private boolean clearingFocus;

    /**
     * Clear the focus of the view.
     */
    @Override
    public void clearFocus() {
        // The flag stays set through the hide and clear steps so that any requestFocus reaching
        // this view meanwhile is refused. It is reset at the end.
        clearingFocus = true;
        setImeVisibility(false);
        super.clearFocus();
        searchEditText.clearFocus();
        clearingFocus = false;
    }

    /**
     * Called by EditText when the focus state changes.
     */
    void onEditTextFocused() {
        // Only gaining focus acts; losing focus does nothing here.
        if (searchEditText.hasFocus()) {
            showKeyboard();
        }
    }

    void showKeyboard() {
        // These reach the edit text's hooks only if the lookups in COMPAT found them; otherwise
        // both calls do nothing.
        COMPAT.callBeforeTextChanged(searchEditText);
        COMPAT.callAfterTextChanged(searchEditText);
        if (focusChangeListener != null) {
            // Reports the edit text's current focus state, with this SearchView as the view.
            focusChangeListener.onFocusChange(SearchView.this, searchEditText.hasFocus());
        }
    }

    void onQueryChanged(CharSequence text) {
        // Notify query listener if it exists and the query changed since last propagated
        if (queryTextListener != null && !TextUtils.equals(text, lastQuery)) {
            queryTextListener.onQueryTextChange(text.toString());
        }
        lastQuery = text.toString();
    }

    void submitQuery() {
        CharSequence query = searchEditText.getText();
        // Empty or whitespace-only text, such as "  " with trimmed length 0, does nothing. If the
        // listener returns true the keyboard stays; with no listener or a false return the
        // keyboard is hidden.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString())) {
                setImeVisibility(false);
            }
        }
    }

    /**
     * ime visible and hidden.
     */
    void setImeVisibility(boolean visible) {
        if (visible) {
            searchEditText.requestFocus();
            // The keyboard request runs on a later message-queue pass, after requestFocus has
            // returned.
            post(showImeRunnable);
        } else {
            // Cancelling the pending show stops a quick show-then-hide from bringing the keyboard
            // back.
            removeCallbacks(showImeRunnable);
            // Hide the keyboard
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }

            // Also drops focus from the field, so a later setImeVisibility(true) has to request it
            // again.
            searchEditText.clearFocus();
        }
    }

    private Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // Tries the looked-up unchecked method first and falls back to showSoftInput with
                // this SearchView.
                COMPAT.showSoftInputCompat(imm, SearchView.this, 0);
            }
        }
    };

    void setSoftInputVisible(boolean visible) {
        // Used by SearchEditText in landscape when its window regains focus; it does nothing if
        // the method was not found.
        COMPAT.setImeVisible(searchEditText, visible);
    }

    public void setImeOptions(int imeOptions) {
        searchEditText.setImeOptions(imeOptions);
    }

    public void setQueryHint(CharSequence queryHint) {
        searchEditText.setHint(queryHint);
    }

    /**
     * Disabled means INVISIBLE, keeping its layout space, as well as not clickable.
     */
    public void setSubmitButtonEnabled(boolean enabled) {
        if (enabled) {
            btnSubmit.setVisibility(VISIBLE);
        } else {
            btnSubmit.setVisibility(INVISIBLE);
        }
        btnSubmit.setEnabled(enabled);
    }

    public CharSequence getQuery() {
        return searchEditText.getText();
    }

    /**
     * submit and set Query.
     */
    public void setQuery(CharSequence query, boolean submit) {
        // setText runs the TextWatcher, so the listener may be notified before any submit. The
        // cursor moves to the end only for a non-null query. submitQuery is reached only for
        // non-empty text, and it further ignores whitespace-only text.
        searchEditText.setText(query);
        if (query != null) {
            searchEditText.setSelection(searchEditText.length());
        }
        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public interface OnQueryTextListener {
        /**
         * Called when the user submits the query. This could be due to a key press on the
         * keyboard or due to pressing a submit button.
         */
        boolean onQueryTextSubmit(String query);

        /**
         * Called when the query text is changed by the user.
         */
        boolean onQueryTextChange(String newText);
    }

    /**
     * A single static instance, so the lookups run once when the class is loaded.
     */
    static final ReflectionHelper COMPAT = new ReflectionHelper();

    private static class ReflectionHelper {
        private Method beforeTextChangedMethod;
        private Method afterTextChangedMethod;
        private Method ensureImeVisibleMethod;
        private Method showSoftInputMethod;

        ReflectionHelper() {
            try {
                // getDeclaredMethod searches only methods declared on EditText itself, while
                // getMethod below searches public ones, including inherited ones. A failed lookup
                // leaves the field null, and each wrapper checks for null.
                beforeTextChangedMethod = EditText.class.getDeclaredMethod("doBeforeTextChanged");
                beforeTextChangedMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }

            try {
                afterTextChangedMethod = EditText.class.getDeclaredMethod("doAfterTextChanged");
                afterTextChangedMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }

            try {
                ensureImeVisibleMethod = EditText.class.getMethod("ensureImeVisible", boolean.class);
                ensureImeVisibleMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }

            try {
                showSoftInputMethod = InputMethodManager.class.getMethod(
                        "showSoftInputUnchecked", int.class, ResultReceiver.class);
                showSoftInputMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
        }

        void callBeforeTextChanged(EditText view) {
            if (beforeTextChangedMethod != null) {
                // Any exception from invoke is swallowed, so a failed call does nothing.
                try {
                    beforeTextChangedMethod.invoke(view);
                } catch (Exception ignored) {
                }
            }
        }

        void callAfterTextChanged(EditText view) {
            if (afterTextChangedMethod != null) {
                try {
                    afterTextChangedMethod.invoke(view);
                } catch (Exception ignored) {
                }
            }
        }

        void setImeVisible(EditText view, boolean visible) {
            if (ensureImeVisibleMethod != null) {
                try {
                    ensureImeVisibleMethod.invoke(view, visible);
                } catch (Exception ignored) {
                }
            }
        }

        void showSoftInputCompat(InputMethodManager imm, View view, int flags) {
            if (showSoftInputMethod != null) {
                try {
                    // Passes a null ResultReceiver. On success it returns early; any exception
                    // falls through to the normal showSoftInput.
                    showSoftInputMethod.invoke(imm, flags, null);
                    return;
                } catch (Exception ignored) {
                }
            }
            imm.showSoftInput(view, flags);
        }
    }
}
