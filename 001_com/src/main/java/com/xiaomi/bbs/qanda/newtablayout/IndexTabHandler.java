/*
 * Turns a server tab configuration into what the bottom tab bar needs: titles, jump links,
 * new-message flags, text color lists, backgrounds and icon drawables. The constructor picks one
 * TabBean from the IndexTab. Every getter checks that tab through hasTab and falls back to the
 * built-in string, color and drawable resources in the static SparseArrays when the tab or field
 * is missing. Remote icons are fetched asynchronously with Glide, and the normal and selected
 * drawables for each position are cached in two five-slot arrays. A state-list drawable is set on
 * the view once both slots of a position are filled.
 */
package com.xiaomi.bbs.qanda.newtablayout;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.CollectionUtils;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.business.feedback.detail.ImageUtils;
import com.xiaomi.bbs.qanda.util.PxUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.Utils;

public class IndexTabHandler {
    /**
     * Positions of the five bottom tabs. They key the static resource maps and index the drawable
     * caches, so built-in fallbacks exist only for 0 to 4.
     */
    public static final int BOTTOM_INDEX = 0;
    public static final int BOTTOM_FORUM = 1;
    public static final int BOTTOM_ANSWER = 2;
    public static final int BOTTOM_RECENT = 3;
    public static final int BOTTOM_MINE = 4;
    /**
     * The drawable caches below are sized with the literal 5 rather than this constant, so the two
     * must change together.
     */
    public static final int ITEM_COUNTS = 5;
    /**
     * Built-in unselected icon, selected icon and title resource for each position, used whenever
     * the server data lacks a value. A lookup of any key outside 0 to 4 returns null.
     */
    private static SparseArray<Integer> normalIcons = CollectionUtils.newSparseArray();
    private static SparseArray<Integer> selectedIcons = CollectionUtils.newSparseArray();
    private static SparseArray<Integer> titleResIds = CollectionUtils.newSparseArray();

    static {
        normalIcons.put(BOTTOM_INDEX, R.drawable.icon_bottom_tab_index_normal);
        normalIcons.put(BOTTOM_FORUM, R.drawable.icon_bottom_tab_forum_normal);
        normalIcons.put(BOTTOM_ANSWER, R.drawable.icon_bottom_tab_answer_normal);
        normalIcons.put(BOTTOM_RECENT, R.drawable.icon_bottom_tab_recent_normal);
        normalIcons.put(BOTTOM_MINE, R.drawable.icon_bottom_tab_mine_normal);
        selectedIcons.put(BOTTOM_INDEX, R.drawable.icon_bottom_tab_index_selected);
        selectedIcons.put(BOTTOM_FORUM, R.drawable.icon_bottom_tab_forum_selected);
        selectedIcons.put(BOTTOM_ANSWER, R.drawable.icon_bottom_tab_answer_selected);
        selectedIcons.put(BOTTOM_RECENT, R.drawable.icon_bottom_tab_recent_selected);
        selectedIcons.put(BOTTOM_MINE, R.drawable.icon_bottom_tab_mine_selected);
        titleResIds.put(BOTTOM_INDEX, R.string.main_tab_index);
        titleResIds.put(BOTTOM_FORUM, R.string.main_tab_forum);
        titleResIds.put(BOTTOM_ANSWER, R.string.main_tab_answer);
        titleResIds.put(BOTTOM_RECENT, R.string.main_tab_recent);
        titleResIds.put(BOTTOM_MINE, R.string.main_tab_mine);
    }

    /**
     * Per-position cache of loaded remote icons. A non-null slot makes loadStateIcons and
     * loadGifIcon skip refetching, and the two Glide callbacks may fill the slots in either order.
     */
    private Drawable[] normalDrawables = new Drawable[5];
    private Drawable[] selectedDrawables = new Drawable[5];
    /**
     * The chosen tab variant. It is null when the IndexTab is null or both variants are null, and
     * then every getter uses the fallbacks.
     */
    private TabBean tabBean;

    /**
     * Prefers the small variant when PxUtil asks for small resources and small exists, otherwise
     * the normal one. If that leaves nothing, small is taken even when small resources were not
     * asked for. For example, small wanted but null gives normal, and small not wanted with normal
     * null gives small.
     */
    public IndexTabHandler(IndexTab indexTab) {
        if (indexTab != null) {
            if (PxUtil.isNeedUseSmallResource() && indexTab.small != null) {
                tabBean = indexTab.small;
            } else if (indexTab.normal != null) {
                tabBean = indexTab.normal;
            }

            if (tabBean == null) {
                tabBean = indexTab.small;
            }
        }
    }

    /**
     * Number of server tab items, or zero when no variant or list is present.
     */
    public int getDataLength() {
        return tabBean != null && tabBean.tabList != null ? tabBean.tabList.size() : 0;
    }

    /**
     * Returns an empty string, not null, when the position has no item.
     */
    public String getJumpUrl(int index) {
        return hasTab(index) ? tabBean.tabList.get(index).url : "";
    }

