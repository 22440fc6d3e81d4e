/*
 * Static helpers for the utility-bill payment screens. The first group tracks which fee-type tags
 * are already chosen, in one static list shared by every caller until clearTags is called, and
 * compares it against the full tag array from resources. A second group builds billing-period
 * strings and converts between "yyyyMM" and "yyyy年MM月". buildOrder merges a saved organisation, a
 * query result and one chosen bill into an order. navigateToBill uses that order, or posts the
 * organisation as a sticky EventBus event, then opens the screen that fits the number of payable
 * bills.
 */
package com.prilalio.lifepay.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;

import com.prilalio.lifepay.BillListActivity;
import com.prilalio.lifepay.LifePayOrderActivity;
import com.prilalio.lifepay.LifePayRechargeActivity;
import com.prilalio.lifepay.QueryBillActivity;
import com.prilalio.lifepay.R;
import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrderModel;
import com.prilalio.lifepay.model.LifePayOrgModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class LifePayBillUtils {

    /**
     * Null until the first accepted addTag call, and never reset to null afterwards. addTag does
     * not check for duplicates, so the same tag can appear more than once.
     */
    private static ArrayList<String> selectedTags;

    /**
     * 清空筛选过的标签
     */
    public static void clearTags() {
        // Empties the list but keeps the same instance, so later addTag calls reuse it.
        if (selectedTags != null) {
            selectedTags.clear();
        }
    }

    /**
     * 添加标签
     *
     * @param tag 交费类型标签
     */
    public static void addTag(String tag) {
        // Empty tags and "其他" are never stored; isTagSelected reports "其他" as selected on its own.
        if (TextUtils.isEmpty(tag) || TextUtils.equals("其他", tag)) {
            return;
        }

        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        selectedTags.add(tag);
    }

    /**
     * 获取未选中的交费类型标签集合
     *
     * @return 交费类型标签集合
     */
    public static ArrayList<String> getUnselectedTags() {
        ArrayList<String> unselectedTags = new ArrayList<>();
        // Starts from the whole resource array and removes every entry that equals any selected
        // tag, using a fresh list each call. With nothing selected, the full array comes back in
        // resource order.
        Collections.addAll(unselectedTags,
                BaseApplication.getInstance().getResources().getStringArray(R.array.all_life_pay_tags));
        if (!ListUtils.isEmpty(selectedTags)) {
            Iterator<String> unselectedTagIt = unselectedTags.iterator();
            while (unselectedTagIt.hasNext()) {
                String unselectedTag = unselectedTagIt.next();
                boolean remove = false;
                for (String selectedTag : selectedTags) {
                    if (TextUtils.equals(selectedTag, unselectedTag)) {
                        remove = true;
                        break;
                    }
                }
                if (remove) {
                    unselectedTagIt.remove();
                }
            }
        }
        return unselectedTags;
    }

    /**
     * 判断交费类型标签是否已被选中
     *
     * @param tag 交费类型标签
     * @return 是否已被选中，{@code true}表示已被选中
     */
    public static boolean isTagSelected(String tag) {
        //"其他"标签总是视为已选中
        if (TextUtils.equals(tag, "其他")) {
            return true;
        }

        // A null list and an empty list both count as nothing selected.
        if (ListUtils.isEmpty(selectedTags)) {
            return false;
        } else {
            return selectedTags.contains(tag);
        }
    }

    /**
     * 判断交费账户类型缴费logo
     *
     * @param categoryId 交费账户类型id
     */
    public static int getCategoryIcon(String categoryId) {
        int res = 0;
        // categoryId must not be null, because a switch on a null String throws
        // NullPointerException. Any id not listed leaves res at 0, which callers get back as "no
        // icon".
        switch (categoryId) {
            case "1001"://水费
                res = R.drawable.ic_lifepay_water_rate;
                break;
            case "1002"://电费
                res = R.drawable.ic_lifepay_power_rate;
                break;
            case "1003"://燃气费
                res = R.drawable.ic_lifepay_gas_bill_rate;
                break;
            case "3001"://有线电视费
                res = R.drawable.ic_lifepay_wire_tv_rate;
                break;
            case "4001"://宽带费
                res = R.drawable.ic_lifepay_broadband_rate;
                break;
            case "5001"://物管费
                res = R.drawable.ic_lifepay_manage_fee_rate;
                break;
        }
        return res;
    }

    /**
     * 获取当前日期(yyyyMM)
     *
     * @return 当前日期
     */
    public static String getCurrentDate() {
        // Read from the device clock each call, so the month rolls over with local time.
        return DateUtils2.format(Calendar.getInstance().getTime(), "yyyyMM");
    }

    /**
     * 获取最近十二个月的帐期集合(从当前月向前)(yyyy年MM月)
     *
     * @return 月份集合
     */
    public static ArrayList<String> getRecentMonths() {
        ArrayList<String> tempMonths = new ArrayList<>();
        String currentDate = getCurrentDate();
        // flag is the tens digit of the month. When it is "0", only the last digit is parsed. For
        // month "03" that gives 3, and for "11" the two-digit branch gives 11.
        String flag = currentDate.substring(currentDate.length() - 2, currentDate.length() - 1);
        int currentMonth = 0;
        int currentYear = FormatUtils.parseIntOrDefault(currentDate.substring(0, 4), 0);
        if (TextUtils.equals("0", flag)) {
            currentMonth = FormatUtils.parseIntOrDefault(currentDate.substring(currentDate.length() - 1, currentDate.length()), 0);//MM形式
        } else {
            currentMonth = FormatUtils.parseIntOrDefault(currentDate.substring(currentDate.length() - 2, currentDate.length()), 0);//MM形式
        }
        //添加当年从当前月到一月的帐期
        for (int i = currentMonth; i > 0; i--) {
            String month = "0" + i + "月";
            if (i >= 10) {
                month = String.valueOf(i) + "月";
            }
            tempMonths.add(String.valueOf(currentYear) + "年" + month);
        }

        //添加上一年从十二月到当前月之后一个月的帐期
        for (int i = 12 - currentMonth; i > 0; i--) {
            int temp = currentMonth + i;
            String month = "0" + temp + "月";
            if (temp >= 10) {
                month = String.valueOf(temp) + "月";
            }
            tempMonths.add(String.valueOf(currentYear - 1) + "年" + month);
        }
        return tempMonths;
    }

    /**
     * 将yyyyMM格式化成yyyy年MM月的形式
     */
    public static String formatBillMonth(String yyyyMM) {
        // Only a non-empty six-character input is reformatted: the first four characters become
        // the year and the last two the month. Anything else, including null, is returned
        // unchanged.
        if (!TextUtils.isEmpty(yyyyMM) && yyyyMM.length() == 6) {
            yyyyMM = String.format("%1$s年%2$s月", yyyyMM.substring(0, 4), yyyyMM.substring(yyyyMM.length() - 2, yyyyMM.length()));
        }
        return yyyyMM;
    }

    /**
     * 去除日期单位
     */
    public static String stripDateUnits(String date) {
        // Roughly the reverse of formatBillMonth. replace removes every 年 and 月, so "yyyy年MM月"
        // becomes "yyyyMM". Null or empty input returns null rather than an empty string.
        String result = null;
        if (!TextUtils.isEmpty(date)) {
            if (date.contains("年")) {
                date = date.replace("年", "");
            }
            if (date.contains("月")) {
                date = date.replace("月", "");
            }
            result = date;
        }
        return result;
    }

    /**
     * 创建订单
     *
     * @param org  账户实体
     * @param bm   账单实体
     * @param bill 具体账单
     * @return 创建的订单
     */
    public static LifePayOrderModel buildOrder(LifePayOrgModel org, BillModel bm, BillModel.Bill bill) {
        // A logged-in user is needed here: the user's id fills both userId and customerId, and the
        // phone comes from the same object.
        User user = BaseApplication.getCurrentUser();

        LifePayOrderModel order = new LifePayOrderModel();
        order.userId = order.customerId = user.getId();
        order.userPhone = user.getPhone();
        order.categoryId = org.categoryId;
        order.categoryName = org.categoryName;
        order.channel = bm.channel;
        order.type = bm.type;
        order.queryName = org.typeName;
        order.orgId = org.orgId;
        order.orgName = org.orgName;
        // The account number comes from the query result, while the password comes from the saved
        // org, since only the org carries billPwd.
        order.billNo = bm.billNo;
        order.billPwd = org.billPwd;
        order.billId = bill.billId;
        order.barcode = bill.barcode;
        order.backResv1 = org.backResv1;
        // Bill dates may carry 年/月 units; the order keeps digits only.
        order.date = LifePayBillUtils.stripDateUnits(bill.date);
        order.price = bill.price;
        // 账单返回了收费机构时，使用其机构 id 和机构名
        if (bm.org != null) {
            // These overwrite the orgId and orgName copied from the saved org a few lines above,
            // so the bill's own organisation wins when the result names one.
            if (bm.org.has("id")) {
                order.orgId = bm.org.get("id").getAsString();
            }
            if (bm.org.has("name")) {
                order.orgName = bm.org.get("name").getAsString();
            }
        }
        return order;
    }

    /**
     * 跳转到账单界面
     *
     * @param activity 当前 Activity
     * @param org      已保存的账户
     * @param bm       账单信息
     */
    public static void navigateToBill(Activity activity, LifePayOrgModel org, BillModel bm) {
        // Only the pair cityId "0111" and category "1002" takes the recharge screen. There the
        // bill list is passed on unfiltered, and an empty or missing result only shows a toast.
        // The sticky post comes before startActivity so the new screen can read the org when it
        // registers.
        if (TextUtils.equals("0111", org.cityId) && TextUtils.equals("1002", org.categoryId)) {
            if (bm != null && !ListUtils.isEmpty(bm.billList)) {
                org.billModel = bm;
                EventBus.getDefault().postSticky(org);
                // 电费充值
                activity.startActivity(new Intent(activity, LifePayRechargeActivity.class));
            } else {
                UiHelper.showToast("没有查询到账单");
            }
        } else {
            if (bm != null && !ListUtils.isEmpty(bm.billList)) {
                // Removes every bill whose status is not "00", which changes bm.billList in place
                // for all later readers of bm.
                Iterator<BillModel.Bill> itBill = bm.billList.iterator();
                while (itBill.hasNext()) {
                    BillModel.Bill bill = itBill.next();
                    if (!TextUtils.equals(bill.status, "00")) {
                        itBill.remove();
                    }
                }
            }
            // A null result counts as zero bills, so it falls through to the query screen.
            int size = bm == null ? 0 : ListUtils.size(bm.billList);
            if (size == 0) {
                // With no payable bill, the org alone is handed to QueryBillActivity.
                EventBus.getDefault().postSticky(org);
                activity.startActivity(new Intent(activity, QueryBillActivity.class));
            } else if (1 == size) {
                // 如果账单只有一个，直接显示订单
                LifePayOrderModel order = LifePayBillUtils.buildOrder(org, bm, bm.billList.get(0));
                // A single bill skips the list screen: its order is posted sticky and the order
                // screen opens directly.
                EventBus.getDefault().postSticky(order);
                LifePayOrderActivity.start();
            } else {
                // With two or more bills, the filtered result rides on the org so BillListActivity
                // can show them all.
                org.billModel = bm;
                EventBus.getDefault().postSticky(org);
                activity.startActivity(new Intent(activity, BillListActivity.class));
            }
        }
    }

}
