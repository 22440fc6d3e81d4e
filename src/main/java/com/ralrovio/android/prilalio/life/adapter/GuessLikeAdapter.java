/*
 * Binds Footer items to the rows of a "guess you like" list. Each row gets an icon loaded through
 * the shared ImageLoader instance, a name, and a subtitle line that is shown only when there is
 * text for it. The caller passes in the image display options, which are reused for every row. Row
 * views are recycled through a ViewHolder that is kept as the view's tag.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.Footer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 猜你喜欢adapter
 */
public class GuessLikeAdapter extends BaseViewAdapter<Footer> {

    /**
     * Display options supplied by the caller and passed unchanged to each displayImage call.
     */
    private DisplayImageOptions mOptions;

    public GuessLikeAdapter(Context context, DisplayImageOptions options) {
        super(context);
        mOptions = options;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView tips;

        public ViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.iv_guess_icon);
            name = (TextView) itemView.findViewById(R.id.tv_category_name);
            tips = (TextView) itemView.findViewById(R.id.tv_category_tips);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row and tags it with a fresh holder only when there is no view to
        // recycle.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_guess_like, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Footer footer = getItem(position);
        // The icon is loaded by URL into the holder's ImageView, using the options given to the
        // constructor.
        ImageLoader.getInstance().displayImage(footer.getIcon(), holder.icon, mOptions);
        holder.name.setText(footer.getName());
        // Visibility is set on both branches because a recycled row may have hidden the subtitle
        // for an earlier item.
        if (TextUtils.isEmpty(footer.getSubTitle())) {
            holder.tips.setVisibility(View.GONE);
        } else {
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText(footer.getSubTitle());
        }
        return convertView;
    }

}