    /**
     * Returns false for any position without an item.
     */
    public boolean hasNewMessage(int index) {
        return hasTab(index) ? tabBean.tabList.get(index).red : false;
    }

    /**
     * Uses the item's text when it is non-empty, else the built-in title. That fallback unboxes
     * titleResIds.get(index), so the index must be 0 to 4 there or a NullPointerException is
     * thrown.
     */
    public String getTitle(int index) {
        return hasTab(index) && StringUtils.notEmpty(tabBean.tabList.get(index).text)
                ? tabBean.tabList.get(index).text
                : BbsApp.getContext().getString(titleResIds.get(index));
    }

    /**
     * A value starting with '#' is parsed as a color, and Color.parseColor throws
     * IllegalArgumentException on a malformed one. A value containing "http" is fetched as an
     * image, and anything else leaves the background unchanged.
     */
    public void setBackground(View v) {
        if (tabBean != null && !StringUtils.isEmpty(tabBean.tabBackground)) {
            String url = tabBean.tabBackground;
            if (url.startsWith("#")) {
                v.setBackgroundColor(Color.parseColor(url));
            } else if (url.contains("http")) {
                loadBackgroundImage(v, url);
            }
        }
    }

    public ColorStateList getTabItemTextColor(int index) {
        int textColor = getTitleNormalColor(index);
        // Selected comes first because ColorStateList returns the color of the first matching
        // state set. The empty set matches every state and so acts as the default; for example, a
        // selected view gets activeColor and any other view gets color.
        int[] colors = new int[]{getTitleSelectedColor(index), textColor};
        int[][] states = new int[][]{{android.R.attr.state_selected}, new int[0]};
        return new ColorStateList(states, colors);
    }

    public int getTitleNormalColor(int index) {
        // The color_black_55 default is replaced only when resolveColor can read the item's color.
        int defaultNormalColor = BbsApp.getContext().getResources().getColor(R.color.color_black_55);
        return hasTab(index) ? resolveColor(tabBean.tabList.get(index).color, defaultNormalColor) : defaultNormalColor;
    }

    public int getTitleSelectedColor(int index) {
        // Same scheme as the normal color, with color_main as the default and activeColor as the
        // server value.
        int defaultSelectedColor = BbsApp.getContext().getResources().getColor(R.color.color_main);
        return hasTab(index) ? resolveColor(tabBean.tabList.get(index).activeColor, defaultSelectedColor) : defaultSelectedColor;
    }

    /**
     * Reads '#'-prefixed strings with Color.parseColor and '0x'-prefixed strings with
     * FormatUtil.parseInt in base 16. Null, empty or any other prefix returns defaultColor.
     */
    private int resolveColor(String string, int defaultColor) {
        int result = defaultColor;
        if (!StringUtils.isEmpty(string)) {
            if (string.startsWith("#")) {
                result = Color.parseColor(string);
            } else if (string.startsWith("0x")) {
                result = FormatUtil.parseInt(string, 16);
            }
        }
        return result;
    }

    /**
     * True only when a variant, its list and a non-null item at index all exist. Only the upper
     * bound is compared, so callers pass non-negative positions.
     */
    private boolean hasTab(int index) {
        return tabBean != null && tabBean.tabList != null && index < tabBean.tabList.size() && tabBean.tabList.get(index) != null;
    }

    /**
     * Fetches the item's icon URL as the view's background through loadBackgroundImage. A missing
     * item or icon leaves the view as it is.
     */
    public void loadTabDrawable(ImageView img, int index) {
        if (img != null && tabBean != null && tabBean.tabList != null && index < tabBean.tabList.size()) {
            TabBean.TabItem item = tabBean.tabList.get(index);
            if (item != null && !StringUtils.isEmpty(item.icon)) {
                loadBackgroundImage(img, item.icon);
            }
        }
    }

    /**
     * Proceeds when the item has a non-empty icon. It then resolves activeIcon as a local drawable
     * name through Utils.Resources.getDrawableId against the view's context and sets that
     * resource.
     */
    public void loadTabDrawable(SimpleDraweeView img, int index) {
        if (img != null && tabBean != null && tabBean.tabList != null && index < tabBean.tabList.size()) {
            TabBean.TabItem item = tabBean.tabList.get(index);
            if (item != null && !StringUtils.isEmpty(item.icon)) {
                setResourceIcon(img, item.activeIcon);
            }
        }
    }

    private void setResourceIcon(SimpleDraweeView img, String res) {
        img.setImageResource(Utils.Resources.getDrawableId(img.getContext(), res));
    }

