/*
 * Plain data for a priced card with a title, display text and a disable flag.
 */
package com.ralrovio.android.prilalio.life.model;

public class BalanceCard {
    public String activityId;
    public boolean disable;
    public String display;
    public float price;
    public String title;
}
