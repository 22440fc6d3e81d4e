/*
 * Pairs one city name with a list of prefix strings.
 */
package com.ralrovio.android.prilalio.life.model.traffic;

import java.util.ArrayList;

/**
 * Usage: 车牌前缀
 */
public class PrefixModel {
    public String city;
    public ArrayList<String> prefix;
}
