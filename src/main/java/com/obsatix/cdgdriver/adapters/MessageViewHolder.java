/*
 * Holds the views of one message row, namely a date and status container, date, status and message
 * texts and a divider, exposed both as public fields and through matching getters and setters. It
 * also receives popup callbacks but does nothing with them.
 */
package com.obsatix.cdgdriver.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.callbacks.PopupCallback;

public class MessageViewHolder implements PopupCallback {
    public LinearLayout layoutDateStatus;
    public TextView tvDatetime;
    public TextView tvStatus;

    public TextView tvMsg;
    public ImageView ivDivider;

    /**
     * Empty, so any popup result delivered to this holder has no effect.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {

    }

    public LinearLayout getLayoutDateStatus() {
        return layoutDateStatus;
    }

    public void setLayoutDateStatus(LinearLayout layoutDateStatus) {
        this.layoutDateStatus = layoutDateStatus;
    }

    public TextView getTvDatetime() {
        return tvDatetime;
    }

    public void setTvDatetime(TextView tvDatetime) {
        this.tvDatetime = tvDatetime;
    }

    public TextView getTvStatus() {
        return tvStatus;
    }

    public void setTvStatus(TextView tvStatus) {
        this.tvStatus = tvStatus;
    }

    public TextView getTvMsg() {
        return tvMsg;
    }

    public void setTvMsg(TextView tvMsg) {
        this.tvMsg = tvMsg;
    }

    public ImageView getIvDivider() {
        return ivDivider;
    }

    public void setIvDivider(ImageView ivDivider) {
        this.ivDivider = ivDivider;
    }
}
