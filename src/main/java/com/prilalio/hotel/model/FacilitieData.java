/*
 * Plain holder pairing a group name with a list of string entries.
 */
package com.prilalio.hotel.model;

import java.util.List;

public class FacilitieData {
    public String group;
    public List<String> data;
}
