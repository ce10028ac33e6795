/*
 * Draws a joystick whose square background either rests at a fixed spot in this frame or, when
 * bHidden is set, moves under the touch that starts a gesture. It maps the position of a dot
 * inside that background to two values within minX..maxX and minY..maxY. Touches and setValue both
 * end in moveThumbTo, which limits the point to an ellipse or rectangle, converts it to values and
 * snaps values near the middle. moveThumbTo then moves the background, the dot and a pointer image
 * and rewrites the labels. setLayoutParams computes every size the other methods read, so ratios
 * and offsets should be set before it, and it recenters the values.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import java.util.Locale;

/*
    [methods]
          setSlvSel()               : 摇杆背景占view短边的比例
          setEnableUpTouchHidden()  : 是否隐藏背景
          setLayoutParams(lp)       : 设置后立即reset value & state
          setBgImg()                : 背景图片
          setEnMg()                 : 边界钳位标志
          setMargin()               : 触摸边距
          setOfst()                 : 静止位置偏移
          setVirtual()              : 设置虚拟区域 (中心死区)
          setRangeX,Y               : set value range
          clampAndApply()           : 应用Value,范围检查，按中心钳位
          setMiddleEyVl(middleY)    : 是否按Y中心,用于遥控Y自动回中
          setValue                  : 外部置Value,范围检查,通知listener

          onTouchEvent(touch)
            moveThumbTo(touch)      : 根据椭圆约束并转为value, move View
            applyValue(valX,valY)   : 根据(valX,valY)计算位置并move View

    [events]
*/
public
class lxHraeSlider extends FrameLayout {
private final String   logTag = "lgHraeSlider";

  /************************************************************************************/
  public
  enum TouchAction {NULL,DOWN,MOVE,UP,SET};
  public
  interface SliderListener {
    /**
     * Called after the view has applied a touch or a setValue; action is never NULL here, and it
     * is SET for setValue.
     */
    void onSliderEvent(lxHraeSlider view, TouchAction action);
  }
  /**
   * Only one listener is held; assigning another replaces it, and null stops all events.
   */
  public SliderListener listener = null;

  /************************************************************************************/
  public  boolean  limitToEllipse  = true;         // 椭圆选择
  public  boolean  centerX         = true;         // set to middle on  mouse release
  /**
   * Read by clampAndApply on release; setMiddleEyVl also sets centerY and moves Y at once.
   */
  public  boolean  centerY         = true;         // set to middle/min on mouse release
  /**
   * When false, onTouchEvent still returns true, so touches are consumed without moving the dot or
   * notifying.
   */
  public  boolean  touchEnabled    = true;         // 手动点击模式 , 通过触屏改变
  /**
   * With it set, DOWN, MOVE and UP still notify the listener, but UP also skips the return to the
   * middle.
   */
  public  boolean  instantMove     = false;        // when set, touches do not move the thumb
  public  boolean  showText        = true;         // show position text on x,y
  /**
   * Hides the background only when bHidden is also true; change it through setEnableUpTouchHidden
   * so visibility is updated at once.
   */
  public  boolean  hideOnUp        = true;         // [hide] >>-UP-->> [hide/unhide]
  /**
   * Prepended to the value text in updateLabels; the prefixes still show when showText is false.
   */
  public  String   xPrefix         = "RUDD";       // 水平标签
  public  String   yPrefix         = "LEVE";       // 垂直标签


  /************************************************************************************/
  public float     maxX            = 100.0f;       // MAX  x value
  public float     minX            = 0.0f;         // MIN  x value
  public float     maxY            = 100.0f;       // MAX  y value
  public float     minY            = 0.0f;         // MIN  y value
  public float     offset          = 0.0f;
  public float     selectRatio     = 0.5f;         // 摇杆背景占view短边的比例

  /**
   * Takes effect only at the next setLayoutParams, which multiplies the view's shorter side by
   * this ratio to size the square background.
   */
  public
  void setSlvSel(float ratio) {
    selectRatio = ratio;
  }

  /**
   * Share of the background side used as padding on each side of the inner area; with 0.1 and a
   * 100 px background the inner area is 80 px. getSlvPa reads it live, but layout applies it only
   * in setLayoutParams.
   */
  public float  thumbRatio = 0.0f;
  public boolean  getbHidden() { return bHidden; }
  /**
   * true selects the mode where the background is placed under each new touch; either way
   * background visibility is reapplied at once.
   */
  public void setbHidden(boolean bShow) { bHidden = bShow ; setEnableUpTouchHidden(hideOnUp);}

  public void setBgImg(int resId){ bgImg.setBackgroundResource(resId); }