    /**
     * Uses the built-in state drawable when the position has no item or no icon, and otherwise
     * starts the remote load. The default path needs index 0 to 4 for getDefaultDrawable.
     */
    public void loadGlobalDrawable(ImageView img, int index) {
        if (img != null) {
            if (!hasTab(index)) {
                img.setBackground(getDefaultDrawable(index));
            } else {
                TabBean.TabItem item = tabBean.tabList.get(index);
                if (item != null && !StringUtils.isEmpty(item.icon)) {
                    loadTabIcon(img, item, index);
                } else {
                    img.setBackground(getDefaultDrawable(index));
                }
            }
        }
    }

    /**
     * Builds a fresh state drawable from the built-in pair on each call. An index outside 0 to 4
     * makes the lookups return null, and unboxing then throws.
     */
    private Drawable getDefaultDrawable(int index) {
        Resources resources = BbsApp.getContext().getResources();
        return createStateDrawable(resources.getDrawable(normalIcons.get(index)), resources.getDrawable(selectedIcons.get(index)));
    }

    /**
     * StateListDrawable uses the first entry whose states the view matches. So pressed and
     * selected both show the selected image, and the empty set, which matches anything, has to be
     * added last as the default.
     */
    private StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable selectedDrawable) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        listDrawable.addState(new int[]{}, normalDrawable);
        return listDrawable;
    }

    /**
     * The path is chosen from item.url through ImageUtils.isGif, while both paths load item.icon.
     */
    private void loadTabIcon(final ImageView img, TabBean.TabItem item, final int index) {
        if (ImageUtils.isGif(item.url)) {
            loadGifIcon(img, item, index);
        } else {
            loadStateIcons(img, item, index);
        }
    }

    /**
     * Starts up to two Glide loads for one position and skips each one whose cache slot is already
     * filled. Whichever callback runs second finds both slots set and applies the combined
     * drawable. For example, with activeIcon present and the normal image arriving first, only
     * normalDrawables is stored, and the view keeps its old background until the selected image
     * lands.
     */
    private void loadStateIcons(final ImageView img, final TabBean.TabItem item, final int index) {
        if (normalDrawables[index] == null) {
            Glide
                    .with(BbsApp.getContext())
                    .load(item.icon)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            applyDrawable(resource, glideAnimation);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            applyDrawable(null, null);
                        }

                        public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            Drawable drawable;
                            // onLoadFailed passes null, so a failed load shows the built-in pair
                            // for this position.
                            if (resource == null) {
                                img.setBackground(getDefaultDrawable(index));
                            } else {
                                normalDrawables[index] = resource;
                                // Without an activeIcon the normal image also serves as the
                                // selected one, so this single load completes the pair.
                                if (StringUtils.isEmpty(item.activeIcon)) {
                                    selectedDrawables[index] = resource;
                                }
                                if (selectedDrawables[index] != null) {
                                    drawable = createStateDrawable(normalDrawables[index], selectedDrawables[index]);
                                    img.setBackground(drawable);
                                }
                            }
                        }
                    });
        }
        if (selectedDrawables[index] == null) {
            if (StringUtils.notEmpty(item.activeIcon)) {
                Glide
                        .with(BbsApp.getContext())
                        .load(item.activeIcon)
                        .fitCenter()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                applyDrawable(resource, glideAnimation);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                applyDrawable(null, null);
                            }

                            public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                Drawable drawable;
                                // If the selected image fails to load, the view falls back to the
                                // built-in pair.
                                if (resource == null) {
                                    img.setBackground(getDefaultDrawable(index));
                                } else {
                                    selectedDrawables[index] = resource;
                                    if (normalDrawables[index] != null) {
                                        drawable = createStateDrawable(normalDrawables[index], selectedDrawables[index]);
                                        img.setBackground(drawable);
                                    }
                                }
                            }
                        });
            } else {
                // With no activeIcon the selected slot copies the normal slot as it is now; if the
                // normal load has not finished, its callback fills both slots.
                selectedDrawables[index] = normalDrawables[index];
            }
        }
    }

    /**
     * Loads the icon once per position and only into the normal slot. No selected variant is
     * built, so the view shows the same image in every state.
     */
    private void loadGifIcon(final ImageView img, TabBean.TabItem item, final int index) {
        if (normalDrawables[index] == null) {
            Glide
                    .with(BbsApp.getContext())
                    .load(item.icon)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            applyDrawable(resource, glideAnimation);
                        }

                        public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (resource == null) {
                                getDefaultDrawable(index);
                            } else {
                                normalDrawables[index] = resource;
                                // stop() halts an animated drawable, so the tab icon does not keep
                                // playing.
                                resource.stop();

                                if (normalDrawables[index] != null) {
                                    img.setBackground(resource);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Any View can take the result as its background. Loads use the application context, so Glide
     * does not tie them to an activity's lifecycle. A failed load leaves the background as it was.
     */
    private void loadBackgroundImage(final View v, String url) {
        if (!StringUtils.isEmpty(url)) {
            Glide
                    .with(BbsApp.getContext())
                    .load(url)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            applyDrawable(resource, glideAnimation);
                        }

                        public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (resource != null) {
                                v.setBackground(resource);
                            }
                        }
                    });
        }
    }
}
