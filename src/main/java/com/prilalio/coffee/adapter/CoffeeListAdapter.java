/*
 * Feeds a sticky-header list of coffees grouped into sections, where each section is a run of
 * neighbouring coffees sharing a categoryId and its title is the first coffee's tag. Section start
 * positions and titles are computed in the constructor and again in replaceData, and the
 * SectionIndexer methods map between sections and rows through those two arrays. Each row shows an
 * image, name, description, price and a count stepper. The stepper's increment and decrement
 * checks go to the listener set through setListener, and refreshCount redraws one visible row's
 * stepper. The coffee list is kept by reference, so clear and replaceData change the caller's
 * list.
 */
package com.prilalio.coffee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.widget.IncAndDecButton;

import com.squareup.picasso.Picasso;
import com.prilalio.coffee.R;
import com.prilalio.coffee.model.Coffee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CoffeeListAdapter extends BaseAdapter
    implements SectionIndexer, StickyListHeadersAdapter {

  /**
   * Grouping only compares neighbours, so coffees of one category must sit next to each other to
   * form a single section.
   */
  private List<Coffee> coffees;
  private Context mContext;
  private IncAndDecButton.IncOrDecListener changeListener;
  private LayoutInflater inflater;
  /**
   * Ascending row indices where each section starts. The first entry is 0 whenever the list is
   * non-empty.
   */
  private int[] sectionPositions;
  /**
   * Parallel to sectionPositions: entry i is the tag of the coffee at row sectionPositions[i].
   */
  private String[] sectionTitles;

  @Override
  public Object getItem(int position) {
    return getCoffee(position);
  }

  public CoffeeListAdapter(Context context, List<Coffee> coffees) {
    this.mContext = context;
    this.inflater = LayoutInflater.from(mContext);
    this.coffees = coffees;
    // Positions must be built before titles, because buildSectionTitles indexes through
    // sectionPositions.
    this.sectionPositions = buildSectionPositions();
    this.sectionTitles = buildSectionTitles();
  }

  //s 头部
  private String[] buildSectionTitles() {
    String[] sectionTitles = new String[sectionPositions.length];
    for (int i = 0; i < sectionPositions.length; i++) {
      String tag = coffees.get(sectionPositions[i]).tag;
      sectionTitles[i] = tag;
    }
    return sectionTitles;
  }

  private int[] buildSectionPositions() {
    // With no coffees there are no sections, and getPositionForSection then answers 0.
    if (coffees.isEmpty()) {
      return new int[0];
    }
    int categoryId;
    List<Integer> sections = new ArrayList<>();
    //添加第一条数据
    categoryId = coffees.get(0).categoryId;
    sections.add(0);
    int size = coffees.size();
    // For example, categoryIds [3,3,5,5,5,3] give section starts [0,2,5]. The last 3 opens a new
    // section because only a change from the previous row is checked.
    for (int i = 1; i <size ; i++) {
      int id = coffees.get(i).categoryId;
      if (id != categoryId) {
        sections.add(i);
        categoryId = id;
      }
    }
    //创建int 数组
    int[] data = new int[sections.size()];
    for (int i = 0; i <data.length ; i++) {
      data[i] = sections.get(i);
    }
    return data;
  }
  //e

  public void clear() {
    if (!coffees.isEmpty()) {
      coffees.clear();
      notifyDataSetChanged();
    }
  }

  public void replaceData(Collection<Coffee> newData) {
    if (!coffees.isEmpty()) {
      coffees.clear();
    }
    coffees.addAll(newData);
    notifyDataSetChanged();

    //s 头部
    sectionPositions = buildSectionPositions();
    sectionTitles = buildSectionTitles();
    //e 头部
  }

  @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
    TextView textView;
    // Headers are plain TextViews built here, so a reused convertView is cast back to TextView.
    if (convertView == null) {
      textView = new TextView(mContext);
      textView.setBackgroundResource(R.color.windowBackground);
      textView.setTextColor(ContextCompat.getColor(mContext, R.color.a1_gray));
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      int lPadding =
          parent.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
      int tPadding =
          parent.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
      textView.setPadding(lPadding, tPadding, lPadding, tPadding);
      convertView = textView;
    } else {
      textView = (TextView) convertView;
    }
    // Each row's header text is its own coffee's tag. The sticky-header library shows one header
    // per run of equal getHeaderId values.
    Coffee coffee = coffees.get(position);
    textView.setText(coffee.tag);
    return convertView;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ItemHolder itemHolder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_coffee_list, parent, false);
      itemHolder = new ItemHolder(convertView);
      convertView.setTag(itemHolder);
    } else {
      itemHolder = (ItemHolder) convertView.getTag();
    }
    Coffee coffee = coffees.get(position);
    // Only network URLs are loaded, resized and fitted. Any other value shows the placeholder
    // drawable. Tagging with the context lets Picasso pause or cancel this context's requests
    // together.
    if (ImageLoaderUtils.isNetworkUrl(coffee.photoUrl)) {
      Picasso.with(mContext)
          .load(coffee.photoUrl)
          .placeholder(R.drawable.empty_img)
          .error(R.drawable.empty_img)
          .tag(mContext)
          .resizeDimen(R.dimen.dimen_80dp, R.dimen.dimen_100dp)
          .centerInside()
          .into(itemHolder.coffeeImage);
    } else {
      Picasso.with(mContext).load(R.drawable.empty_img).tag(mContext).into(itemHolder.coffeeImage);
    }
    itemHolder.tvCoffeeName.setText(coffee.productName);
    itemHolder.tvCoffeeDescription.setText(coffee.description);
    itemHolder.tvCoffeePrice.setText(FormatUtils.formatYuan(coffee.price));
    itemHolder.mIncAndDecButton.setCount(coffee.count);
    itemHolder.mIncAndDecButton.setDecrementActivated(coffee.canDec);
    // A fresh listener is set on each bind so a recycled row forwards its current position. The
    // listener set through setListener receives that position in the count argument, and the
    // stepper's own count is dropped.
    itemHolder.mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {
      @Override public boolean canIncrement(View incButton, int count) {
        // With no listener set, increment and decrement are both refused.
        return changeListener != null && changeListener.canIncrement(incButton, position);
      }

      @Override public boolean canDecrement(View decButton, int count) {
        return changeListener != null && changeListener.canDecrement(decButton, position);
      }
    });
    return convertView;
  }

  @Override public long getHeaderId(int position) {
    // Equal categoryIds give equal header ids, which is what groups neighbouring rows under one
    // sticky header.
    return coffees.get(position).categoryId;
  }

  @Override public int getCount() {
    return coffees.size();
  }

  public Coffee getCoffee(int position) {
    return coffees.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  private static class ItemHolder {
    ImageView coffeeImage;
    TextView tvCoffeeName;
    TextView tvCoffeeDescription;
    TextView tvCoffeePrice;
    IncAndDecButton mIncAndDecButton;

    ItemHolder(View view) {
      coffeeImage = (ImageView) view.findViewById(R.id.iv_coffee);
      tvCoffeeName = (TextView) view.findViewById(R.id.tv_coffee_name);
      tvCoffeeDescription = (TextView) view.findViewById(R.id.tv_coffee_description);
      tvCoffeePrice = (TextView) view.findViewById(R.id.tv_coffee_price);
      mIncAndDecButton = (IncAndDecButton) view.findViewById(R.id.mIncAndDecButton);
    }
  }

  public List<Coffee> getCoffees() {
    return coffees;
  }

  //s 头部选中

  @Override
  public Object[] getSections() {
    return sectionTitles;
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    // Clamp the section index into the valid range
    int count = sectionPositions.length;
    if (count == 0) {
      return 0;
    }
    if (sectionIndex >= count) {
      sectionIndex = count - 1;
    } else if (sectionIndex < 0) {
      sectionIndex = 0;
    }
    return sectionPositions[sectionIndex];
  }

  @Override
  public int getSectionForPosition(int position) {
    // Scans for the first section starting after the position and returns the section before it.
    // With starts [0,2,5], position 3 stops at i=2 and returns 1, while position 6 finishes the
    // loop and returns 2.
    int count = sectionPositions.length;
    for (int i = 0; i < count; i++) {
      if (position < sectionPositions[i]) {
        return i - 1;
      }
    }
    return count - 1;
  }

  //e 头部选中



  public void setListener(IncAndDecButton.IncOrDecListener changeListener) {
    // The listener's canIncrement and canDecrement decide whether each stepper press is accepted,
    // and they get the row position rather than a count.
    this.changeListener = changeListener;
  }

  //刷新指定条目的数量按钮
  public void refreshCount(View view, int position) {
    // A null view means the row is not currently shown, so there is nothing to redraw.
    if (view == null) {
      return;
    }
    Coffee coffee = coffees.get(position);
    IncAndDecButton mIncAndDecButton = (IncAndDecButton) view.findViewById(R.id.mIncAndDecButton);
    mIncAndDecButton.setCount(coffee.count);
    // When canDec is false, decrement is switched off. When it is true, decrement is switched on
    // only if count is above zero, and otherwise the button keeps its previous state.
    if (!coffee.canDec) {
      mIncAndDecButton.setDecrementActivated(false);
    } else {
      if (coffee.count > 0) {
        mIncAndDecButton.setDecrementActivated(true);
      }
    }
  }
}