  /**
   * Equals the slPa padding from setLayoutParams only while thumbRatio is unchanged since that
   * call, because thumbSize.x is the background side there.
   */
  private float  getSlvPa() { return thumbSize.x * thumbRatio; }   // padding of the inner area, pass to layout places

  /************************************************************************************/
  public
  static
  class EdgeFlags {            // view/control的处理边界标志
    /**
     * Read only by clampToEdges on a DOWN; see there for which axis and side each flag limits.
     */
    boolean  enLeft     = false;
    boolean  enBottom   = false;
    boolean  enRight    = false;
    boolean  enTop      = false;
    public EdgeFlags(){}
    public EdgeFlags(boolean left, boolean bottom, boolean right, boolean top) {
      enLeft   = left;
      enBottom = bottom;
      enRight  = right;
      enTop    = top;
    }
    public void copyFrom(EdgeFlags src){
      this.enLeft   = src.enLeft;
      this.enBottom = src.enBottom;
      this.enRight  = src.enRight;
      this.enTop    = src.enTop;
    }
  }
  public
  static
  class Margins {                      // touch margin in View
    /**
     * Distances in pixels from each edge of the view; in hidden mode a DOWN landing in this band
     * does not start a gesture.
     */
    float  marginTop    = 0.0f;
    float  marginBottom = 0.0f;
    float  marginLeft   = 0.0f;
    float  marginRight  = 0.0f;
    public Margins(){}
    public Margins(float top, float bottom, float left, float right) {
      marginTop    = top;
      marginBottom = bottom;
      marginLeft   = left;
      marginRight  = right;
    }
    public void copyFrom(Margins src){
      this.marginTop    = src.marginTop;
      this.marginBottom = src.marginBottom;
      this.marginLeft   = src.marginLeft;
      this.marginRight  = src.marginRight;
    }
  }
  public
  static
  class FloatPair {
    /**
     * Used both for sizes (x width, y height) and for points; toString labels them w and h either
     * way.
     */
    float  x,y;
    public FloatPair(){x=0.0f;y=0.0f;}
    public FloatPair(float x, float y) {set(x,y);}
    public void  set(float pa, float pb){
      x = pa;
      y = pb;
    }
    @Override
    public String toString() {
      return String.format(Locale.ENGLISH,"w:%-8.2f  h:%-8.2f", x, y);
    }
  }
  /**
   * Kept final and filled by copyFrom in setEnMg, so later changes to a caller's object do not
   * reach the slider.
   */
  private
  final EdgeFlags      edgeFlags         = new EdgeFlags(false,false,false,false);
  private
  final Margins        margin            = new Margins(0,0,0,0);
  /**
   * Fractions of the background width added to the centered rest position on both axes; 0.1 with a
   * 100 px background shifts it 10 px right and 10 px down.
   */
  private
  final FloatPair      offsetRatio       = new FloatPair(0,0);
  /**
   * setVirtual turns negative fractions into 0, which turns snapping off and makes the percent
   * getters plain linear maps.
   */
  private // 虚拟区域 (中心死区) 比例
  final FloatPair      virtualRange      = new FloatPair(0.2f,0.2f) ;
  // set in setLayoutParams()
  private final FloatPair      viewSize    = new FloatPair(100.0f,100.0f);       // root View size      (width,height)
  private final FloatPair      thumbSize   = new FloatPair(100.0f,100.0f);       // moved rectangle     (width,height)
  private final FloatPair      innerSize   = new FloatPair(100.0f,100.0f);       // inner moved area    (width,height)
  private final FloatPair      dotSize     = new FloatPair(40.0f,40.0f);         // moved dot inside background rectangle

  /**
   * inflate with attachToRoot true returns the parent, so this refers to the slider itself.
   */
  private View                 rootView    = null;               // root of lxHraeSlider layout
  private FrameLayout          bgView      = null;               //   +-- hraeBgView
  private FrameLayout          slView      = null;               //   +-- hraeSlView
  private ImageView            bgImg       = null;               //       +-- hraeBgImg
  private ImageView            thumbImg    = null;               //       +-- hraeThImg
  private ImageView            ptView      = null;               //       +-- hraePtView
  private TextView             xText       = null;               //       +-- hraeXtext
  private TextView             yText       = null;               //       +-- hraeYtext
  /**
   * moveThumbTo repositions these markers only when the layout leaves them visible.
   */
  private ImageView            dbugPx      = null;
  private ImageView            dbugPy      = null;
  private ImageView            dbugPp      = null;

