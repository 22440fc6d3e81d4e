/*
 * A movie's schedule at a cinema: poster, score and type, with showtimes grouped per date in
 * MovieDate and each showtime a Plan.
 */
package com.prilalio.movie.model;

import prilalio.common.model.BaseModel;

import java.util.List;

public class MoviePlan extends BaseModel {

    public String score = "8.0";
    public String pic;
    public String type;
    public List<MovieDate> movieDate;

    public static class MovieDate {
        public String date;
        public String dateStr;
        public List<Plan> plan;
    }

    public static class Plan {
        //场次ID
        public String planId;
        //语言版本
        public String language;
        //结束时间
        public String endTime;
        //是否满座
        public boolean isFull;
        //过期
        public boolean isExpire;
        //影厅名字
        public String hallName;
        //开始时间
        public String startTime;
        //影厅ID
        public String hallId;
        // 是否可购买
        public boolean canBuy = true;
        //价格
        public float price;
        //播放类型
        public String screenType;
    }
}
