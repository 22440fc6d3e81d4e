/*
 * Groups the cinemas returned for one film under a date string.
 */
package com.prilalio.movie.model;

import java.util.ArrayList;

public class CinemaPlan {
    public String date;
   public ArrayList<Cinema> cinemas;
}
