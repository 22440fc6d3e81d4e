/*
 * Pairs a list of tag strings with a list of coffees.
 */
package com.prilalio.coffee.model;

import java.util.List;

public class CoffeeModel {

    public List<String> tags;
    public List<Coffee> coffeeList;

    public CoffeeModel(List<String> tags, List<Coffee> coffeeList) {
        this.tags = tags;
        this.coffeeList = coffeeList;
    }
}
