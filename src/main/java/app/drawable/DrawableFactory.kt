/*
 * Builds the app's rounded, stroked and gradient backgrounds as new GradientDrawables. Most
 * colours come from SkinManager's current skin, and radii come from dimension resources or dpToPx.
 * Each call reads the skin once, so a drawable built before a skin change keeps the old colours
 * until it is built again. AppContext must already hold the Application, because every function
 * reads resources through it. tintDrawerBackground and setGradientBackground change an existing
 * view instead of returning a drawable, and blendColors is a plain colour mix.
 */
package app.drawable

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import com.galvivo.views.widgets.drawer.DrawerView
import com.lxf.djyqljyxyx.R
import skin.SkinManager
import util.DimensionUtils

/**
 * Card背景 - 详情卡片
 */
fun createCardBackground(): Drawable {
    // A new drawable on each call, so callers never share one mutable background.
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(
        SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_detail_card_bg_color)
    )
    // A 4dp corner converted with the view-free context.
    gradientDrawable.cornerRadius = DimensionUtils.dpToPx(AppContext.getApplicationContext(), 4)
    return gradientDrawable
}

/**
 * 修改 DrawerView 背景色
 *
 * @param drawerView 目标 View
 * @param tintColor 目标颜色值
 */
fun tintDrawerBackground(drawerView: DrawerView?, tintColor: Int) {
    // Any failure while tinting is printed and swallowed, so the caller goes on and the view keeps
    // its old look.
    try {
        val drawable = drawerView?.getBackground()
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background. A null view or background does nothing.
        drawable?.mutate()?.let { mutateDrawable ->
            if (mutateDrawable is LayerDrawable) {
                // 从 LayerDrawable 中获取 GradientDrawable
                val gradientDrawable = mutateDrawable.getDrawable(1)
                // Layer 1 is the second layer. With fewer layers getDrawable throws
                // IndexOutOfBoundsException, caught below, and a non-gradient layer is left
                // untouched.
                if (gradientDrawable is GradientDrawable) {
                    // SRC_IN keeps the layer's shape and alpha and replaces its colour with
                    // tintColor.
                    gradientDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 主按钮背景 - GradientDrawable
 */
fun createMainButtonBackground(): Drawable {
    // getDimension returns the resource in pixels already, so no dpToPx is needed here.
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_6)
    gradientDrawable.setColor(
        SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_default_main_btn_color)
    )
    return gradientDrawable
}

/**
 * 辅助按钮背景
 */
fun createSubButtonBackground(): Drawable {
    // Same radius as the main button; only the skin colour differs.
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_6)
    gradientDrawable.setColor(
        SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_default_sub_btn_color)
    )
    return gradientDrawable
}

/**
 * 胶囊主按钮背景 - 圆角矩形
 */
fun createPillMainButtonBackground(): Drawable {
    // Same colour as the main button with the larger dp_22 radius, which gives the capsule shape
    // on short buttons.
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_22)
    gradientDrawable.setColor(
        SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_default_main_btn_color)
    )
    return gradientDrawable
}

/**
 * 圆形背景
 */
fun createRoundBackground(colorRes: Int): Drawable {
    val gradientDrawable = GradientDrawable()
    // The colour is read straight from Resources, not through SkinManager, so this background does
    // not follow the skin.
    gradientDrawable.setColor(AppContext.getColor(colorRes))
    // 100dp is at least half the side of any view up to 200dp, so the corners merge into a circle
    // or pill.
    gradientDrawable.cornerRadius = DimensionUtils.dpToPx(AppContext.getApplicationContext(), 100f).toFloat()
    return gradientDrawable
}

/**
 * 聚焦标签背景
 */
fun createFocusTagBackground(): Drawable {
    val focusColor = SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_home_focous_text_color)
    // Alpha 50 of 255 is about 20% opacity. The focus colour's own alpha is dropped and only its
    // RGB is kept.
    val transparentColor = Color.argb(50, Color.red(focusColor), Color.green(focusColor), Color.blue(focusColor))
    val gradientDrawable = GradientDrawable()
    // Same dp_22 radius as the capsule buttons.
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_22)
    gradientDrawable.setColor(transparentColor)
    return gradientDrawable
}

/**
 * 创建带描边的卡片背景
 *
 * @param backgroundType 背景类型：1 = 浅色, 其他 = 详情卡
 */
fun createStrokeCardBackground(backgroundType: Int): Drawable {
    val bgColor: Int
    // Only type 1 uses the fixed light colour; every other value, including 0, takes the skin card
    // colour.
    if (backgroundType == 1) {
        // Read from Resources directly, so the light card ignores the skin.
        bgColor = AppContext.getColor(R.color.color_fff2f5fa)
    } else {
        bgColor = SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_detail_card_bg_color)
    }

    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(bgColor)
    // Stroke width is truncated to whole pixels, e.g. 3.9px becomes 3.
    gradientDrawable.setStroke(
        DimensionUtils.dpToPx(AppContext.getApplicationContext(), 1.3f).toInt(),
        SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_detail_focous_text_color)
    )
    // Same 4dp corner as createCardBackground.
    gradientDrawable.cornerRadius = DimensionUtils.dpToPx(AppContext.getApplicationContext(), 4)
    return gradientDrawable
}

