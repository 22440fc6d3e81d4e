/*
 * Holds a city and the names of its counties for a service area.
 */
package com.prilalio.daojia.model;

public class ServiceArea {

    public String city;
    public String[] countyList;

}
