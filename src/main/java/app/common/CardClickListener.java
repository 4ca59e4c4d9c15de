package app.common;

import com.galvivo.adapter.core.AbsCardItemView;

/**
 * 卡片item监听器
 */

public interface CardClickListener {

    /**
     * item点击
     *
     * @param position 位置
     * @param model 点击的卡片对象
     * @param view  卡片视图
     */
    void onItemClick(int position, Object model, AbsCardItemView view);

}
