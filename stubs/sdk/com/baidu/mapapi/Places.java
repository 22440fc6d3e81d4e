/* Stand-in for the Baidu Map SDK: the small place list its searches and the location stand-in work on (data table). */
package com.baidu.mapapi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Places {

    public static final class Place {
        public final String name, address, province, city, cityCode, district, street;
        public final LatLng location;

        Place(String name, String address, String province, String city, String cityCode, String district, String street, double lat, double lng) {
            this.name = name; this.address = address; this.province = province; this.city = city;
            this.cityCode = cityCode; this.district = district; this.street = street;
            this.location = new LatLng(lat, lng);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = cityCode + "-" + Integer.toHexString(name.hashCode());
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            return info;
        }
    }

    /** name, address, province, city, city code, district, street, BD-09 latitude, longitude; the first of each city is its centre. */
    public static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
            new Place("人民广场", "上海市黄浦区人民大道185号", "上海市", "上海市", "289", "黄浦区", "人民大道", 31.238, 121.482),
            new Place("外滩", "上海市黄浦区中山东一路", "上海市", "上海市", "289", "黄浦区", "中山东一路", 31.246, 121.497),
            new Place("东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海市", "上海市", "289", "浦东新区", "世纪大道", 31.245, 121.506),
            new Place("上海火车站", "上海市静安区秣陵路303号", "上海市", "上海市", "289", "静安区", "秣陵路", 31.256, 121.463),
            new Place("徐家汇", "上海市徐汇区漕溪北路", "上海市", "上海市", "289", "徐汇区", "漕溪北路", 31.200, 121.444),
            new Place("上海虹桥国际机场", "上海市长宁区虹桥路2550号", "上海市", "上海市", "289", "长宁区", "虹桥路", 31.203, 121.343),
            new Place("上海浦东国际机场", "上海市浦东新区启航路900号", "上海市", "上海市", "289", "浦东新区", "启航路", 31.151, 121.809),
            new Place("天安门广场", "北京市东城区东长安街", "北京市", "北京市", "131", "东城区", "东长安街", 39.909, 116.404),
            new Place("王府井百货大楼", "北京市东城区王府井大街255号", "北京市", "北京市", "131", "东城区", "王府井大街", 39.921, 116.417),
            new Place("北京南站", "北京市丰台区车站路12号", "北京市", "北京市", "131", "丰台区", "车站路", 39.871, 116.386),
            new Place("北京首都国际机场", "北京市顺义区首都机场路", "北京市", "北京市", "131", "顺义区", "首都机场路", 40.086, 116.610),
            new Place("广州塔", "广州市海珠区阅江西路222号", "广东省", "广州市", "257", "海珠区", "阅江西路", 23.112, 113.331),
            new Place("天河城", "广州市天河区天河路208号", "广东省", "广州市", "257", "天河区", "天河路", 23.138, 113.330),
            new Place("广州白云国际机场", "广州市白云区机场路", "广东省", "广州市", "257", "白云区", "机场路", 23.398, 113.314)));

    private Places() {
    }

    /** "上海" and "上海市" name the same city. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && plain(a).equals(plain(b));
    }

    private static String plain(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    public static Place byName(String name) {
        for (Place place : ALL) {
            if (place.name.equals(name)) {
                return place;
            }
        }
        return null;
    }

    /** The places of the city whose name or address holds the keyword (all of the city for an empty keyword). */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place place : ALL) {
            if ((city == null || sameCity(city, place.city))
                    && (keyword == null || place.name.contains(keyword) || place.address.contains(keyword))) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place of the city named by, or naming, the given address; null when none fits. */
    public static Place geocode(String city, String address) {
        if (address == null || address.isEmpty()) {
            return null;
        }
        for (Place place : ALL) {
            if ((city == null || sameCity(city, place.city))
                    && (address.contains(place.name) || address.contains(place.address) || place.address.contains(address) || place.name.contains(address))) {
                return place;
            }
        }
        return null;
    }

    /** All places ordered by their distance from the point, nearest first. */
    public static List<Place> byDistance(final LatLng point) {
        List<Place> sorted = new ArrayList<>(ALL);
        Collections.sort(sorted, (a, b) -> Double.compare(DistanceUtil.getDistance(point, a.location), DistanceUtil.getDistance(point, b.location)));
        return sorted;
    }
}