/**
 * 创建带描边的按钮背景
 *
 * @param backgroundType 背景类型：1 = 灰色, 其他 = 详情聚焦色
 */
fun createStrokeButtonBackground(backgroundType: Int): Drawable {
    val bgColor: Int
    // Only type 1 is grey; any other value uses the skin focus colour.
    if (backgroundType == 1) {
        // The grey comes straight from Resources; only the other branch follows the skin.
        bgColor = AppContext.getColor(R.color.color_ff999999)
    } else {
        bgColor = SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_detail_focous_text_color)
    }

    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(bgColor)
    // The white stroke resource comes from a library's R class and is still resolved through
    // SkinManager.
    gradientDrawable.setStroke(
        DimensionUtils.dpToPx(AppContext.getApplicationContext(), 1.5f).toInt(),
        SkinManager.getInstance().getColor(AppContext.getContext(), com.kwad.sdk.R.color.white)
    )
    gradientDrawable.cornerRadius = DimensionUtils.dpToPx(AppContext.getApplicationContext(), 4)
    return gradientDrawable
}

/**
 * 辅助按钮描边背景
 */
fun createSubButtonOutlineBackground(): Drawable {
    // A skin fill with the same white 1.5dp stroke and 4dp corner as the stroked button.
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(
        SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_detail_sub_btn_color)
    )
    gradientDrawable.setStroke(
        DimensionUtils.dpToPx(AppContext.getApplicationContext(), 1.5f).toInt(),
        SkinManager.getInstance().getColor(AppContext.getContext(), com.kwad.sdk.R.color.white)
    )
    gradientDrawable.cornerRadius = DimensionUtils.dpToPx(AppContext.getApplicationContext(), 4f).toFloat()
    return gradientDrawable
}

/**
 * 根据 key 获取对应的 GradientDrawable 方向
 */
fun getGradientOrientation(key: Int): GradientDrawable.Orientation {
    // A missing string or any unrecognised value falls back to TOP_BOTTOM.
    val orientation = SkinManager.getInstance().getString(key)
    orientation?.let {
        // The return inside let leaves the whole function, because let is inline, so the final
        // return runs only for a null string. Matching is exact and case-sensitive:
        // "left_to_right" gives LEFT_RIGHT, while "Left_To_Right" falls to TOP_BOTTOM.
        return when (it) {
            "top_to_bottom" -> GradientDrawable.Orientation.TOP_BOTTOM
            "right_to_left" -> GradientDrawable.Orientation.RIGHT_LEFT
            "bottom_to_top" -> GradientDrawable.Orientation.BOTTOM_TOP
            "left_to_right" -> GradientDrawable.Orientation.LEFT_RIGHT
            else -> GradientDrawable.Orientation.TOP_BOTTOM
        }
    }
    return GradientDrawable.Orientation.TOP_BOTTOM
}

/**
 * 搜索栏背景
 */
fun createSearchBarBackground(): Drawable {
    val searchBgColor = SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_home_top_search_bg_color)
    // Alpha 100 of 255 is about 39% opacity over the skin colour's RGB.
    val semiTransparentColor = Color.argb(100, Color.red(searchBgColor), Color.green(searchBgColor), Color.blue(searchBgColor))
    val gradientDrawable = GradientDrawable()
    // A dp_16 radius, smaller than the pill version below, which uses a fixed 200px.
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_16)
    gradientDrawable.setColor(semiTransparentColor)
    return gradientDrawable
}

/**
 * 积分奖励按钮背景
 */
fun createPointsRewardButtonBackground(): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_16)
    // Stroke width 2 is in raw pixels, not dp, so it looks thinner on denser screens.
    gradientDrawable.setStroke(2, SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_points_reward_card_btn_text_color))
    // The fill and stroke use two separate skin colours, so a skin can colour the border and the
    // face differently.
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_points_reward_card_btn_bg_color))
    return gradientDrawable
}

/**
 * VIP渐变背景
 */
fun createVipGradientBackground(): Drawable {
    val colors = intArrayOf(
        SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_mine_vip_bg_gradient_start),
        SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_mine_vip_bg_gradient_end)
    )

    // Colours run from the start colour on the left to the end colour on the right.
    val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
    // Both colours come from the skin at build time.
    gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_34)
    return gradientDrawable
}

/**
 * 积分主按钮背景
 */
fun createPointsMainButtonBackground(): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_22)
    // Same dp_22 capsule radius as createPillMainButtonBackground, with the points colour.
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_points_main_btn_color))
    return gradientDrawable
}

/**
 * 积分卡片背景 - 带描边
 */
