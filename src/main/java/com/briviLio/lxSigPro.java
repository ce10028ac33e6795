/*
 * Provides one shared lxSigPro, built eagerly at class load with the name "lxPro" and returned by
 * getInstance.
 */
package com.briviLio;

public class lxSigPro extends lxPro {//com_briviLio_lxSigPro
    private static final lxSigPro S_LX_SIG_PRO =new lxSigPro("lxPro");
    public lxSigPro(String name) {
        super(name);
    }
    public static lxSigPro getInstance(){
        return S_LX_SIG_PRO;
    }
}
