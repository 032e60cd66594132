/*
 * Weex image component whose host view is a WeexImageView, a GifImageView subclass. Property
 * updates from setProperty or refreshData go to setSrc, which rewrites the URI through the
 * instance. A "local" scheme is decoded directly; any other URI goes to the instance's image
 * loader adapter with a strategy for clipping, sharpening, blur and a placeholder, and the
 * strategy reports a "load" event with the natural size. updateProperties keeps the view's corner
 * radii in step with the border drawable. The save JS method captures the host view to an image
 * and reports the outcome to a JS callback as a map with "success" and, on failure, "errorDesc".
 */
package com.jalredex.education.weex.component;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalredex.education.weex.util.WXViewToImageUtil;
import com.jalredex.education.weex.view.WeexImageView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXImageSharpen;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.ImageDrawable;
import com.taobao.weex.utils.ImgURIUtil;
import com.taobao.weex.utils.SingleFunctionParser;
import com.taobao.weex.utils.WXDomUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@Component(lazyload = false)
public class WeexImage extends WXComponent<GifImageView> {

  /**
   * Holds the same object as getHostView() once that view is created; save checks it for null
   * because it is set only in initComponentHostView.
   */
  public WeexImageView mHostView = null;
  /**
   * Last non-empty src passed to setSrc, kept before rewriting; save refuses to run while it is
   * null or empty.
   */
  private String      mSrc;

  public static final String ERRORDESC = "errorDesc";
  public static final String SUCCEED   = "success";

  public WeexImage(
      WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  @Override
  protected GifImageView initComponentHostView(Context context) {
    mHostView = new WeexImageView(context);
    // FIT_XY matches the fallback in getResizeMode, so an unset mode and an unknown mode look the
    // same.
    mHostView.setScaleType(ImageView.ScaleType.FIT_XY);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      mHostView.setCropToPadding(true);
    }
    mHostView.holdComponent(this);
    return mHostView;
  }

  @Override
  protected boolean setProperty(String name, Object param) {
    // Handled names return true even when the value is null, so the base class never sees them;
    // imageQuality and filter are accepted without any effect.
    switch (name) {
      case "resizeMode":
        String mode = WXUtils.getString(param, null);
        if (mode != null) {
          setResizeMode(mode);
        }
        return true;

      case "imageQuality":
        //skip
        return true;

      case "filter":
        //skip
        return true;

      case "resize":
        String resize = WXUtils.getString(param, null);
        if (resize != null) {
          setResize(resize);
        }
        return true;

      case "src":
        String src = WXUtils.getString(param, null);
        if (src != null) {
          setSrc(src);
        }
        return true;

      default:
        break;
    }

    return super.setProperty(name, param);
  }

  @Override
  public void refreshData(WXComponent component) {
    super.refreshData(component);
    // Only another image component supplies a new src. Other component types just get the base
    // refresh.
    if (component instanceof WeexImage) {
      WeexImage image = (WeexImage) component;
      setSrc(image.getAttrs().getImageSrc());
    }
  }

  @WXComponentProp(name = "resizeMode")
  public void setResizeMode(String mode) {
    getHostView().setScaleType(getResizeMode(mode));
  }


  /**
   * Maps Weex resize names to scale types: "cover" gives CENTER_CROP and "contain" gives
   * FIT_CENTER. "stretch", an empty string or any other value gives FIT_XY.
   */
  private ImageView.ScaleType getResizeMode(String mode) {
    ImageView.ScaleType resizeMode = ImageView.ScaleType.FIT_XY;
    if (TextUtils.isEmpty(mode)) {
      return resizeMode;
    }

    switch (mode) {
      case "cover":
        resizeMode = ImageView.ScaleType.CENTER_CROP;
        break;
      case "contain":
        resizeMode = ImageView.ScaleType.FIT_CENTER;
        break;
      case "stretch":
        resizeMode = ImageView.ScaleType.FIT_XY;
        break;
    }

    return resizeMode;
  }

  @WXComponentProp(name = "resize")
  public void setResize(String mode) {
    getHostView().setScaleType(getResizeMode(mode));
  }

  /**
   * If the drawable cannot be resolved, or there is no host view, the current image stays on
   * screen.
   */
  private void setLocalSrc(Uri uri) {
    Drawable drawable = ImgURIUtil.getDrawableFromLoaclSrc(getContext(), uri);
    if (drawable != null) {
      ImageView image = getHostView();
      if (image != null) {
        image.setImageDrawable(drawable);
      }
    }
  }