  /*****************************************
   * static state variable                 *
   *****************************************/
  private boolean bHidden = true;
  private FloatPair                     zeroPoint = new FloatPair();
  /**
   * Enables logging in the percent getters; each getter logs only when its value changed since its
   * own last log.
   */
  public boolean                        debugLog  = false;
  private float                         lastLogX  = 0.0f,lastLogY=0.0f;

  /*****************************************
   * static touch variable                 *
   *****************************************/
  private FloatPair                     touchPoint     = new FloatPair();
  /**
   * Moved under the touch on DOWN in hidden mode and reset to the rest position in setLayoutParams
   * and on UP; moveThumbTo measures the dot relative to it.
   */
  private FloatPair                     thumbPos       = new FloatPair(); // top-left of the thumb rectangle
  /**
   * Set on DOWN only when the touch is accepted; MOVE and UP are ignored while it is false, so a
   * gesture starting outside never moves the dot.
   */
  private boolean                       inTouch        = false;
  private float                         spare          = 0.0f;            // spare storage
  /******************************************
   * live value ,  auto clamped after move  *
   ******************************************/
  private float                         valX           = (maxX-minX)/2.0f + minX;       // 取值,current value
  /**
   * Both start at the middle of the default ranges, 50 for 0..100; applyValue and moveThumbTo
   * overwrite them.
   */
  private float                         valY           = (maxY-minY)/2.0f + minY;       //


  public
  lxHraeSlider(@NonNull  Context context) {
    super(context);
    // Each constructor inflates and looks up the children before any setter can reach them.
    initViews(context);
  }
  public
  lxHraeSlider(@NonNull  Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }
  public
  lxHraeSlider(@NonNull  Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }
  private void initViews(Context context){
    rootView   = LayoutInflater.from(context).inflate(R.layout.lx_hraeslider, this, true);
    bgView     = rootView.findViewById( R.id.HraeBgView);
    slView     = rootView.findViewById( R.id.HraeSlView);
    bgImg      = rootView.findViewById( R.id.HraeBgImg);
    thumbImg   = rootView.findViewById( R.id.HraeThImg);
    ptView     = rootView.findViewById( R.id.HraePtView);
    xText      = rootView.findViewById( R.id.HraeXtext);
    yText      = rootView.findViewById( R.id.HraeYtext);
    dbugPx     = rootView.findViewById( R.id.HraexDbugPx);
    dbugPy     = rootView.findViewById( R.id.HraexDbugPy);
    dbugPp     = rootView.findViewById( R.id.HraexDbugPp);

    // The pointer image shows only while a touch is active: DOWN shows it and UP hides it.
    ptView.setVisibility(GONE);
    // Must come after the lookups because it sets bgView visibility.
    this.setEnableUpTouchHidden(hideOnUp);
  }

