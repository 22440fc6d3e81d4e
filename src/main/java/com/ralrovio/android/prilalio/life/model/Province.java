/*
 * Three-level area tree: provinces hold cities, and each city holds its counties as BaseAreaModel
 * entries.
 */
package com.ralrovio.android.prilalio.life.model;

import java.util.ArrayList;

public class Province extends BaseAreaModel {

    public ArrayList<City> city;

    public static class City extends BaseAreaModel {
        public ArrayList<BaseAreaModel> county;
    }
}
