/*
 * Backs a list of payment channels (PayMe items) for a list view, drawing each row and tracking
 * one selected row. addAll replaces the whole list and clear empties it. getView binds each row
 * through a cached ViewHolder: an http icon is loaded with Glide, otherwise the platform name is
 * shown as text, a discount strip appears for discount kinds 1 and 2, and a tick marks the row at
 * selectItem. Tapping a row moves selectItem and redraws, and callers read the choice through
 * getSelectItem.
 */
package com.example.paysdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.paysdk.ImageCatchUtils.NetCacheUtils;
import com.example.paysdk.R;
import com.example.paysdk.bean.PayMe;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Platform extends BaseAdapter {
    /**
     * Backing data, replaced wholesale by addAll and emptied by clear, both of which change it
     * under mLock.
     */
    List<PayMe> list = new ArrayList<>();
    Context context;
    /**
     * Index of the chosen row, 0 by default and after every clear, so the first channel starts
     * selected; it can point past the end of a short list, which getSelectItem and getItem guard
     * against.
     */
    public int selectItem = 0;
    NetCacheUtils netCacheUtils;


    public Adapter_Platform(Context context, NetCacheUtils netCacheUtils) {
        this.context = context;
        this.netCacheUtils = netCacheUtils;
    }

    /**
     * Returns null instead of throwing when the list is empty or selectItem is beyond its size,
     * e.g. size 0 with selectItem 0.
     */
    public PayMe getSelectItem() {
        return list.size() > selectItem ? list.get(selectItem) : null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Held only while clear and addAll change the list.
     */
    private final Object mLock = new Object();

    /**
     * notify lets addAll skip a refresh here, since it refreshes once after adding.
     */
    public final void clear(boolean notify) {
        selectItem = 0;
        synchronized (mLock) {
            list.clear();
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold only until the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled view is reused only when its tag is a ViewHolder; otherwise a new row is
        // inflated and its holder stored as the tag, so later calls skip the findViewById lookups.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_payteo_item_platform, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        PayMe payMe = list.get(position);

        //显示图片
        String icon = payMe.getIconImage();
        ImageView imageView = holder.platformItemChannelImage;
        // Only icons starting with "http" are loaded as images; anything else, including null or
        // empty, falls back to the platform name as text. Both branches set both visibilities
        // because a recycled row may have been left in the other mode.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            holder.platformItemChannel.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Placeholder colour shown until Glide finishes, so a recycled row does not keep
            // showing the previous channel's icon.
            imageView.setImageResource(R.color.waller_platform_imagecolor);
            Glide.with(context).load(icon)
                    .into(holder.platformItemChannelImage);
        } else {
            holder.platformItemChannel.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            holder.platformItemChannel.setText(payMe.getPlatformName());
            imageView.setImageResource(R.color.waller_platform_bg_title);
        }
        //显示隐藏选择象
        if (position == selectItem) {
            holder.btnSelect.setVisibility(View.VISIBLE);
        } else {
            holder.btnSelect.setVisibility(View.GONE);
        }
        // The listener captures this row's position. Tapping another row stores it and redraws the
        // whole list, so the tick leaves the old row and appears on the new one; tapping the
        // selected row does nothing.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectItem != position) {
                    selectItem = position;
                    notifyDataSetChanged();
                }
            }
        });
        // Exceptions while filling the discount strip are only printed, so the row is still
        // returned.
        try {
            // Discount kind 1 shows a red "-" change and kind 2 a blue "+" change; any other value
            // hides the strip, which also clears it on recycled rows. The amount formats as a
            // space, currency, colon and two decimals, e.g. "USD" and 9.5 give " USD:9.50".
            switch (payMe.getIs_discount()) {
                case 1:
                    holder.channelDiscount.setVisibility(View.VISIBLE);
                    holder.discountPercent.setTextColor(context.getResources().getColor(R.color.waller_platform_money_red));
                    holder.discountPercent.setText(String.format("%s%s", "-", payMe.getDiscount_price_change()));
                    holder.discountMoney.setText(String.format(" %s:%.2f", payMe.getCurrency(), payMe.getDiscount_price()));
                    break;
                case 2:
                    holder.channelDiscount.setVisibility(View.VISIBLE);
                    holder.discountPercent.setTextColor(context.getResources().getColor(R.color.waller_platform_money_blue));
                    holder.discountPercent.setText(String.format("%s%s", "+", payMe.getDiscount_price_change()));
                    holder.discountMoney.setText(String.format(" %s:%.2f", payMe.getCurrency(), payMe.getDiscount_price()));
                    break;
                default:
                    holder.channelDiscount.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Replaces rather than appends: the list is emptied and the selection reset to 0 first. For
     * null input the list ends empty, but no refresh is issued.
     */
    public void addAll(List<PayMe> parse) {
        clear(false);
        if (parse != null) {
            synchronized (mLock) {
                list.addAll(parse);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    static class ViewHolder {
        protected ImageView platformItemChannelImage;
        protected TextView platformItemChannel;
        protected ImageView btnSelect;
        protected RelativeLayout layout;
        TextView discountMoney;
        TextView discountPercent;
        LinearLayout channelDiscount;

        ViewHolder(View view) {
            initView(view);
        }

        private void initView(View view) {
            platformItemChannelImage = view.findViewById(R.id.platform_item_channel_image);
            platformItemChannel = view.findViewById(R.id.platform_item_channel);
            btnSelect = view.findViewById(R.id.platform_select);
            layout = view.findViewById(R.id.platform_layout);
            channelDiscount = view.findViewById(R.id.platform_channel_discount);
            discountMoney = view.findViewById(R.id.platform_channel_discount_money);
            discountPercent = view.findViewById(R.id.platform_channel_discount_percent);
        }
    }
}
