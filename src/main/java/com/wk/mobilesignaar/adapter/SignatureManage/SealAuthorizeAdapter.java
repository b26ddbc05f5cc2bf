/*
 * Shows a paged list of seal authorization records in a RecyclerView, with one extra footer row
 * after the data that displays a loading indicator. Each record row shows the seal picture loaded
 * with Glide, a state badge, the company name read from preferences, the authorized user, the end
 * date and a use count. The state comes from both the authorization end date and the record's
 * status field, and it also decides whether the on/off switch icon is visible. Clicks on the
 * switch and on the usage area are passed on, with the row position, to the listeners the caller
 * registers. The caller calls setLoadState to show or hide the footer while it fetches more pages,
 * and that call rebinds every row.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.bean.MyAuthorizationBean;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.Date;
import java.util.List;

/**
 * 【描述】印章授权列表适配器
 */
public class SealAuthorizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; the data rows and the footer row use different
     * layouts and holders.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    private Context context;
    private List<MyAuthorizationBean.DataBean> list;
    /**
     * Starts as LOADING_COMPLETE, so the footer is hidden until the caller reports loading; only
     * the values 1 and 2 are handled when the footer is bound.
     */
    private int loadState = 2;// 1正在加载 2加载完毕
    public final int LOADING = 1;// 正在加载
    public final int LOADING_COMPLETE = 2;// 加载完成
    private OnItemClickListener onItemClickListener;// item点击事件
    private OnSwitchClickListener onSwitchClickListener;// switch点击事件

    public SealAuthorizeAdapter(Context context, List<MyAuthorizationBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置刷新状态
     */
    public void setLoadState(int loadState) {
        // The footer's visibility is set only in onBindViewHolder, so a full refresh is needed to
        // apply the new state.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * ImageView点击事件
     */
    public void setOnSwitchClickListener(OnSwitchClickListener onSwitchClickListener) {
        this.onSwitchClickListener = onSwitchClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. For example, with 3 records getItemCount is 4,
        // positions 0 to 2 are items and 3 is the footer; with an empty list, position 0 is the
        // footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_seal_authorize, parent, false);
            return new RecyclerViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading_footer, parent, false);
            return new FootViewHolder(view);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Item holders only occupy positions below list.size(), so list.get(position) stays in
        // range here.
        if (holder instanceof RecyclerViewHolder) {
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            // 加载印章头像
            Glide.with(context).load(list.get(position).getSeal().getPicPath()).placeholder(R.color.background_main).into(recyclerViewHolder.ivSeal);
            // 印章状态
            Date date = WKUtils.GetDateString(list.get(position).getAuthEnd());
            // A record whose end time equals or is later than the current time, to the
            // millisecond, is still valid; status 1 then means in effect with the switch shown on,
            // and any other status means invalid with the switch shown off. Once the end time has
            // passed, the row shows expired and the switch is removed from the layout whatever the
            // status is.
            if (date.getTime() >= System.currentTimeMillis()) {
                if (list.get(position).getStatus() == 1) {
                    recyclerViewHolder.tvState.setText("生效中");
                    recyclerViewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_green);

                    recyclerViewHolder.ivSwitch.setVisibility(View.VISIBLE);
                    recyclerViewHolder.ivSwitch.setImageResource(R.mipmap.img_seal_authorize_on);
                } else {
                    recyclerViewHolder.tvState.setText("已失效");
                    recyclerViewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_gray);

                    recyclerViewHolder.ivSwitch.setVisibility(View.VISIBLE);
                    recyclerViewHolder.ivSwitch.setImageResource(R.mipmap.img_seal_authorize_off);
                }
            } else {
                recyclerViewHolder.tvState.setText("已过期");
                recyclerViewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_black);

                recyclerViewHolder.ivSwitch.setVisibility(View.GONE);
            }
            // 印章名字
            recyclerViewHolder.tvSealName.setText(SPUtils.getString("companyName", "") + "用章");
            // 授权使用人
            recyclerViewHolder.tvToUser.setText("授权给 " + list.get(position).getToUser().getName());
            // 授权结束时间
            recyclerViewHolder.tvEndTime.setText("有效期至 " + list.get(position).getAuthEnd());
            // 签署文件数量
            recyclerViewHolder.tvFileNumber.setText(list.get(position).getTSealDetail().getUseCount()+"");
            // 开关
            recyclerViewHolder.ivSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSwitchClickListener != null) {
                        onSwitchClickListener.onSwitchClick(v, position);
                    }
                }
            });
            // 授权
            recyclerViewHolder.llToUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Any loadState other than these two leaves the footer exactly as it was last bound.
            if (loadState == LOADING) {
                footViewHolder.pbLoading.setVisibility(View.VISIBLE);
                footViewHolder.tvLoading.setVisibility(View.VISIBLE);
            } else if (loadState == LOADING_COMPLETE) {
                footViewHolder.pbLoading.setVisibility(View.GONE);
                footViewHolder.tvLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    /**
     * Holds the views of one record row, looked up once per inflated layout and reused when the
     * holder is recycled.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSeal;// 印章头像
        ImageView ivSwitch;// 是否启用
        TextView tvState;// 印章状态
        TextView tvSealName;// 印章名字
        TextView tvToUser;// 授权给谁
        TextView tvEndTime;// 授权结束时间
        TextView tvFileNumber;// 已签署文件数量
        LinearLayout llToUsage;// 授权使用

        RecyclerViewHolder(View view) {
            super(view);
            ivSeal = view.findViewById(R.id.iv_item_seal_authorize_img);
            ivSwitch = view.findViewById(R.id.iv_item_seal_authorize_switch);
            tvState = view.findViewById(R.id.tv_item_seal_authorize_state);
            tvSealName = view.findViewById(R.id.tv_item_seal_authorize_seal_name);
            tvToUser = view.findViewById(R.id.tv_item_seal_authorize_to_user);
            tvEndTime = view.findViewById(R.id.tv_item_seal_authorize_end_time);
            tvFileNumber = view.findViewById(R.id.tv_item_seal_authorize_file_number);
            llToUsage = view.findViewById(R.id.ll_item_seal_authorize_to_usage);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvLoading = itemView.findViewById(R.id.tv_loading);
        }
    }

    /**
     * ImageView的点击事件
     */
    public interface OnSwitchClickListener {
        /**
         * The position is the adapter position of the clicked row, which is also the record's
         * index in the list.
         */
        void onSwitchClick(View v, int position);
    }

    /**
     * RecyclerView的点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

}