  @Override
  public
  void setLayoutParams(ViewGroup.LayoutParams params_) {
    super.setLayoutParams(params_);
    // MATCH_PARENT and WRAP_CONTENT are negative, so sizes are recomputed only for explicit pixel
    // sizes; otherwise they keep their last or default values.
    if(params_.width < 0 || params_.height < 0)     //empty rect
      return;

    viewSize.set(params_.width,params_.height);     // root view size
    // With a 400x200 view, selectRatio 0.5 and thumbRatio 0.1: minSiz 100, slPa 10, inner area
    // 80x80, rest position (150,50), label height 8 and dot 20x20.
    float minSiz = Math.min(viewSize.x,viewSize.y) * selectRatio;
    float slPa = thumbRatio * minSiz;  //
    thumbSize.set(minSiz       ,minSiz        );   // square bg
    innerSize.set(minSiz-2*slPa,minSiz-2*slPa );   // inner area without padding
    thumbPos.set ( (viewSize.x - thumbSize.x)/2.0f + offsetRatio.x*thumbSize.x,
                   (viewSize.y - thumbSize.y)/2.0f + offsetRatio.y*thumbSize.x );

    // Sets the height of both label strips and, halved, their text size in pixels.
    float       dCircleD = Math.min(innerSize.y,innerSize.x) /10.0f ;
    dotSize.set(innerSize.x /4.0f, innerSize.y /4.0f );               // size of the moved dot

    placeView(thumbPos.x, thumbPos.y, thumbSize.x, thumbSize.y, bgView);
    // The pointer and the dot's frame share the inner area, inset by slPa inside the background.
    placeView(slPa, slPa, innerSize.x, innerSize.y, ptView );
    placeView(slPa, slPa, innerSize.x, innerSize.y, slView );

    placeView(0,      0, innerSize.x, innerSize.y, bgImg   );
    yText.setRotation(-90.0f);
    placeView(0,      0          , innerSize.x, dCircleD, xText  );
    xText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dCircleD /2.0f);
    // yText is laid out with the inner height as its width, then turned -90° about its center; the
    // shift by (inner height - strip height)/2 left and down places the turned strip along the
    // left edge.
    placeView(-(innerSize.y-dCircleD)/2.0f, (innerSize.y-dCircleD)/2.0f, innerSize.y, dCircleD, yText  );
    yText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dCircleD /2.0f);

    // Recentering here lets applyValue place the dot for the new sizes without notifying; any
    // earlier value is dropped.
    valX   = ( maxX - minX )/2.0f + minX;
    valY   = ( maxY - minY )/2.0f + minY;
    applyValue(valX,valY, false); // start position/size, notify not
  }


  /**
   * Positions a child by its left and top margins in a fresh FrameLayout.LayoutParams, truncating
   * the floats to whole pixels; the child's previous params are replaced.
   */
  private static
  void  placeView(float pa, float pb, float view_w, float view_h, View target){
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)view_w,(int)view_h);
    lp.setMargins((int)(pa), (int)(pb), 0, 0);
    target.setLayoutParams(lp);
  }

  // [NOT precise] ,  0.0 - 1.0
  public float getXPercent() {
    // LOG::
    //   ofsx:    offset in current side
    //   pctx:    percent in current side
    //   retx:    percent with offset ,  0.0 - 1.0
    //   perc:    original percent     ,  0.0 - 1.0
    float   ratio = (valX - minX) / (maxX - minX);              // [0.0f , 1.0f]
    // Rescales so the whole dead zone reads 0.5 and each side outside it spans 0.5. With 0..100
    // and 0.2: mid 50, virx 10, valX 80 gives ofsx 20 and pctx 20/40/2 = 0.25, so 0.75; valX 55
    // gives 0.5.
    float   midx  = (maxX-minX)/2.0f + minX;                    // mid value
    float   virx  = Math.abs( ((maxX-minX)/2.0f)*virtualRange.x);   // dead zone around mid
    float   ofsx  = Math.abs(valX-midx)-virx;
    if(ofsx<0) ofsx = 0;
    float   pctx  = (ofsx/((maxX-minX)/2.0f-virx))/2.0f;          // in current side [0.0f, 0.5f]
    float   retx  = (valX-midx) < 0.0f ? (0.5f - pctx) : (0.5f + pctx);  // [0.0f - 1.0f]
    if(debugLog && lastLogX != valX){
      lastLogX = valX;
      Log.i(logTag,String.format(Locale.ENGLISH,
        "xPrecent: midx:%6.1f,  vx:%6.1f,  virx:%6.1f,  ofsx:%6.1f,  pctx:%6.2f,  retx:%6.2f,  perc:%6.2f         ",
        midx,valX ,virx,ofsx,pctx,retx,ratio));
    }
    return  retx;
  }
  // [NOT precise] 0.0 - 1.0
  public float getYPercent() {
    // LOG::
    //   ofsy:    offset in current side
    //   pcty:    percent in current side
    //   rety:    percent with offset , 0.0 - 1.0
    //   perc:    original percent    , 0.0 - 1.0
    // return value ::
    //     [0.0 - 0.5]     below middle
    //     [0.5 - 1.0]     above middle
    float   ratio = (valY-minY) / (maxY-minY);      // [0.0f, 1.0f]
    // Same mapping as getXPercent on the Y range; with 0..100 and 0.2, valY 30 gives ofsy 10 and
    // pcty 0.125, so 0.375.
    float   midy  = (maxY-minY)/2.0f + minY;        // mid value
    float   viry  = Math.abs( ((maxY-minY)/2.0f )*virtualRange.y);
    float   ofsy  = Math.abs(valY-midy)-viry;
    if(ofsy<0) ofsy = 0;
    float   pcty  = (ofsy/((maxY-minY)/2.0f-viry))/2.0f;    //[0.0f, 0.5f]
    float   rety  = (valY-midy) < 0.0f ? (0.5f - pcty) : (0.5f + pcty);    //[0.0f- 1.0f]
    if(debugLog && lastLogY != valY){
      lastLogY = valY;
      Log.d(logTag,String.format(Locale.ENGLISH,
          "yPrecent: midy:%6.1f,  vy:%6.1f,  viry:%6.1f,  ofsy:%6.1f,  pcty:%6.2f,  rety:%6.2f,  perc:%6.2f       ",
        midy,valY ,viry,ofsy,pcty,rety,ratio));
    }
    return rety;
  }

