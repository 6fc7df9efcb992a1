package com.brivanix.zapya.view;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.callback.PraiseListener;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.MediaUtils;

/**
 * Shows a praise on a recommend card in place, without rebinding the row.
 */
class PraiseCardCallback implements PraiseListener{
    final ProfileRecommendAdapter.RecommendCell holder;
    final TextView countView;
    final  ImageView praiseIcon;
    final  ItemProfileRecommendView itemView;

    PraiseCardCallback(ItemProfileRecommendView itemView,ProfileRecommendAdapter.RecommendCell holder,TextView countView,ImageView praiseIcon) {
        this.itemView = itemView;
        this.holder = holder;
        this.countView = countView;
        this.praiseIcon = praiseIcon;
    }

    @Override
    public void onPraised() {
        // The count rises only here. onAlreadyPraised is reused for the pressed look, so calling
        // onAlreadyPraised alone marks the card praised without changing the count.
        holder.card.praiseNum += 1L;
        countView.setText(MediaUtils.formatCount(holder.card.praiseNum, true));
        onAlreadyPraised();
        AnimationHelper.playShrinkFadeOut((Activity) itemView.getContext(),praiseIcon);

    }

    @Override
    public void onAlreadyPraised() {
        // Sets isPraise to 1 and switches the icon and text colour.
        holder.card.isPraise = 1;
        praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan_pressed);
        countView.setTextColor(Color.parseColor("#e326a6"));
    }
}
