package com.ralrovio.android.prilalio.life.model.hotel;

/**
 * One entry of a choice list (brand, district, landmark, saved phone number); checked marks the
 * selection, headerId and headerName the section it is shown under.
 */
public class ChoiceItem {
    public String id;
    public String name;
    public boolean checked;
    public int headerId;
    public String headerName;
}
