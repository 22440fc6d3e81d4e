/*
 * Plain data holder pairing a string id with a float rate.
 */
package com.prilalio.evaluation.model;

public class Comment {

    public String id;
    public float rate;

}
