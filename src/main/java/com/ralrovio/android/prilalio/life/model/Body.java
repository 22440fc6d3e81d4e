package com.ralrovio.android.prilalio.life.model;

/**
 * Body Model
 */
public class Body extends BaseLifeModel{
}
