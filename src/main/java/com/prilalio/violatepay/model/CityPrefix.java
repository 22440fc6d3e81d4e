/*
 * Pairs a city name with the list of plate prefixes that belong to it.
 */
package com.prilalio.violatepay.model;

import java.util.List;

public class CityPrefix {
    public String city;
    public List<String> prefix;


}