/****************************
 *                          *
 ****************************/
  // clamp values to range, then move to middle on the axes that auto-center
  public void clampAndApply(){
    // On axes whose center flag is set, the clamped value is replaced by the middle (50 for
    // 0..100); other axes keep their value, and applyValue redraws the dot without notifying.
    float x = valX;
    float y = valY;
    if (x < minX)        x = minX;
    else if (x > maxX)   x = maxX;
    if (y < minY)        y = minY;
    else if (y > maxY)   y = maxY;
    x = centerX ?  ( maxX - minX )/2.0f + minX       :  x;
    y = centerY ?  ( maxY - minY )/2.0f + minY       :  y;
    applyValue(x,y, false); // safe values , notify not
  }
  // y at middle
  public
  void setMiddleEyVl(boolean mid){ //recenter
    centerY = mid;
    // When not centering, Y goes to minY, which is drawn at the bottom of the area because Y grows
    // upward.
    float y = centerY ?  ( maxY - minY )/2.0f + minY : minY;
    applyValue(valX,y, false); // values , notify not
  }
  // for remote set, fire event
  public
  void setValue(float x, float y){
    // The stored values can differ from x and y: moveThumbTo pulls corners onto the ellipse and
    // snaps near-middle values, e.g. (100,100) on 0..100 with a round area ends near (85.4,85.4).
    applyValue(x,y, true); // values , notify yes
  }
  // check range, adjust invalid value, notify when asked

  private
  void applyValue(float x, float y, boolean notify){
    if (x < minX)        x = minX;
    else if (x > maxX)   x = maxX;
    if (y < minY)        y = minY;
    else if (y > maxY)   y = maxY;
    valX = x;
    valY = y;
    // The dot's travel is the inner area minus one dot, so the dot never crosses the inner edge.
    FloatPair virSize = new FloatPair(innerSize.x-dotSize.x, innerSize.y-dotSize.y);
    float slPa = getSlvPa();
    // tmpX and tmpY are the dot center in inner-area pixels, with Y inverted so maxY is at the
    // top; with inner 80, dot 20 and 0..100, value 75 gives x 0.75*60+10 = 55 and y 0.25*60+10 =
    // 25.
    float tmpX = ((valX - minX) / (maxX-minX)) * virSize.x + dotSize.x / 2.0f;
    float tmpY = ((maxY-minY-(valY - minY)) / (maxY-minY)) * virSize.y + dotSize.y / 2.0f;
    // Adding thumbPos and slPa gives view coordinates, the form moveThumbTo takes from a touch; it
    // then recomputes valX and valY, so ellipse limiting and dead-zone snapping apply to set
    // values too.
    moveThumbTo(tmpX + thumbPos.x + slPa, tmpY + thumbPos.y + slPa, thumbPos );
    //call out
    if(notify) if(listener != null) listener.onSliderEvent(this, TouchAction.SET);
  }


  // modify point[x,y] with flags and bounds :  view point[x,y] w,h
  private
  FloatPair clampToEdges(EdgeFlags flags, FloatPair point, FloatPair viewSize_,
                                 FloatPair bounds){
    // Keeps a background of viewSize_ centered on the point inside bounds: enRight raises x to at
    // least half its width, enLeft raises y to at least half its height, enTop caps x at bounds.x
    // minus half the width, enBottom caps y likewise. With a 400 px wide view and a 100 px
    // background, x stays within 50..350. The point is changed in place and returned.
    if( flags == null || point == null || viewSize_ == null || bounds == null)
      return  point;
    FloatPair  bgMiniD    = new FloatPair(viewSize_.x/2.0f, viewSize_.y/2.0f);
    FloatPair  max_limit  = new FloatPair(bounds.x - bgMiniD.x, bounds.y - bgMiniD.y);
    if (flags.enRight)   point.x = point.x < bgMiniD.x  ? bgMiniD.x : point.x;
    if (flags.enLeft)    point.y = point.y < bgMiniD.y  ? bgMiniD.y : point.y;
    if (flags.enTop)     point.x = point.x > max_limit.x ? max_limit.x : point.x;
    if (flags.enBottom)  point.y = point.y > max_limit.y ? max_limit.y : point.y;
    return point;
  }
  private
  boolean  isOutsideMargins(Margins margins, FloatPair point, FloatPair view){
    // Null margins or a null point count as inside, so the DOWN is accepted.
    if( margins == null || point == null)
      return  false;
    // Accepts only the rectangle left after removing each margin from its edge of the view.
    return (point.y < margins.marginTop
      || point.y  > (view.y - margins.marginBottom)
      || point.x < margins.marginLeft
      || point.x  > (view.x - margins.marginRight));
  }
  private
  boolean isOutsideView(FloatPair point, View view_){
    if( point == null || view_ == null)
      return  false;
    // Uses the same padding as the inner area, so with a fixed background only touches on the
    // inner area start a gesture.
    float slPa = thumbSize.y*thumbRatio;
    return (point.y > view_.getBottom()-slPa
      || point.y  < view_.getTop()+slPa
      || point.x < view_.getLeft()+slPa
      || point.x  > view_.getRight()-slPa);
  }
  /***************************************************************************
   * FINAL touch handler
   ***************************************************************************/
  public
  boolean getInTouch(){  return inTouch; }
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The result of super is ignored; true is always returned so the view keeps receiving the rest
    // of the gesture after DOWN.
    super.onTouchEvent(event);
    if(!touchEnabled) return true;

    touchPoint.set(event.getX(), event.getY());
    TouchAction action = TouchAction.NULL;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Hidden mode accepts a DOWN anywhere inside the margins; fixed mode accepts one only
        // inside the padded background.
        inTouch = bHidden ? !isOutsideMargins(margin, touchPoint, viewSize) : !isOutsideView(touchPoint, bgView );
        if (!inTouch) break;
        bgView.setVisibility(VISIBLE);
        action = TouchAction.DOWN;

        // The edge clamp runs before thumbPos is set, so with the edge flags on, a background
        // placed for a touch near an edge still fits inside the view.
        touchPoint = clampToEdges(edgeFlags, touchPoint, thumbSize, viewSize);
        //绝对坐标位置
        if(bHidden){
          // Centering the background on the touch puts the dot at the middle values; in fixed mode
          // thumbPos stays put, so unless instantMove is set the first touch sets a value at once.
          thumbPos.set(touchPoint.x - thumbSize.x/2.0f, touchPoint.y - thumbSize.y/2.0f);
        }
        if(!instantMove)
          moveThumbTo(touchPoint.x, touchPoint.y, thumbPos);
        ptView.setVisibility(VISIBLE);
        break;

      case MotionEvent.ACTION_MOVE:
        if (!inTouch) break;
        action = TouchAction.MOVE;
        // Touches outside the background still move the dot, held to its edge, because moveThumbTo
        // clamps relative to thumbPos.
        if(!instantMove)
          moveThumbTo(touchPoint.x, touchPoint.y, thumbPos);
        break;

      case MotionEvent.ACTION_UP:
      // CANCEL is treated as a release, so an interrupted gesture still recenters and hides.
      case MotionEvent.ACTION_CANCEL:
        if (!inTouch) break;
        action = TouchAction.UP;
        // Resetting thumbPos before clampAndApply means the dot is redrawn inside the background
        // at its rest position.
        thumbPos.set ( (viewSize.x - thumbSize.x)/2.0f + offsetRatio.x*thumbSize.x,
                       (viewSize.y - thumbSize.y)/2.0f + offsetRatio.y*thumbSize.x );
        if(!instantMove)
          clampAndApply();  // set to middle

        ptView.setVisibility(GONE);
        bgView.setVisibility((hideOnUp && bHidden ) ? GONE: VISIBLE );
        inTouch = false;
        break;

      default:
        break;
    }
    // The listener sees the state after this event is applied, including recentered values on UP.
    if(listener != null && action != TouchAction.NULL)
      listener.onSliderEvent(this, action);
    return true;
  }

  private
  void  moveThumbTo(float px, float py, FloatPair refPoint){
    // px and py are view coordinates; refPoint is the background's top-left, thumbPos in every
    // call here.
    FloatPair virSize       = new FloatPair(innerSize.x-dotSize.x, innerSize.y-dotSize.y);
    float     slPa          = getSlvPa();
    // The dot is square because the inner area is square, so its width serves as the radius on
    // both axes.
    float     dotRadius     = dotSize.x / 2.0f;
    // touch point relative to the thumb center, y pointing up
    FloatPair center        = new FloatPair( refPoint.x + thumbSize.x/2.0f, refPoint.y + thumbSize.y/2.0f);
    FloatPair centerPoint   = new FloatPair( px - center.x, center.y - py);
    FloatPair radius = new FloatPair(virSize.x / 2.0f, virSize.y / 2.0f);  // 椭圆长短轴
    // The ellipse radii are half the dot travel. A clamped point keeps the dot inside the inner
    // area, so the values below stay within min and max. Without the ellipse limit the point is
    // held to the rectangle those radii span.
    if(limitToEllipse)
      centerPoint = clampToEllipse(centerPoint, radius);      // 限定邻域范围
    else
      centerPoint = new FloatPair(Math.max(-radius.x, Math.min(radius.x, centerPoint.x)), Math.max(-radius.y, Math.min(radius.y, centerPoint.y)));
    // Converts back to inner-area pixels: centerX__ and centerY__ are the dot center from the
    // inner area's top-left, the inverse of the tmpX and tmpY mapping in applyValue.
    float centerX__ = centerPoint.x + (center.x - refPoint.x - slPa);
    float centerY__ = center.y - refPoint.y - slPa - centerPoint.y;
    // With inner 80, dot 20 and 0..100, a center 55 px from the left gives (55-10)/60*100 = 75.
    valX = (centerX__ - dotRadius) / virSize.x * (maxX - minX) + minX;
    valY = maxY - minY - (centerY__ - dotRadius) / virSize.y * (maxY - minY) + minY;
    if(dbugPx.getVisibility() == VISIBLE)
      placeView(centerPoint.x + center.x - 3, center.y - 3      , 6, 6, dbugPx);
    if(dbugPy.getVisibility() == VISIBLE)
      placeView(center.x - 3                , -centerPoint.y + center.y - 3, 6, 6, dbugPy);
    if(dbugPp.getVisibility() == VISIBLE)
      placeView(centerPoint.x + center.x - 3, -centerPoint.y + center.y - 3, 6, 6, dbugPp);

    // snap to the middle inside the virtual (dead) zone
    float midx_value = (maxX-minX)/2.0f + minX;
    float midy_value = (maxY-minY)/2.0f + minY;
    // This snap window is virtualRange times the half range, the dead zone the percent getters
    // use. With 0..100 and 0.2, values within 10 of 50 become 50.
    if(virtualRange.x > 0) valX = Math.abs(valX-midx_value) < Math.abs((maxX-minX)/2.0f*virtualRange.x)  ? midx_value : valX;
    if(virtualRange.y > 0) valY = Math.abs(valY-midy_value) < Math.abs((maxY-minY)/2.0f*virtualRange.y)  ? midy_value : valY;

    // Recomputed from the possibly snapped values, so the drawn dot sits exactly at the middle
    // inside the dead zone.
    float tmpX = (valX - minX) / (maxX-minX) * virSize.x + dotSize.x / 2.0f;
    float tmpY = ((maxY-minY-(valY - minY)) / (maxY-minY)) * virSize.y + dotSize.y / 2.0f;

    // realPos is the dot center relative to the inner center with y up; asin gives -90..90
    // degrees, and the left half is mirrored to 90..270 so the angle covers the full circle.
    FloatPair realPos     = new FloatPair(tmpX - innerSize.x / 2.0f, innerSize.y / 2.0f - tmpY);
    float     distance    = (float) Math.sqrt(Math.pow(realPos.x, 2) + Math.pow(realPos.y, 2));
    float     rotateAngle = 0;
    if (distance != 0)
      rotateAngle = (float) (Math.asin(realPos.y / distance) * 57.29577951308232);  // radians to degrees
    if (realPos.x < 0)
      rotateAngle = 180.0f - rotateAngle;

    ptView.setRotation(360.0f - rotateAngle + 45.0f );

    // bgView is placed again on every move so a thumbPos changed on DOWN or UP takes effect.
    placeView(refPoint.x, refPoint.y, thumbSize.x, thumbSize.y, bgView);
    placeView(tmpX - dotSize.x / 2.0f, tmpY - dotSize.y / 2.0f, dotSize.x, dotSize.y, thumbImg);
    updateLabels(valX, valY);
  }

  /**********************************
   * 实现原理                    *
   **********************************
   * 1. 边界弧线 : 点到两焦点距离之和大于长轴则在椭圆外, 沿中心射线投影到椭圆上
   * 2. 比例转换为角度,移动ptView : rotateAngle
   */
  private
  FloatPair clampToEllipse(FloatPair center, FloatPair radius) {
    // Only points outside the ellipse move: a summed distance to both foci above twice the
    // semi-major axis means outside. A moved point slides along the ray from the center to where
    // that ray meets the ellipse, so its direction is kept.
    float linearEccentricity = (float) Math.sqrt( Math.abs(Math.pow(radius.x, 2) - Math.pow(radius.y, 2)));
    float x__ = center.x;
    float y__ = center.y;
    // Equal radii take the else branch with zero eccentricity, which reduces to a circle test.
    if (radius.x > radius.y) {
      // foci on the x axis
      float centerDistance_Near = (float)Math.sqrt(Math.pow(center.x+linearEccentricity, 2) + Math.pow(center.y, 2));
      float centerDistance_Far = (float)Math.sqrt(Math.pow(center.x-linearEccentricity, 2) + Math.pow(center.y, 2));
      if (centerDistance_Near + centerDistance_Far > 2*radius.x) {
        float quadrant_x   = center.x != 0.0f ? Math.abs(center.x)/center.x : 0.0f;              // sign of x
        if(center.x != 0){
          // Meets the line y = kx with the ellipse at x = a·b/√(b² + a²k²), signed by the
          // quadrant; with a 3, b 2 and point (6,0), k is 0, so x = 6/2 = 3 and y = 0.
          x__ = (float)(radius.x * radius.y / Math.sqrt( Math.pow(radius.y, 2) + Math.pow(radius.x,2) * Math.pow(center.y/center.x, 2)))
              * quadrant_x ;
          y__ = center.y / center.x * x__;
        }
        else{
          // A point on the y axis only has y held to ±radius.y, since the slope would divide by
          // zero.
          if(y__ > radius.y)        y__ = radius.y ;
          else if(y__ < -radius.y)  y__ = -radius.y ;
        }
      }
    } else {
      // foci on the y axis
      float centerDistance_Near = (float)Math.sqrt(Math.pow(center.x, 2) + Math.pow(center.y+linearEccentricity, 2));
      float centerDistance_Far = (float)Math.sqrt(Math.pow(center.x, 2) + Math.pow(center.y-linearEccentricity, 2));
      if (centerDistance_Near + centerDistance_Far > 2*radius.y) {
        float quadrant_y  = center.y != 0.0f ? Math.abs(center.y)/center.y  : 0.0f;             // sign of y
        if(center.y != 0) {
          // Mirror of the x case with the axes swapped; for a circle of radius 30, (30,30) becomes
          // about (21.2,21.2).
          y__ = (float) (radius.x * radius.y / Math.sqrt(Math.pow(radius.x, 2) + Math.pow(radius.y, 2) * Math.pow(center.x / center.y, 2)))
               * quadrant_y;
          x__ = center.x / center.y * y__;
        }
        else{
          if(x__ > radius.x)        x__ = radius.x ;
          else if(x__ < -radius.x)  x__ = -radius.x ;
        }
      }
    }
    return new FloatPair(x__, y__);
  }
  private
  void updateLabels(float valueA, float valueB){
    // Values show with one decimal after the prefix, e.g. RUDD[75.0]; with showText off only the
    // prefixes remain.
    String xName = showText ? String.format(Locale.ENGLISH,"[%.1f]",valueA) : "";
    String yName = showText ? String.format(Locale.ENGLISH,"[%.1f]",valueB) : "";
    xText.setText(xPrefix + xName);
    yText.setText(yPrefix + yName);
  }
  /**********************************************************************************************
   *
   **********************************************************************************************/
  public
  void setEnMg(EdgeFlags edgeFlags){
    // Null keeps the current flags; the fields are copied, so the caller's object stays separate.
    if( edgeFlags != null)
      this.edgeFlags.copyFrom(edgeFlags);
  }
  public
  void setMargin(Margins margins) {
    // Null keeps the current margins; they are checked on the next DOWN in hidden mode.
    if( margins != null)
      margin.copyFrom(margins);
  }
  public
  void setOfst(FloatPair offsetR) {
    // Applied at the next setLayoutParams or release, which both recompute the rest position from
    // it.
    offsetRatio.set(offsetR.x,offsetR.y);
  }
  public
  void setVirtual(FloatPair virPair) {  // negative values become 0
    // Read live by moveThumbTo and the percent getters, so it applies from the next move or read.
    virtualRange.set(virPair.x >= 0 ? virPair.x : 0, virPair.y >= 0 ? virPair.y : 0);
  }

  // avoid (max<min) irregular value
  public
  void setRangeX(float max_, float min_) {
    // Arguments in either order give the same range; the current value is not clamped until the
    // next setValue, touch or clampAndApply.
    maxX = Math.max(max_,min_);
    minX = Math.min(max_,min_);
  }
  // avoid (max<min) irregular value
  public
  void setRangeY(float max_, float min_) {
    maxY = Math.max(max_,min_);
    minY = Math.min(max_,min_);
  }

  /**********************************************************************************************
   *                                                                                            *
   **********************************************************************************************/
  public
  void setEnableUpTouchHidden(boolean enable){
    // bgView is hidden only in hidden mode; with a fixed background it stays visible.
    hideOnUp = enable;    // default = true
    bgView.setVisibility((enable && bHidden) ? GONE: VISIBLE);
  }
}
