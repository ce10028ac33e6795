/*
 * Base for native filters: it keeps the native context handle in lxCntx, which subclasses set, and
 * forwards the in-use flag to native code.
 */
package com.briviLio.lxFilter;

public class lxFilter {//com_briviLio_lxFilter_lxFilter
    static {
        System.loadLibrary("lxEglView");
    }
    public  long lxCntx=0;

    public void setIsUse(boolean useTag){
        ntvSetIsUse(lxCntx,useTag);
    }
    public boolean getIsUse(){
        return ntvGetIsUse(lxCntx);
    }

    private native void ntvSetIsUse(long lpCntx,boolean useTag);
    private native boolean ntvGetIsUse(long lpCntx);
}
