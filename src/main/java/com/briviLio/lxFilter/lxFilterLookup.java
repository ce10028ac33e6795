/*
 * Lookup filter whose native context is created with an optional Bitmap, which setBitmap can
 * replace later. The value is read and written natively, and Destroy frees the context.
 */
package com.briviLio.lxFilter;

import android.graphics.Bitmap;

public class lxFilterLookup extends lxFilter {//com_briviLio_lxFilter_lxFilterLookup
    public lxFilterLookup(Bitmap lkupImg){
        lxCntx=ntvCreate(lkupImg);
    }
    public lxFilterLookup(){
        lxCntx=ntvCreate(null);
    }
    public int  setBitmap(Bitmap lkupImg){
        return ntvSetBitmap(lxCntx,lkupImg);
    }
    public float getVl() {
        return ntvGetVl(lxCntx);
    }
    public int setVl(float vl) {
        return ntvSetVl(lxCntx,vl);
    }
    public void Destroy(){
        ntvDestroy(lxCntx);
        // Zeroing the handle after destruction leaves later calls holding 0 instead of the freed
        // context.
        lxCntx=0;
    }

    private native long ntvCreate(Bitmap lkupImg);
    private native int  ntvSetBitmap(long lpCntx,Bitmap lkupImg);
    private native float ntvGetVl(long lpCntx);
    private native int   ntvSetVl(long lpCntx,float vl);

    private native void ntvDestroy(long cntx);
}