  @WXComponentProp(name = "src")
  public void setSrc(String src) {
    // A null or empty src is ignored, which leaves mSrc and the displayed image unchanged.
    if (src == null || src.equals("")) {
      return;
    }

    mSrc = src;
    // The instance may rewrite the URI, and the local-or-remote choice uses the scheme of the
    // rewritten URI.
    Uri rewrited = getInstance().rewriteUri(Uri.parse(src), "image");
    String scheme = rewrited.getScheme();
    if ("local".equals(scheme)) {
      setLocalSrc(rewrited);
    } else {
      setRemoteSrc(rewrited);
    }
  }

  private void setRemoteSrc(Uri rewrited) {
    final WXImageStrategy finalStrategy = new WXImageStrategy();

    finalStrategy.isClipping = true;
    finalStrategy.isSharpen = getAttrs().getImageSharpen() == WXImageSharpen.SHARPEN;
    // The blur radius is clamped to 0..10; for example, a parsed 15 becomes 10 and -3 becomes 0.
    finalStrategy.blurRadius = Math.min(10, Math.max(0, parseBlurRadius(getStyles().getBlur())));
    finalStrategy.setImageListener(new WXImageStrategy.ImageListener() {

      @Override
      public void onImageFinish(String url, ImageView imageView, boolean result,
								Map extra) {

        // The payload is built only when a "load" listener is registered.
        if (getEvents().contains("load")) {
          Map<String, Object> sucParams = new HashMap<>();
          Map<String, Object> sizeParams = new HashMap<>(2);
          // Natural size comes from the bitmap for ImageDrawable and BitmapDrawable, and from the
          // intrinsic size for GifDrawable; a missing or other drawable reports 0 by 0.
          if (imageView != null && imageView.getDrawable() != null
              && imageView.getDrawable() instanceof ImageDrawable) {
            sizeParams.put("naturalWidth", ((ImageDrawable) imageView.getDrawable()).getBitmapWidth());
            sizeParams.put("naturalHeight", ((ImageDrawable) imageView.getDrawable()).getBitmapHeight());
          }else if(imageView != null && imageView.getDrawable() != null
                  && imageView.getDrawable() instanceof BitmapDrawable) {
            sizeParams.put("naturalWidth", ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
            sizeParams.put("naturalHeight", ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight());
          } else if(imageView != null && imageView.getDrawable() != null
                  && imageView.getDrawable() instanceof GifDrawable) {
            sizeParams.put("naturalWidth", ((GifDrawable) imageView.getDrawable()).getIntrinsicWidth());
            sizeParams.put("naturalHeight", ((GifDrawable) imageView.getDrawable()).getIntrinsicHeight());
          }else{
            sizeParams.put("naturalWidth", 0);
            sizeParams.put("naturalHeight", 0);
          }
          if (containsEvent("load")) {
            // "success" carries the loader's result flag, so the event also fires when loading
            // failed.
            sucParams.put(SUCCEED, result);
            sucParams.put("size", sizeParams);
            fireEvent("load", sucParams);
          }
        }
      }
    });
    String placeHolder = null;
    // The lowercase "placeholder" wins when both spellings are present; the value is cast to
    // String.
    if (getAttrs().containsKey("placeholder")) {
      placeHolder = (String) getAttrs().get("placeholder");
    } else if (getAttrs().containsKey("placeHolder")) {
      placeHolder = (String) getAttrs().get("placeHolder");
    }
    if (placeHolder != null) {
      // The placeholder is rewritten the same way as the main source.
      finalStrategy.placeHolder = getInstance().rewriteUri(Uri.parse(placeHolder), "image").toString();
    }
    IWXImgLoaderAdapter adapter = getInstance().getImgLoaderAdapter();
    // Without an adapter nothing loads and no load event fires.
    if (adapter != null) {
      adapter.setImage(rewrited.toString(), getHostView(),
              getAttrs().getImageQuality(), finalStrategy);
    }

  }

  /**
   * Shared mapper that turns each blur() argument into an integer, with 0 when the argument cannot
   * be parsed.
   */
  private static SingleFunctionParser.FlatMapper <Integer> BLUR_RADIUS_MAPPER=new SingleFunctionParser.FlatMapper<Integer>() {
    @Override
    public Integer map(String raw){
      return WXUtils.getInteger(raw,0);
    }
  };
  /**
   * Returns the first argument of a blur(...) expression. A null style, a parse exception or an
   * empty argument list gives 0.
   */
  private int parseBlurRadius(String multiRadius){
    if(multiRadius==null){
      return 0;
    }
    SingleFunctionParser<Integer> parser=new SingleFunctionParser<>(multiRadius,BLUR_RADIUS_MAPPER);
    List<Integer> radiusList;
    try{
      radiusList=parser.parse("blur");
    }catch(Exception e){
      return 0;
    }
    return (radiusList==null||radiusList.isEmpty())?0:radiusList.get(0);
  }

  @Override
  public void updateProperties(Map<String, Object> props) {
    super.updateProperties(props);
    if (getHostView() instanceof WeexImageView) {
      WeexImageView imageView = (WeexImageView) getHostView();
      float[] borderRadius;
      BorderDrawable borderDrawable = WXViewUtils.getBorderDrawable(getHostView());
      // The border drawable's radii are computed against the component's content box, because the
      // corner radius may come from the border.
      if (borderDrawable != null) {
        // 圆角可能由border设置
        borderRadius = borderDrawable.getBorderRadius(
                new RectF(0, 0, WXDomUtils.getContentWidth(this), WXDomUtils.getContentHeight(this)));
      } else {
        // With no border drawable, all eight values, an x/y pair for each of the four corners, are
        // zero, which gives square corners.
        borderRadius = new float[8];
        for (int i = 0; i < 8; i++) {
          borderRadius[i] = 0;
        }
      }

      imageView.setBorderRadius(borderRadius);
      Drawable d = imageView.getDrawable();
      if (d instanceof ImageDrawable) {
        ImageDrawable id = (ImageDrawable) d;
        float[] cornerRadii = id.getCornerRadii();
        // The drawable's radii are set only when they differ from the border's.
        if (!Arrays.equals(cornerRadii, borderRadius)) {
          id.setCornerRadii(borderRadius);
        }
      }
      readyToRender();
    }
  }

  /**
   * Factory that builds a WeexImage for a given instance, parent and component data.
   */
  public static class Creator implements ComponentCreator {
    @Override
    public WXComponent createInstance(
        WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
      return new WeexImage(
          instance, parent, basicComponentData);
    }
  }

  /**
   * 保存图片并回调保存状态
   */
  @JSMethod(uiThread = false)
  public void save(final JSCallback saveStatuCallback) {

    // Fails at once without external-storage write permission and reports success false with a
    // description; no permission is requested here.
    int permission = ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
    if (permission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
      // Every failure branch below skips reporting when no callback is given.
      if (saveStatuCallback != null) {
        Map<String, Object> ret = new HashMap<>();
        ret.put(SUCCEED, false);
        ret.put(ERRORDESC, "Permission denied: android.permission.WRITE_EXTERNAL_STORAGE");
        saveStatuCallback.invoke(ret);
      }
      return;
    }

    if (mHostView == null) {
      if (saveStatuCallback != null) {
        Map<String, Object> ret = new HashMap<>();
        ret.put(SUCCEED, false);
        ret.put(ERRORDESC, "Image component not initialized");
        saveStatuCallback.invoke(ret);
      }
      return;
    }

    // Saving needs a non-empty src, but the capture reads the host view itself rather than the
    // source.
    if (mSrc != null && !mSrc.equals("")) {
      // 开始执行保存图片操作
      WXViewToImageUtil.generateImage(mHostView, 0, 0xfff8f8f8, new WXViewToImageUtil.OnImageSavedCallback() {
        @Override
        public void onSaveSucceed(String imagePath) {
          if (saveStatuCallback != null) {
            Map<String, Object> ret = new HashMap<>();
            ret.put(SUCCEED, true);
            saveStatuCallback.invoke(ret);
          }
        }

        @Override
        public void onSaveFailed(String errorMsg) {
          if (saveStatuCallback != null) {
            Map<String, Object> ret = new HashMap<>();
            ret.put(SUCCEED, false);
            ret.put(ERRORDESC, errorMsg);
            saveStatuCallback.invoke(ret);
          }
        }
      });
    } else {
      if (saveStatuCallback != null) {
        Map<String, Object> ret = new HashMap<>();
        ret.put(SUCCEED, false);
        ret.put(ERRORDESC, "Image does not have the correct src");
        saveStatuCallback.invoke(ret);
      }
    }
  }
}
