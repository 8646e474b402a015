/*
 * Handles the "transfer" event: Gson parses the page's JSON into a TransferPayload, whose toIntent
 * builds an Intent from an intent URI plus a map of typed extras, and the result is started as an
 * activity. Exceptions thrown while building or starting the Intent are caught and only printed,
 * so the page gets no result back.
 */
package com.xiaomi.bbs.webview.executor;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferExecutor extends EventExecutor {
  private static final String eventName = "transfer";
  private Gson gson = new GsonBuilder().create();

  public TransferExecutor(Fragment fragment, WebView webView) {
    super(fragment, webView);
  }

  @Override
  public void destroy() {
  }

  @Override
  public String eventName() {
    return eventName;
  }

  @Override
  public void exec(String param) {
    TransferPayload payload = gson.fromJson(param, TransferPayload.class);
    try {
      Intent intent = payload.toIntent();
      // FLAG_ACTIVITY_NEW_TASK lets the target start in a task separate from the web view's
      // activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mActivity.startActivity(intent);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private class TransferPayload {
    // JSON keys sent by the page are "a" and "b"
    @SerializedName("a")
    String intentUri;
    @SerializedName("b")
    Map<String, Object> extras;

    public Intent toIntent() throws URISyntaxException, NullPointerException, ArrayStoreException {
      Intent intent = Intent.parseUri(intentUri, 0);
      if (null != extras) {
        Set<String> keys = extras.keySet();
        for (String key : keys) {
          Object value = extras.get(key);
          if (value instanceof String) {
            intent.putExtra(key, "" + value);
          } else if (value instanceof Boolean) {
            intent.putExtra(key, ((Boolean) value).booleanValue());
          } else if (value instanceof Integer) {
            intent.putExtra(key, ((Integer) value).intValue());
          } else if (value instanceof Double) {
            Double vInt = (Double) value;
            // Whole numbers become int extras and all others stay double: 5.0 is put as 5, while
            // 2.5 stays 2.5. Because intValue() saturates, 1e10 gives 2147483647, compares unequal
            // and stays double.
            if(vInt.intValue() == vInt){
              intent.putExtra(key, vInt.intValue());
            } else {
              intent.putExtra(key, (Double) value);
            }
          } else if (value instanceof Float) {
            intent.putExtra(key, ((Float) value).floatValue());
          } else if (value instanceof Long){
            intent.putExtra(key, ((Long) value).longValue());
          } else if (value instanceof Byte){
            intent.putExtra(key, ((Byte) value).byteValue());
          } else if (value instanceof CharSequence) {
            intent.putExtra(key, ((CharSequence) value));
          } else if (value instanceof Map) {
            intent.putExtra(key, toBundle((Map) value));
          } else if (value instanceof List) {
            // The type of the first item decides the extra type for the whole list. An empty list,
            // or one whose first item is of another type (such as a Map), adds no extra.
            List list = (List) value;
            int size = list.size();
            List real = null;
            if (size > 0) {
              Object obj = list.get(0);
              if (obj instanceof String) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                ComponentName componentName = intent.getComponent();
                // Image URLs are rewritten only when the component's class name contains
                // "PhotoViewerActivity". Other targets get the strings unchanged.
                if (componentName != null && componentName.getClassName().contains("PhotoViewerActivity")) {
                  for (String image : (List<String>) list) {
                    // strip the "!..." size suffix only when the image URL has one
                    int suffixStart = image.lastIndexOf("!");
                    int suffixEnd = image.lastIndexOf(".");
                    // Removes everything from the last "!" up to the last ".": "a/b!small.jpg"
                    // becomes "a/b.jpg". replace removes every occurrence of that substring, not
                    // only the last one.
                    if (suffixStart >= 0 && suffixEnd > suffixStart) {
                      String type = image.substring(suffixStart, suffixEnd);
                      image = image.replace(type, "");
                    }
                    stringArrayList.add(image);
                  }
                } else {
                  stringArrayList.addAll((List<? extends String>) list);
                }
                intent.putStringArrayListExtra(key, stringArrayList);
              } else if (obj instanceof Boolean) {
                // The list is copied into a typed object array. A later element of a different
                // type makes toArray throw ArrayStoreException, which exec's catch absorbs.
                real = Arrays.asList(list.toArray(new Boolean[size]));
                intent.putExtra(key, (Boolean[]) real.toArray(new Boolean[size]));
              } else if (obj instanceof Integer) {
                real = Arrays.asList(list.toArray(new Integer[size]));
                intent.putExtra(key, (Integer[]) real.toArray(new Integer[size]));
              } else if (obj instanceof Double) {
                real = Arrays.asList(list.toArray(new Double[size]));
                intent.putExtra(key, (Double[]) real.toArray(new Double[size]));
              } else if (obj instanceof Float) {
                real = Arrays.asList(list.toArray(new Float[size]));
                intent.putExtra(key, (Float[]) real.toArray(new Float[size]));
              } else if (obj instanceof Long) {
                real = Arrays.asList(list.toArray(new Long[size]));
                intent.putExtra(key, (Long[]) real.toArray(new Long[size]));
              }
            }
          } else if (value instanceof Serializable) {
            // Any other Serializable value is passed through unchanged. Values matching none of
            // the branches, including null, are dropped.
            intent.putExtra(key, (Serializable) value);
          }
        }
      }
      return intent;
    }


    /**
     * Builds a Bundle by using reflection to install a copy of the map as the Bundle's internal
     * mMap field, so nested values keep their runtime types without per-type put calls. From
     * Lollipop the field is declared on BaseBundle and receives an ArrayMap. On older releases the
     * field's declared type selects HashMap or ArrayMap, and ArrayMap is used only from KitKat.
     * Any reflection failure returns the bundle empty.
     */
    private Bundle toBundle(Map map) {
      Bundle bundle = new Bundle();
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Class<?> baseBundleClass = Class.forName("android.os.BaseBundle");
          Field mMap = baseBundleClass.getDeclaredField("mMap");
          mMap.setAccessible(true);
          ArrayMap<Object, Object> realMap = new ArrayMap<>();
          realMap.putAll(map);
          mMap.set(bundle, realMap);
          return bundle;
        }
        Field mMap = Bundle.class.getDeclaredField("mMap");
        mMap.setAccessible(true);
        String name = mMap.getType().getName();
        if (name.equals("java.util.Map") || name.equals("java.util.HashMap")) {
          HashMap<Object, Object> realMap = new HashMap<>();
          realMap.putAll(map);
          mMap.set(bundle, realMap);
        } else if (name.equals("android.util.ArrayMap")) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ArrayMap<Object, Object> realMap = new ArrayMap<>();
            realMap.putAll(map);
            mMap.set(bundle, realMap);
          }
        }
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (Exception e){
        e.printStackTrace();
      }
      return bundle;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("mBundle{");
      sb.append("ext=").append(extras);
      sb.append(", is='").append(intentUri).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }

}
