/*
 * Holds fixed app settings: a firmware file name, an FPS text switch, and the photo and recording
 * folder names.
 */
package com.briviLio;

public class lxConfig {//com_briviLio_lxConfig

    public static  final String FirmwareName="JL_ACSFC_pk.bfu";

    public static final boolean bShowFpsText=false;

    public static final String ePhotoFolder="Skyview PIC";
    public static final String eRecordFolder="Skyview REC";

}