fun createPointsCardStrokeBackground(): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_12)
    // Stroke width 3 is in raw pixels, not dp.
    gradientDrawable.setStroke(3, SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_points_focous_text_color))
    // Shares its fill colour with createPointsCardBackground, so the only difference is the
    // stroke.
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_points_card_bg_color))
    return gradientDrawable
}

/**
 * 积分卡片背景
 */
fun createPointsCardBackground(): Drawable {
    val gradientDrawable = GradientDrawable()
    // Same radius and fill as the stroked points card, without a border.
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_12)
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_points_card_bg_color))
    return gradientDrawable
}

/**
 * 我的积分按钮背景
 */
fun createMinePointsButtonBackground(): Drawable {
    val gradientDrawable = GradientDrawable()
    // dp_34 is the same radius as the VIP gradient.
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_34)
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_mine_points_card_btn_bg_color))
    return gradientDrawable
}

/**
 * 排行榜标签背景
 */
fun createRankTagBackground(): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_4)
    // The smallest named radius here apart from createTinyRoundBackground.
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), R.color.skin_rank_tag_btn_color))
    return gradientDrawable
}

/**
 * 设置渐变背景
 */
fun setGradientBackground(
    view: View,
    enabledKey: Int,
    defaultColor: Int,
    orientationKey: Int,
    g1Key: Int,
    g2Key: Int
) {
    // hasGradient decides between the two paths. The gradient path replaces the background with a
    // two-colour GradientDrawable.
    if (SkinManager.getInstance().hasGradient(enabledKey)) {
        val colors = IntArray(2)

        // Only the start colour lookup is guarded; if it throws, the gradient starts from white.
        runCatching {
            colors[0] = SkinManager.getInstance().getColor(AppContext.getApplicationContext(), g1Key)
        }.onFailure {
            colors[0] = AppContext.getColor(com.kwad.sdk.R.color.white)
        }

        val gradientEndColor = SkinManager.getInstance().getColor(AppContext.getApplicationContext(), g2Key)
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
        if (gradientEndColor != -1) {
            colors[1] = gradientEndColor
        } else {
            colors[1] = -1
        }

        // The direction comes from a skin string looked up by orientationKey, defaulting to
        // TOP_BOTTOM.
        view.background = GradientDrawable(getGradientOrientation(orientationKey), colors)
    } else {
        // Without a gradient, defaultColor is resolved through the skin and replaces any
        // background drawable.
        view.setBackgroundColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), defaultColor))
    }
}

/**
 * 小圆角背景
 */
fun createSmallRoundBackground(color: Int): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_8)
    // color is a resource id resolved through SkinManager, unlike createRoundBackground, which
    // bypasses the skin.
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), color))
    return gradientDrawable
}

/**
 * 极小圆角背景
 */
fun createTinyRoundBackground(color: Int): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.cornerRadius = AppContext.getDimension(R.dimen.dp_2)
    // Same as createSmallRoundBackground, with the dp_2 radius.
    gradientDrawable.setColor(SkinManager.getInstance().getColor(AppContext.getApplicationContext(), color))
    return gradientDrawable
}

/**
 * 搜索栏胶囊背景
 */
fun createSearchBarPillBackground(): Drawable {
    val searchBgColor = SkinManager.getInstance().getColor(AppContext.getContext(), R.color.skin_home_top_search_bg_color)
    // The same alpha 100 and skin colour as createSearchBarBackground; only the radius differs.
    val semiTransparentColor = Color.argb(100, Color.red(searchBgColor), Color.green(searchBgColor), Color.blue(searchBgColor))
    val gradientDrawable = GradientDrawable()
    // Fixed 200px radius, not dp; it rounds the ends fully on bars up to 400px tall.
    gradientDrawable.cornerRadius = 200f
    gradientDrawable.setColor(semiTransparentColor)
    return gradientDrawable
}

/**
 * 混合两个颜色
 */
fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
    // ratio weights color1: 1 gives color1 and 0 gives color2. Outside 0..1 the channels leave
    // 0..255 and spill into their neighbours. Example: 0xFF0000 and 0x0000FF at 0.25 give r 63 and
    // b 191, so 0xFF3F00BF.
    val inverseRatio = 1 - ratio
    // Kotlin's infix and and shr share one precedence and run left to right, so each channel is
    // masked first, then shifted.
    val r = ((color1 and 0x00FF0000 shr 16) * ratio + (color2 and 0x00FF0000 shr 16) * inverseRatio).toInt()
    // toInt truncates toward zero, so 255 × 0.5 = 127.5 gives 127, never 128.
    val g = ((color1 and 0x0000FF00 shr 8) * ratio + (color2 and 0x0000FF00 shr 8) * inverseRatio).toInt()
    val b = ((color1 and 0x000000FF) * ratio + (color2 and 0x000000FF) * inverseRatio).toInt()
    // Input alpha is ignored and the result is always opaque. 0xFF000000 is a Long literal in
    // Kotlin, hence toInt().
    return (0xFF000000.toInt() or (r shl 16) or (g shl 8) or b)
}
