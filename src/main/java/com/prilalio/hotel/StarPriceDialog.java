/*
 * Bottom-anchored filter dialog that lets the user pick any number of hotel star classes and one
 * price band, then reports them to a listener. The constructor builds the views, selects "no
 * limit" in both groups and then restores an earlier choice: star options are matched by substring
 * in the starRates code string, and the price band is restored by clicking the option whose lower
 * bound equals priceRate. Star options and their "no limit" option stay consistent through the
 * shared count field, while each price option overwrites lowRate and highRate. clear() resets
 * views and fields together, and submit does nothing until setListener has been called.
 */
package com.prilalio.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

class StarPriceDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView tvStarNoLimit, tvStar1, tvStar2, tvStar3, tvStar4;
    private TextView tvPriceNoLimit, tvPriceUnder150, tvPriceUnder300, tvPriceUnder450, tvPriceUnder600, tvPriceUnder1000, tvPriceOverRise1000;
    private OnFilterSubmitListener listener;
    // count: number of selected star options; selecting all four falls back to "no limit"
    private int count = 0, lowRate = 0, highRate = 0, priceRate = 0;
    /**
     * Comma-separated star codes in the form onSubmit builds, e.g. "0,1,2,4"; null or empty means
     * no star limit.
     */
    private String starRates;

    /**
     * setContentView has to run before the findViewById lookups below, since they search the
     * layout it installs.
     */
    StarPriceDialog(Context context, String starRates, int priceRate) {
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.dialog_hotel_star_price);
        this.starRates = starRates;
        this.priceRate = priceRate;
        tvStarNoLimit = (TextView) findViewById(R.id.tv_star_no_limit);
        tvStar1 = (TextView) findViewById(R.id.tv_star_1);
        tvStar2 = (TextView) findViewById(R.id.tv_star_2);
        tvStar3 = (TextView) findViewById(R.id.tv_star_3);
        tvStar4 = (TextView) findViewById(R.id.tv_star_4);
        tvPriceNoLimit = (TextView) findViewById(R.id.tv_price_no_limit);
        tvPriceUnder150 = (TextView) findViewById(R.id.tv_price_under_150);
        tvPriceUnder300 = (TextView) findViewById(R.id.tv_price_under_300);
        tvPriceUnder450 = (TextView) findViewById(R.id.tv_price_under_450);
        tvPriceUnder600 = (TextView) findViewById(R.id.tv_price_under_600);
        tvPriceUnder1000 = (TextView) findViewById(R.id.tv_price_under_1000);
        tvPriceOverRise1000 = (TextView) findViewById(R.id.tv_price_overrise_1000);
        // Both groups start on "no limit"; the restore blocks below may turn these off again.
        tvStarNoLimit.setSelected(true);
        tvStarNoLimit.setOnClickListener(this);
        tvStar1.setOnClickListener(this);
        tvStar2.setOnClickListener(this);
        tvStar3.setOnClickListener(this);
        tvStar4.setOnClickListener(this);
        tvPriceNoLimit.setSelected(true);
        tvPriceNoLimit.setOnClickListener(this);
        tvPriceUnder150.setOnClickListener(this);
        tvPriceUnder300.setOnClickListener(this);
        tvPriceUnder450.setOnClickListener(this);
        tvPriceUnder600.setOnClickListener(this);
        tvPriceUnder1000.setOnClickListener(this);
        tvPriceOverRise1000.setOnClickListener(this);
        // Codes are matched with contains, so "0,1,2,4" selects star options 1 and 3 and leaves
        // count at 2, which later toggles rely on.
        if (TextUtils.isEmpty(this.starRates)) {
            tvStarNoLimit.setSelected(true);
        } else {
            tvStarNoLimit.setSelected(false);
            if (this.starRates.contains("0,1,2")) {
                tvStar1.setSelected(true);
                count++;
            }
            if (this.starRates.contains("3")) {
                tvStar2.setSelected(true);
                count++;
            }
            if (this.starRates.contains("4")) {
                tvStar3.setSelected(true);
                count++;
            }
            if (this.starRates.contains("5")) {
                tvStar4.setSelected(true);
                count++;
            }
        }
        // priceRate stores the lower bound of a band, and 0 means no price limit.
        if (this.priceRate == 0) {
            tvPriceNoLimit.setSelected(true);
        } else {
            tvPriceNoLimit.setSelected(false);
            // Restoring goes through the option's click handling, so lowRate and highRate are
            // restored together with the selection.
            if (this.priceRate == 1) {
                // Each value tested here is the lowRate its option sets, so priceRate 301 clicks
                // the "under 450" option and restores lowRate 301 and highRate 450.
                tvPriceUnder150.performClick();
            } else if (this.priceRate == 150) {
                tvPriceUnder300.performClick();
            } else if (this.priceRate == 301) {
                tvPriceUnder450.performClick();
            } else if (this.priceRate == 451) {
                tvPriceUnder600.performClick();
            } else if (this.priceRate == 601) {
                tvPriceUnder1000.performClick();
            } else if (this.priceRate == 1001) {
                tvPriceOverRise1000.performClick();
            }
        }
        // The submit button goes through the same onClick dispatch as the options.
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    /**
     * The window is set to full width, content height and bottom gravity, so the dialog sits as a
     * sheet along the bottom edge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        final WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
    }

    /**
     * Returns both groups to "no limit" and zeroes the star count, price bounds and restored
     * values. It neither notifies the listener nor dismisses the dialog.
     */
    public void clear() {
        tvStarNoLimit.setSelected(true);
        tvStar1.setSelected(false);
        tvStar2.setSelected(false);
        tvStar3.setSelected(false);
        tvStar4.setSelected(false);
        count = 0;
        tvPriceNoLimit.setSelected(true);
        tvPriceUnder150.setSelected(false);
        tvPriceUnder300.setSelected(false);
        tvPriceUnder450.setSelected(false);
        tvPriceUnder600.setSelected(false);
        tvPriceUnder1000.setSelected(false);
        tvPriceOverRise1000.setSelected(false);
        lowRate = 0;
        highRate = 0;
        starRates = null;
        priceRate = 0;
    }

    /**
     * Walks the four star options in fixed order, collecting each selected label and its code with
     * a separator, and passes them on together with the current price bounds. With options 2 and 4
     * selected the codes come out as "3,5".
     */
    private void onSubmit() {
        if (listener != null) {
            final StringBuilder starNames = new StringBuilder(), starCodes = new StringBuilder();
            if (tvStar1.isSelected()) {
                starNames.append(tvStar1.getText()).append(",");
                starCodes.append("0,1,2,");
            }
            if (tvStar2.isSelected()) {
                starNames.append(tvStar2.getText()).append(",");
                starCodes.append("3,");
            }
            if (tvStar3.isSelected()) {
                starCodes.append("4,");
                starNames.append(tvStar3.getText()).append(",");
            }
            if (tvStar4.isSelected()) {
                starCodes.append("5,");
                starNames.append(tvStar4.getText()).append(";");
            }
            // Removing the last character drops the trailing separator, including the ";" after
            // the fourth label. An empty builder is reported as null, so "no star limit" arrives
            // as two nulls and "no price limit" as lowRate 0 and highRate 0.
            listener.onFilterSelected(starNames.length() > 0 ? starNames.substring(0, starNames.length() - 1) : null,
                    starCodes.length() > 0 ? starCodes.substring(0, starCodes.length() - 1) : null, lowRate, highRate);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any id not listed is ignored.
        final int id = v.getId();
        if (id == R.id.btnSubmit) {
            onSubmit();
        } else if (id == R.id.tv_star_no_limit) {
            // Clicking "no limit" while it is already selected does nothing, so it cannot be
            // turned off directly. Otherwise it clears all four star options and resets count.
            if (!tvStarNoLimit.isSelected()) {
                tvStarNoLimit.setSelected(true);
                tvStar1.setSelected(false);
                tvStar2.setSelected(false);
                tvStar3.setSelected(false);
                tvStar4.setSelected(false);
                count = 0;
            }
        } else if (id == R.id.tv_star_1) {
            // Deselecting lowers count, and at 0 "no limit" turns back on. Selecting turns "no
            // limit" off and raises count. At 4 the performClick passes the guard above because
            // "no limit" was just deselected, so choosing every class collapses into "no limit"
            // with count 0.
            if (tvStar1.isSelected()) {
                tvStar1.setSelected(false);
                count--;
                if (count == 0) {
                    tvStarNoLimit.setSelected(true);
                }
            } else {
                tvStarNoLimit.setSelected(false);
                tvStar1.setSelected(true);
                count++;
                if (count == 4) {
                    tvStarNoLimit.performClick();
                }
            }
        } else if (id == R.id.tv_star_2) {
            // Same toggle and count rules as star option 1.
            if (tvStar2.isSelected()) {
                tvStar2.setSelected(false);
                count--;
                if (count == 0) {
                    tvStarNoLimit.setSelected(true);
                }
            } else {
                tvStarNoLimit.setSelected(false);
                tvStar2.setSelected(true);
                count++;
                if (count == 4) {
                    tvStarNoLimit.performClick();
                }
            }
        } else if (id == R.id.tv_star_3) {
            // Same toggle and count rules as star option 1.
            if (tvStar3.isSelected()) {
                tvStar3.setSelected(false);
                count--;
                if (count == 0) {
                    tvStarNoLimit.setSelected(true);
                }
            } else {
                tvStarNoLimit.setSelected(false);
                tvStar3.setSelected(true);
                count++;
                if (count == 4) {
                    tvStarNoLimit.performClick();
                }
            }
        } else if (id == R.id.tv_star_4) {
            // Same toggle and count rules as star option 1.
            if (tvStar4.isSelected()) {
                tvStar4.setSelected(false);
                count--;
                if (count == 0) {
                    tvStarNoLimit.setSelected(true);
                }
            } else {
                tvStarNoLimit.setSelected(false);
                tvStar4.setSelected(true);
                count++;
                if (count == 4) {
                    tvStarNoLimit.performClick();
                }
            }
        } else if (id == R.id.tv_price_no_limit) {
            // Both bounds at 0 is how onSubmit reports that no price band is chosen.
            lowRate = 0;
            highRate = 0;
            tvPriceNoLimit.setSelected(true);
            tvPriceUnder150.setSelected(false);
            tvPriceUnder300.setSelected(false);
            tvPriceUnder450.setSelected(false);
            tvPriceUnder600.setSelected(false);
            tvPriceUnder1000.setSelected(false);
            tvPriceOverRise1000.setSelected(false);
        } else if (id == R.id.tv_price_under_150) {
            // Price options are single-select: each one sets its own bounds, selects itself and
            // deselects every other price option, including "no limit".
            lowRate = 1;
            highRate = 149;
            tvPriceNoLimit.setSelected(false);
            tvPriceUnder150.setSelected(true);
            tvPriceUnder300.setSelected(false);
            tvPriceUnder450.setSelected(false);
            tvPriceUnder600.setSelected(false);
            tvPriceUnder1000.setSelected(false);
            tvPriceOverRise1000.setSelected(false);
        } else if (id == R.id.tv_price_under_300) {
            // This band starts at 150, the same value the constructor compares priceRate with when
            // restoring it.
            lowRate = 150;
            highRate = 300;
            tvPriceNoLimit.setSelected(false);
            tvPriceUnder150.setSelected(false);
            tvPriceUnder300.setSelected(true);
            tvPriceUnder450.setSelected(false);
            tvPriceUnder600.setSelected(false);
            tvPriceUnder1000.setSelected(false);
            tvPriceOverRise1000.setSelected(false);
        } else if (id == R.id.tv_price_under_450) {
            lowRate = 301;
            highRate = 450;
            tvPriceNoLimit.setSelected(false);
            tvPriceUnder150.setSelected(false);
            tvPriceUnder300.setSelected(false);
            tvPriceUnder450.setSelected(true);
            tvPriceUnder600.setSelected(false);
            tvPriceUnder1000.setSelected(false);
            tvPriceOverRise1000.setSelected(false);
        } else if (id == R.id.tv_price_under_600) {
            lowRate = 451;
            highRate = 600;
            tvPriceNoLimit.setSelected(false);
            tvPriceUnder150.setSelected(false);
            tvPriceUnder300.setSelected(false);
            tvPriceUnder450.setSelected(false);
            tvPriceUnder600.setSelected(true);
            tvPriceUnder1000.setSelected(false);
            tvPriceOverRise1000.setSelected(false);
        } else if (id == R.id.tv_price_under_1000) {
            lowRate = 601;
            highRate = 1000;
            tvPriceNoLimit.setSelected(false);
            tvPriceUnder150.setSelected(false);
            tvPriceUnder300.setSelected(false);
            tvPriceUnder450.setSelected(false);
            tvPriceUnder600.setSelected(false);
            tvPriceUnder1000.setSelected(true);
            tvPriceOverRise1000.setSelected(false);
        } else if (id == R.id.tv_price_overrise_1000) {
            // The top band has no real ceiling, so 10000000 is sent as its upper bound.
            lowRate = 1001;
            highRate = 10000000;
            tvPriceNoLimit.setSelected(false);
            tvPriceUnder150.setSelected(false);
            tvPriceUnder300.setSelected(false);
            tvPriceUnder450.setSelected(false);
            tvPriceUnder600.setSelected(false);
            tvPriceUnder1000.setSelected(false);
            tvPriceOverRise1000.setSelected(true);
        }
    }

    /**
     * Until a listener is set, pressing submit has no effect.
     */
    void setListener(OnFilterSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the star labels and star codes as comma-joined strings, or nulls when no star class
     * is chosen, together with the selected price bounds.
     */
    interface OnFilterSubmitListener {
        void onFilterSelected(String starNames, String starCodes, int lowRate, int highRate);
    }
}
