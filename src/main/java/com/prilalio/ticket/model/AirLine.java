package com.prilalio.ticket.model;

/**
 * 航空公司
 */

public class AirLine {
    /**
     * Two-letter carrier code, kept next to the full name below.
     */
    public String code;//航空公司代码
    public String namePy;//航空公司名称首字母
    public String name;//航空公司名称
}
