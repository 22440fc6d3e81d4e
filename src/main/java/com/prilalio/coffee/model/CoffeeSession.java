/*
 * Turns the JSON reply of a voice command into a CoffeeSession, and the reply's action decides
 * which payload fields get filled. parseAICommand checks the status code, copies hint and
 * hintlast, then branches on the action string. A browse fills productModels; a detail, taste,
 * cart or confirmation reply fills coffeeModels, and a confirmation also fills contact and fees;
 * an order result fills orderId. All other fields keep their defaults.
 */
package com.prilalio.coffee.model;

import android.text.TextUtils;

import prilalio.common.model.Address;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

public class CoffeeSession {

    /**
     * A fresh random UUID for each parsed command, not a value taken from the reply.
     */
    public String token;
    public String hint;
    /**
     * Set only through the three-argument constructor; parseAICommand leaves it false.
     */
    public boolean isUser;

    // 以下信息视情况而定
    public String action;
    public ArrayList<ProductModel> productModels;
    public ArrayList<CoffeeModel> coffeeModels;
    public Address contact;
    /**
     * Stay 0 unless an orderConfirm reply carries them.
     */
    public float deliverFee;
    public float totalPrice;
    public String orderId;

    public CoffeeSession() {
    }

    public CoffeeSession(String token, String hint, boolean isUser) {
        this.token = token;
        this.hint = hint;
        this.isUser = isUser;
    }

    /**
     * Compared against the reply's hintlast value to pick the parsing branch.
     */
    private static final String PRODUCT_BROWSE = "productBrowse";
    private static final String PRODUCT_DETAIL = "productDetails";
    private static final String PRODUCT_TASTE = "taste";
    private static final String PRODUCT_SHOPPING_CART = "shoppingCart";
    private static final String ORDER_CONFIRM = "orderConfirm";
    private static final String ORDER_RESULT = "orderResult";

    /**
     * Returns null for a null or empty string, for a reply lacking status or result, and for any
     * status code other than 0. Gson throws if the reply is not valid JSON or not an object.
     */
    public static CoffeeSession parseAICommand(String json) {
        CoffeeSession session = null;
        if (!TextUtils.isEmpty(json)) {
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            if (jsonObject.has("status") && jsonObject.has("result")) {
                JsonObject status = jsonObject.getAsJsonObject("status");
                // For example, a code of 1 skips everything below and the method returns null.
                if (status.has("code") && status.get("code").getAsInt() == 0) {
                    JsonObject result = jsonObject.getAsJsonObject("result");
                    session = new CoffeeSession();
                    session.token = UUID.randomUUID().toString();
                    session.hint = result.has("hint") ? result.get("hint").getAsString() : null;
                    // Without hintlast, action is null and no branch below matches.
                    session.action = result.has("hintlast") ? result.get("hintlast").getAsString() : null;
                    // Without data the session still carries token, hint and action, but no
                    // payload.
                    if (result.has("data")) {
                        // 分为productBrowse、productDetails、taste、shoppingCart、orderConfirm和orderResult
                        if (TextUtils.equals(PRODUCT_BROWSE, session.action)) {
                            // 单品列表  商品菜单展示  附带标签信息
                            JsonArray products = result.getAsJsonArray("data");
                            int size = products.size();
                            session.productModels = new ArrayList<>(size);
                            // The TypeToken keeps the generic element type; CoffeeModel here means
                            // the nested CoffeeSession.CoffeeModel, which shadows the package
                            // class.
                            Type type = new TypeToken<ArrayList<CoffeeModel>>() {
                            }.getType();
                            for (int i = 0; i < size; i++) {
                                JsonObject jo = products.get(i).getAsJsonObject();
                                // Entries without items are skipped, so productModels may be
                                // shorter than the data array; an entry without tag keeps a null
                                // name.
                                if (jo.has("items")) {
                                    ProductModel productModel = new ProductModel();
                                    if (jo.has("tag")) {
                                        productModel.name = jo.get("tag").getAsString();
                                    }
                                    productModel.coffeeModels = GsonUtils.fromJsonWithType(jo.get("items"), type);
                                    session.productModels.add(productModel);
                                }
                            }
                        } else if (TextUtils.equals(session.action, PRODUCT_DETAIL) ||
                                TextUtils.equals(session.action, PRODUCT_TASTE)) {
                            // 单品详情或口味  单品加入购物车
                            JsonObject data = result.getAsJsonObject("data");
                            // Without product, coffeeModels stays null for these actions.
                            if (data.has("product")) {
                                CoffeeModel coffeeModel = GsonUtils.fromJson(data.get("product"), CoffeeModel.class);
                                if (data.has("params")) {
                                    JsonObject params = data.getAsJsonObject("params");
                                    if (params.has("count")) {
                                        // The count is read as a string, with 0 given as the
                                        // fallback, and it replaces any count parsed from product.
                                        coffeeModel.count = FormatUtils.parseIntOrDefault(params.get("count").getAsString(), 0);
                                    }
                                }
                                session.coffeeModels = new ArrayList<>(1);
                                session.coffeeModels.add(coffeeModel);
                            }
                        } else if (TextUtils.equals(PRODUCT_SHOPPING_CART, session.action)) {
                            // 每次语音操作购物车返回购物车信息数组
                            Type type = new TypeToken<ArrayList<CoffeeModel>>() {
                            }.getType();
                            // The list is taken straight from data; nothing is merged with earlier
                            // sessions.
                            session.coffeeModels = GsonUtils.fromJsonWithType(result.get("data"), type);
                        } else if (TextUtils.equals(ORDER_CONFIRM, session.action)) {
                            // 进入订单确认页  反馈订单相关数据
                            JsonObject order = result.getAsJsonObject("data");
                            // Every part of the confirmation is optional: missing fees stay 0 and
                            // missing contact or items stay null.
                            if (order.has("contact")) {
                                session.contact = GsonUtils.fromJson(order.get("contact"), Address.class);
                            }
                            if (order.has("deliverFee")) {
                                session.deliverFee = order.get("deliverFee").getAsFloat();
                            }
                            if (order.has("totalPrice")) {
                                session.totalPrice = order.get("totalPrice").getAsFloat();
                            }
                            if (order.has("orderItems")) {
                                Type type = new TypeToken<ArrayList<CoffeeModel>>() {
                                }.getType();
                                session.coffeeModels = GsonUtils.fromJsonWithType(order.get("orderItems"), type);
                            }
                        } else if (TextUtils.equals(ORDER_RESULT, session.action)) {
                            // 下单成功
                            JsonObject order = result.getAsJsonObject("data");
                            // A JSON null id is skipped, since getAsString would throw on it,
                            // leaving orderId null.
                            if (order.has("id") && !order.get("id").isJsonNull()) {
                                session.orderId = order.get("id").getAsString();
                            }
                        }
                    }
                }
            }
        }
        return session;
    }

    /**
     * One tagged group of a browse reply, with the products under it.
     */
    public static class ProductModel {
        public String name;
        public ArrayList<CoffeeModel> coffeeModels;
    }

    /**
     * The shape Gson fills for product, cart and order item entries; selectedAttr and attribute
     * stay raw JSON.
     */
    public static class CoffeeModel {
        public int productId;
        public String productName;
        public JsonArray selectedAttr;
        public float price;
        public String photoUrl;
        public int count;
        public JsonObject attribute;
    }
}
