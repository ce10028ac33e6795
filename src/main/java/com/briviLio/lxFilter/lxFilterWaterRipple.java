/*
 * Water ripple filter backed by a native context: amplitude and ripple are read and set directly,
 * while speed is read and changed only through addSpeed. Destroy frees the context and resets the
 * handle to 0.
 */
package com.briviLio.lxFilter;

public class lxFilterWaterRipple extends lxFilter{//com_briviLio_lxFilter_lxFilterWaterRipple
    public lxFilterWaterRipple(){
        lxCntx=ntvCreate();
    }
    public  float getAmplitude(){
        return ntvGetAmplitude(lxCntx);
    }
    public int setAmplitude(float a){
        return ntvSetAmplitude(lxCntx,a);
    }
    public  float getRipple(){
        return ntvGetRipple(lxCntx);
    }
    public int setRipple(float r){
        return ntvSetRipple(lxCntx,r);
    }
    public float getSpeed(){
        return ntvGetSpeed(lxCntx);
    }
    /**
     * Speed has no absolute setter; each call passes x to the native context, which reports an int
     * status.
     */
    public int addSpeed(float x){
       return ntvAddSpeed(lxCntx,x);
    }
    public void Destroy(){
        ntvDestroy(lxCntx);
        lxCntx=0;
    }

    private native long  ntvCreate();
    private native float ntvGetAmplitude(long cntx);
    private native int   ntvSetAmplitude(long cntx,float a);
    private native float ntvGetRipple(long cntx);
    private native int   ntvSetRipple(long cntx,float r);
    private native float ntvGetSpeed(long cntx);
    private native int   ntvAddSpeed(long cntx,float x);

    private native void ntvDestroy(long cntx);
}
