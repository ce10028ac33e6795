/*
 * Shows one of two drawables depending on a selected flag, with the other one appearing while the
 * image is pressed and enabled. update and setSel rebuild a StateListDrawable through
 * setStateImages. setEnable also dims the view and, when disabled, shows a plain image with no
 * pressed swap. Resource ids of 0 leave the image untouched in update, setSel and setStateImages.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
  [methods]
          update(bool,int,int) : 设置状态与图片
          setSel(bool)      : 设置选择状态
          getSel()          : 返回选择状态
          setEnable(bool)   : enable/disable with alpha
          setStateImages    : 选择状态下的相关处理
 */

public
class lxImg extends ImageView {
  
  private Context context = null;
  
  /****************************************
   * 类属性                               *
   ****************************************/
  private boolean  selected      = false;
  private int      normalResId   = 0;
  private int      selectedResId = 0;

  public  
  long lastSelectTime = 0;

  public
  lxImg(@NonNull Context context) {
    super(context);
    this.context = context;
  }

  public
  lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
  
  public
  lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }


  // (new select state, show image normal, show image selected) : inside set selected style
  public
  void update(boolean bSel, int normalId, int selectedId ){
    // Returns early when nothing changed, so repeated calls neither reset lastSelectTime nor
    // rebuild the drawable.
    if(selected == bSel && normalResId == normalId     && selectedResId == selectedId  ) return;
    normalResId   = normalId;
    selectedResId = selectedId;
    // Clickable is needed for the view to enter the pressed state the drawable switches on.
    setFocusable(true);
    setClickable(true);
    //参数检查成功,更改状态
    setSel(bSel);
  }

  //返回状态
  public  boolean getSel() { return selected; }

  public  void  setSel(boolean bSel) {
    selected            = bSel;
    // Milliseconds since the epoch when selected and 0 when cleared, so callers can tell how long
    // the selection has lasted.
    lastSelectTime = selected ? System.currentTimeMillis() : 0;
    if(context == null || normalResId == 0 || selectedResId == 0) return;// JIC
    // Selecting swaps the pair: the selected image shows at rest and the normal one while pressed.
    if(selected)                          setStateImages(context, selectedResId, normalResId );
    else                                  setStateImages(context, normalResId , selectedResId);
  }

  public  
  void setEnable(boolean bEn){
    setClickable(bEn);      //
    // Disabled shows at 30% opacity, and clickable is turned off so no pressed state appears.
    setAlpha(bEn ? 1.0f : 0.3f);
    if(bEn){
      if(selected)        setStateImages(context, selectedResId, normalResId );
      else                setStateImages(context, normalResId , selectedResId);
    }
    else{
      if(selected)        setImageResource(selectedResId);
      else                setImageResource(normalResId);
    }
  }

  public
  void  setStateImages(Context context, int resId1, int resId2) {
    if (context == null || resId1 == 0 || resId2 == 0)
      return;
    StateListDrawable stateDrawable = new StateListDrawable();
    Drawable normalImg= null;
    Drawable thumbImg = null;
    // A negative id gives a null drawable for that state, so nothing is drawn in it.
    if (resId1 < 0) normalImg = null;
    else             normalImg = context.getResources().getDrawable(resId1);
    if (resId2 < 0)  thumbImg  = null;
    else             thumbImg  = context.getResources().getDrawable(resId2);
    // StateListDrawable uses the first entry whose states all match, so the pressed entry must
    // come before the plain enabled one; the empty set last matches any state, such as disabled.
    stateDrawable.addState(new int[]{  android.R.attr.state_pressed,// 添加点击状态的图片
                                     android.R.attr.state_enabled}, thumbImg);// 启用状态
    stateDrawable.addState(new int[]{  android.R.attr.state_enabled },                   // 添加默认状态的图片
                           normalImg);
    stateDrawable.addState(new int[]{},      normalImg);                                 // an empty array to apply to the widget's general background
    setImageDrawable(stateDrawable);
  }
}
