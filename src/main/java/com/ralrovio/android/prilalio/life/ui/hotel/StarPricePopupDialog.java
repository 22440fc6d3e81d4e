/*
 * Shows a bottom-anchored filter dialog with two groups of options: star levels, where several can
 * be chosen, and price ranges, where only one can be chosen. The constructor restores an earlier
 * choice from a comma-separated star code string and a price lower bound. onClick keeps the view
 * selection, the star counter `count` and the `lowRate`/`highRate` bounds in step with each other.
 * The submit button turns that state into display text, a code string and two bounds, and hands
 * them to the registered ChoicedListener. clear() resets views and state without notifying anyone.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;

public class StarPricePopupDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Number of the four concrete star options now selected. It returns the "no limit" option to
     * selected when it drops to 0, and clears every star option when it reaches 4.
     */
    private int count = 0;
    private TextView tv_star_no_limit, tv_star_1, tv_star_2, tv_star_3, tv_star_4;

    private TextView tv_price_no_limit, tv_price_under_150, tv_price_under_300, tv_price_under_450, tv_price_under_600, tv_price_under_1000, tv_price_overrise_1000;

    /**
     * Price bounds that are passed to the listener. A value of 0/0 means no price limit; otherwise
     * each pair is one of the fixed ranges set in the constructor or in onClick.
     */
    private int lowRate = 0;
    private int highRate = 0;
    /**
     * Lower bound of the price range to preselect. Only 0, 1, 150, 301, 451, 601 and 1001 match an
     * option. Any other nonzero value unselects "no limit", selects no option and leaves both
     * bounds at 0.
     */
    private int mPrice = 0;
    private ChoicedListener mChoicedListener;
    /**
     * Star codes to preselect, in the same comma-separated form that onSubmit produces, for
     * example "0,1,2,5".
     */
    private String mStars;

    public StarPricePopupDialog(Context context, String stars, int price) {
        super(context, R.style.Dialog_Bottom);
        // The content is set here in the constructor, so the findViewById lookups below already
        // find their views before onCreate runs.
        setContentView(R.layout.dialog_hotel_star_price);
        mStars = stars;
        mPrice = price;
        tv_star_no_limit = (TextView) findViewById(R.id.tv_star_no_limit);
        tv_star_1 = (TextView) findViewById(R.id.tv_star_1);
        tv_star_2 = (TextView) findViewById(R.id.tv_star_2);
        tv_star_3 = (TextView) findViewById(R.id.tv_star_3);
        tv_star_4 = (TextView) findViewById(R.id.tv_star_4);

        tv_price_no_limit = (TextView) findViewById(R.id.tv_price_no_limit);
        tv_price_under_150 = (TextView) findViewById(R.id.tv_price_under_150);
        tv_price_under_300 = (TextView) findViewById(R.id.tv_price_under_300);
        tv_price_under_450 = (TextView) findViewById(R.id.tv_price_under_450);
        tv_price_under_600 = (TextView) findViewById(R.id.tv_price_under_600);
        tv_price_under_1000 = (TextView) findViewById(R.id.tv_price_under_1000);
        tv_price_overrise_1000 = (TextView) findViewById(R.id.tv_price_overrise_1000);

        // "No limit" is selected by default in both groups. The restore steps below unselect it
        // when a previous choice was passed in.
        tv_star_no_limit.setSelected(true);
        tv_star_no_limit.setOnClickListener(this);
        tv_star_1.setOnClickListener(this);
        tv_star_2.setOnClickListener(this);
        tv_star_3.setOnClickListener(this);
        tv_star_4.setOnClickListener(this);

        tv_price_no_limit.setSelected(true);
        tv_price_no_limit.setOnClickListener(this);
        tv_price_under_150.setOnClickListener(this);
        tv_price_under_300.setOnClickListener(this);
        tv_price_under_450.setOnClickListener(this);
        tv_price_under_600.setOnClickListener(this);
        tv_price_under_1000.setOnClickListener(this);
        tv_price_overrise_1000.setOnClickListener(this);

        // Each star option is restored by a substring test on the codes. For example, "0,1,2,4"
        // selects tv_star_1 and tv_star_3 and leaves count at 2. A non-empty string that matches
        // no group leaves every star view unselected and count at 0.
        if (TextUtils.isEmpty(mStars)) {
            tv_star_no_limit.setSelected(true);
        } else {
            tv_star_no_limit.setSelected(false);
            if (mStars.contains("0,1,2")) {
                tv_star_1.setSelected(true);
                count++;
            }
            if (mStars.contains("3")) {
                tv_star_2.setSelected(true);
                count++;
            }
            if (mStars.contains("4")) {
                tv_star_3.setSelected(true);
                count++;
            }
            if (mStars.contains("5")) {
                tv_star_4.setSelected(true);
                count++;
            }
        }
        // The price is matched exactly against each range's lower bound. For example, 301 selects
        // the 301–450 option and sets lowRate 301 and highRate 450, the same values that clicking
        // that option gives.
        if (mPrice == 0) {
            tv_price_no_limit.setSelected(true);
        } else {
            tv_price_no_limit.setSelected(false);
            if (mPrice == 1) {
                tv_price_under_150.setSelected(true);
                lowRate = 1;
                highRate = 149;
            } else if (mPrice == 150) {
                tv_price_under_300.setSelected(true);
                lowRate = 150;
                highRate = 300;
            } else if (mPrice == 301) {
                tv_price_under_450.setSelected(true);
                lowRate = 301;
                highRate = 450;
            } else if (mPrice == 451) {
                tv_price_under_600.setSelected(true);
                lowRate = 451;
                highRate = 600;
            } else if (mPrice == 601) {
                tv_price_under_1000.setSelected(true);
                lowRate = 601;
                highRate = 1000;
            } else if (mPrice == 1001) {
                tv_price_overrise_1000.setSelected(true);
                lowRate = 1001;
                highRate = 10000000;
            }
        }

        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window attributes are changed after super.onCreate. They make the dialog fill the
        // screen width, wrap its content height and sit at the bottom edge.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    /**
     * Returns both groups to "no limit" and zeroes count, both bounds and the restore inputs. The
     * dialog stays open and the listener is not called, so the new state is only reported on the
     * next submit.
     */
    public void clear() {

        tv_star_no_limit.setSelected(true);
        tv_star_1.setSelected(false);
        tv_star_2.setSelected(false);
        tv_star_3.setSelected(false);
        tv_star_4.setSelected(false);
        count = 0;

        tv_price_no_limit.setSelected(true);
        tv_price_under_150.setSelected(false);
        tv_price_under_300.setSelected(false);
        tv_price_under_450.setSelected(false);
        tv_price_under_600.setSelected(false);
        tv_price_under_1000.setSelected(false);
        tv_price_overrise_1000.setSelected(false);

        lowRate = 0;
        highRate = 0;

        mStars = null;
        mPrice = 0;

    }

    /**
     * Walks the four star options in order and builds two parallel strings: the visible labels and
     * the codes ("0,1,2", "3", "4", "5"). Each string then loses its last character, which is
     * always a trailing separator. For example, options 1 and 3 give codes "0,1,2,4". When no star
     * option is selected, both strings are passed as null. Nothing happens without a listener, and
     * the dialog is not dismissed here.
     */
    private void onSubmit() {
        if (mChoicedListener != null) {
            StringBuilder starStr = new StringBuilder();
            StringBuilder stars = new StringBuilder();
            if (tv_star_1.isSelected()) {
                starStr.append(tv_star_1.getText()).append(",");
                stars.append("0,1,2,");
            }
            if (tv_star_2.isSelected()) {
                starStr.append(tv_star_2.getText()).append(",");
                stars.append("3,");
            }
            if (tv_star_3.isSelected()) {
                stars.append("4,");
                starStr.append(tv_star_3.getText()).append(",");
            }
            if (tv_star_4.isSelected()) {
                stars.append("5,");
                // The last option appends ";" rather than ","; when it is selected it is always
                // last, so this is the character trimmed below.
                starStr.append(tv_star_4.getText()).append(";");
            }
            // lowRate and highRate reflect the price selected in this dialog, either clicked or
            // preselected through the constructor.
            mChoicedListener.onChoiced(starStr.length() > 0 ? starStr.substring(0, starStr.length() - 1) : null, stars.length() > 0 ? stars.substring(0, stars.length() - 1) : null, lowRate, highRate);
        }
    }

    @Override
    public void onClick(View v) {
        // Star options toggle, and price options replace each other.
        switch (v.getId()) {
            case R.id.tv_star_no_limit:
                // Acts only when "no limit" is unselected. It then clears all four star options
                // and count, so a second tap on an already selected "no limit" does nothing.
                if (!tv_star_no_limit.isSelected()) {
                    tv_star_no_limit.setSelected(true);
                    tv_star_1.setSelected(false);
                    tv_star_2.setSelected(false);
                    tv_star_3.setSelected(false);
                    tv_star_4.setSelected(false);
                    count = 0;
                }
                break;
            case R.id.tv_star_1:
                // Same toggle as the other three star cases. Removing the last selection (count 1
                // → 0) reselects "no limit". Adding the fourth (count 3 → 4) calls performClick on
                // "no limit", which, being unselected, runs the reset branch above and sets count
                // back to 0.
                if (tv_star_1.isSelected()) {
                    tv_star_1.setSelected(false);
                    count--;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_1.setSelected(true);
                    count++;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            case R.id.tv_star_2:
                if (tv_star_2.isSelected()) {
                    tv_star_2.setSelected(false);
                    count--;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_2.setSelected(true);
                    count++;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            case R.id.tv_star_3:
                if (tv_star_3.isSelected()) {
                    tv_star_3.setSelected(false);
                    count--;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_3.setSelected(true);
                    count++;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            case R.id.tv_star_4:
                if (tv_star_4.isSelected()) {
                    tv_star_4.setSelected(false);
                    count--;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_4.setSelected(true);
                    count++;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            // Each price case sets its bounds and then leaves exactly one price view selected. The
            // ranges are 1–149, 150–300, 301–450, 451–600, 601–1000 and 1001–10000000.
            case R.id.tv_price_no_limit:

                lowRate = 0;
                highRate = 0;

                tv_price_no_limit.setSelected(true);
                tv_price_under_150.setSelected(false);
                tv_price_under_300.setSelected(false);
                tv_price_under_450.setSelected(false);
                tv_price_under_600.setSelected(false);
                tv_price_under_1000.setSelected(false);
                tv_price_overrise_1000.setSelected(false);
                break;
            case R.id.tv_price_under_150:

                lowRate = 1;
                highRate = 149;

                tv_price_no_limit.setSelected(false);
                tv_price_under_150.setSelected(true);
                tv_price_under_300.setSelected(false);
                tv_price_under_450.setSelected(false);
                tv_price_under_600.setSelected(false);
                tv_price_under_1000.setSelected(false);
                tv_price_overrise_1000.setSelected(false);
                break;
            case R.id.tv_price_under_300:

                lowRate = 150;
                highRate = 300;


                tv_price_no_limit.setSelected(false);
                tv_price_under_150.setSelected(false);
                tv_price_under_300.setSelected(true);
                tv_price_under_450.setSelected(false);
                tv_price_under_600.setSelected(false);
                tv_price_under_1000.setSelected(false);
                tv_price_overrise_1000.setSelected(false);
                break;
            case R.id.tv_price_under_450:

                lowRate = 301;
                highRate = 450;


                tv_price_no_limit.setSelected(false);
                tv_price_under_150.setSelected(false);
                tv_price_under_300.setSelected(false);
                tv_price_under_450.setSelected(true);
                tv_price_under_600.setSelected(false);
                tv_price_under_1000.setSelected(false);
                tv_price_overrise_1000.setSelected(false);
                break;
            case R.id.tv_price_under_600:

                lowRate = 451;
                highRate = 600;


                tv_price_no_limit.setSelected(false);
                tv_price_under_150.setSelected(false);
                tv_price_under_300.setSelected(false);
                tv_price_under_450.setSelected(false);
                tv_price_under_600.setSelected(true);
                tv_price_under_1000.setSelected(false);
                tv_price_overrise_1000.setSelected(false);
                break;
            case R.id.tv_price_under_1000:

                lowRate = 601;
                highRate = 1000;


                tv_price_no_limit.setSelected(false);
                tv_price_under_150.setSelected(false);
                tv_price_under_300.setSelected(false);
                tv_price_under_450.setSelected(false);
                tv_price_under_600.setSelected(false);
                tv_price_under_1000.setSelected(true);
                tv_price_overrise_1000.setSelected(false);
                break;
            case R.id.tv_price_overrise_1000:

                lowRate = 1001;
                highRate = 10000000;

                tv_price_no_limit.setSelected(false);
                tv_price_under_150.setSelected(false);
                tv_price_under_300.setSelected(false);
                tv_price_under_450.setSelected(false);
                tv_price_under_600.setSelected(false);
                tv_price_under_1000.setSelected(false);
                tv_price_overrise_1000.setSelected(true);
                break;

            case R.id.btnSubmit:
                // The current state is reported without closing the dialog.
                onSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    public void setChoicedListener(ChoicedListener listener) {
        this.mChoicedListener = listener;
    }

    /**
     * `s` is the joined option labels and `stars` the joined codes; both are null for "no limit".
     * lowRate and heighRate are 0 when there is no price limit.
     */
    public interface ChoicedListener {
        void onChoiced(String s, String stars, int lowRate, int heighRate);
    }
}
