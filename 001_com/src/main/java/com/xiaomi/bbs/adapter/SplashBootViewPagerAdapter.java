/*
 * Pages of a splash boot screen, each keyed by an Integer N that selects the drawables
 * bg_splash_boot_page_N and new_splash_boot_page_N, which Glide loads into a background image and
 * a content image. newView inflates a cell and stores its two ImageViews in fields, and bindView
 * loads into those fields rather than into its view argument. The Integer also serves as the tab
 * title, and every tab shares one icon. BootPageTransformer sets each page's alpha from its scroll
 * offset.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.Utils;
import com.astuetz.PagerSlidingTabStrip;

public class SplashBootViewPagerAdapter extends BasePageAdapter<Integer> implements PagerSlidingTabStrip.IconTabProvider
{
  private Context context;
  ImageView backgroundImage;
  ImageView contentImage;

  public SplashBootViewPagerAdapter(Context context)
  {
    super(context);
    this.context = context;
  }

  @Override
  public View newView(Context context, Integer data, ViewGroup parent)
  {
    View view = View.inflate(context, R.layout.splash_boot_cell_layout, null);
    backgroundImage = (ImageView) view.findViewById(R.id.ivBgContent);
    contentImage = (ImageView) view.findViewById(R.id.ivContent);
    return view;
  }

  @Override
  public void bindView(View view, int position, Integer data)
  {
    int resBgId = Utils.Resources.getDrawableId(BbsApp.getContext(), "bg_splash_boot_page_" + data);
    // The same resource is the placeholder, so the drawable shows at once while Glide loads, and
    // dontAnimate skips the crossfade.
    Glide.with(BbsApp.getContext()).load(resBgId).placeholder(resBgId).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(backgroundImage);

    int resContentId = Utils.Resources.getDrawableId(BbsApp.getContext(), "new_splash_boot_page_" + data);
    int width = Device.DISPLAY_WIDTH;
    // Height-to-width ratio: 1010/600 (about 1.68) on displays at least 2000 px tall, else 78/50 =
    // 1.56. For a 1080 px wide screen the height is 1818 or 1684.
    double aspectRatio = Device.DISPLAY_HEIGHT >= 2000 ? 1010.0 / 600 : 78.0 / 50;
    // An unknown or zero display width falls back to Glide's SIZE_ORIGINAL marker, and the height
    // below is still multiplied from that value.
    if (width <= 0)
    {
      width = Target.SIZE_ORIGINAL;
    }
    int height = (int) (aspectRatio * width);
    Glide.with(BbsApp.getContext()).load(resContentId).placeholder(resContentId).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().override(width, height).into(contentImage);
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    Integer content = getData(position);
    return content.toString();
  }

  @Override
  public int getPageIconResId(int position)
  {
    return R.drawable.splash_boot_tab_strip;
  }

  public static class BootPageTransformer implements ViewPager.PageTransformer
  {
    /**
     * The position is the page's offset from centre in page widths. Beyond -1 the page is hidden,
     * from -1 to 0 it is opaque, and from 0 to 1 it fades linearly: 0.25 gives alpha 0.75, 1 gives
     * 0. Past 1 the alpha resets to 1.
     */
    public void transformPage(View view, float position)
    {
      if (position < -1)
      {
        view.setAlpha(0);
      }
      else if (position <= 0)
      {
        view.setAlpha(1);
      }
      else if (position <= 1)
      {
        view.setAlpha(1 - position);
      }
      else
      {
        view.setAlpha(1);
      }
    }

  }


}
