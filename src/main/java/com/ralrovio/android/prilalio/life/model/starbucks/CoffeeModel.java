/*
 * Pairs a list of tag strings with a list of Coffee entries, storing both references as passed in.
 */
package com.ralrovio.android.prilalio.life.model.starbucks;

import java.util.List;

public class CoffeeModel {
    public List<String> tags;
    public List<Coffee> coffeeList;

    public CoffeeModel(List<String> tags, List<Coffee> coffeeList) {
        this.tags = tags;
        this.coffeeList = coffeeList;
    }
}
