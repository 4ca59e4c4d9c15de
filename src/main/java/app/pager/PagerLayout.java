/*
 * A pager page that exposes its tag and accepts visibility changes.
 */
package app.pager;

import com.galvivo.views.fragment.PagerTag;

public interface PagerLayout{
    PagerTag getLayoutTag();
    void setUserVisibleHint(boolean isVisible);

}
