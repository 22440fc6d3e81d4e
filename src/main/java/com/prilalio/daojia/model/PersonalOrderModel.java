/*
 * Pairs one key with a list of string values.
 */
package com.prilalio.daojia.model;

import java.util.List;

/**
 * Describe :  个性化下单Model
 */
public class PersonalOrderModel {
  public String key;
  public List<String> value;
}
