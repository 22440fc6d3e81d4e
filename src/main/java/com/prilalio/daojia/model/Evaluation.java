/*
 * One user review: the reviewer's id and contact details, plus a comment with score, time, image
 * list and text. The replies stay an untyped Gson JsonArray rather than typed objects.
 */
package com.prilalio.daojia.model;

import prilalio.common.model.BaseModel;

import com.google.gson.JsonArray;

import java.util.List;

public class Evaluation extends BaseModel {

    public String userId;
    public Contact contact;
    public Comment comment;

    public static class Contact {
        public String contactName;
        public String phone;
        public String address;
    }

    public static class Comment {
        public float score;
        public String commentTime;
        public List<String> imgs;
        public String userComment;
        public JsonArray replys;
    }

}
