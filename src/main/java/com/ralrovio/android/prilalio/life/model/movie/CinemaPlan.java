/*
 * Cinemas showing on one date, given as a date string with its cinema list.
 */
package com.ralrovio.android.prilalio.life.model.movie;

import java.util.ArrayList;

public class CinemaPlan {
    public String date;
    public ArrayList<Cinema> cinemas;
}
