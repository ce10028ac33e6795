/*
 * Transform filter: each setter forwards its values, with the native context handle, to a matching
 * native call. These include point and st moves, roll, scale, rotation, content mode and
 * mirroring, and each has a Dx variant where one exists. Destroy frees the context and zeroes the
 * handle.
 */
package com.briviLio.lxFilter;

public class lxFilterTransformat extends lxFilter {//com_briviLio_lxFilter_lxFilterTransformat

    public enum ContentMode {
        ScaleToFill,
        AspectFit,//按比例的内接矩形
        AspectFill,//按比例填满全屏,需要切割
    }

    public lxFilterTransformat(){
        lxCntx=ntvCreate();
    }

    public void setPtMove(float x,float y,float z){
        ntvSetPtMove(lxCntx,x,y,z);
    }
    public void setPtMoveDx(float x,float y,float z){
        ntvSetPtMoveDx(lxCntx,x,y,z);
    }
    public void setStMove(float x,float y){
        ntvSetStMove(lxCntx,x,y);
    }
    public void setStMoveDx(float x,float y){
        ntvSetStMoveDx(lxCntx,x,y);
    }
    public void setRoll(float r){
        ntvSetRoll(lxCntx,r);
    }
    public void setScale(float s){
        ntvSetScale(lxCntx,s);
    }
    public void setScaleDx(float s){
        ntvSetScaleDx(lxCntx,s);
    }
    public void setRotate(float r){
        ntvSetRotate(lxCntx,r);
    }
    public void setRotateDx(float r){
        ntvSetRotateDx(lxCntx,r);
    }
    public void setContentMode(ContentMode mode){
        int lgMode=0;
        // Maps the enum to the native code: ScaleToFill falls through to 0, AspectFit becomes 1
        // and AspectFill becomes 2.
        switch (mode){
            case AspectFit:lgMode=1;break;
            case AspectFill:lgMode=2;break;
        }
        ntvSetContentMode(lxCntx,lgMode);
    }
    /**
     * Passes the integer straight through without checking it, so callers must use the same 0, 1
     * and 2 codes as the enum overload.
     */
    public void setContentMode(int mode){
        ntvSetContentMode(lxCntx,mode);
    }
    public void setMirror(boolean m,boolean f){
        ntvSetMirror(lxCntx,m,f);
    }
    public void turnMirror(boolean m,boolean f){ntvTurnMirror(lxCntx,m,f);}
    public void Destroy(){
        ntvDestroy(lxCntx);
        lxCntx=0;
    }
    private native long ntvCreate();
    private native void ntvSetPtMove(long cntx,float x,float y,float z);
    private native void ntvSetPtMoveDx(long cntx,float x,float y,float z);
    private native void ntvSetStMove(long cntx,float x,float y);
    private native void ntvSetStMoveDx(long cntx,float x,float y);
    private native void ntvSetRoll(long cntx,float r);
    private native void ntvSetScale(long cntx,float s);
    private native void ntvSetScaleDx(long cntx,float s);
    private native void ntvSetRotate(long cntx,float r);
    private native void ntvSetRotateDx(long cntx,float r);
    private native void ntvSetContentMode(long cntx,int m);
    private native void ntvSetMirror(long cntx,boolean m,boolean f);
    private native void ntvTurnMirror(long cntx,boolean m,boolean f);

    private native void ntvDestroy(long cntx);
}
