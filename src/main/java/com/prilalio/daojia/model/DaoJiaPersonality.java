/*
 * Holds one personalisation question with its option list; each option's isChoiced flag records
 * whether it is selected.
 */
package com.prilalio.daojia.model;

import java.util.List;

public class DaoJiaPersonality {

  public int servicePersonaliseId;
  public String title;
  public boolean required;
  public boolean multipleChoice;
  public List<PersonalityTip> personalityTipList;

  public static class PersonalityTip {
    public int type;
    public String servicePersonaliseName;
    public String description;
    public transient boolean isChoiced = false;
  }

}
