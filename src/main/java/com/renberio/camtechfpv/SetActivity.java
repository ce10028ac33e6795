/*
 * Builds a settings screen whose rows are bound in initViews and initWifiViews, then placed in
 * absolute pixels by layoutViews from the screen's long and short sides. Taps arrive in onClick,
 * onLongClick and onItemClick. These store the hand mode, the UDRL mode and the language through
 * PreferenceUtils and repaint the matching buttons. The upgrade button starts a firmware update on
 * the shared SdkManager, which reports back through onProgress to a full-screen progress view that
 * back press can cancel. A hidden gesture on the title shows or hides a row that sends a WiFi SSID
 * to the connected device.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.briviLio.lxPro;
import com.renberio.camtechfpv.myview.lgInputView;
import com.renberio.camtechfpv.myview.lxUpgradeView;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import java.io.File;
import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.DeviceBase;
import unnamed.LocaleUtils;
import unnamed.PreferenceUtils;
import unnamed.SdkManager;

/**
 * The activity is its own click, long-click, lxVTextBtn item and firmware-progress listener, so
 * each handler tells its sources apart by view id or by view reference.
 */
public class SetActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, lxVTextBtn.OnVTextBtnClickListener, SdkManager.FwUpdateCallback {
    /**
     * A single instance taken from SdkManager.getInstance() and used for the connection checks,
     * the firmware update and the WiFi setting; fwUpdateCallback is set on it in the upgrade case
     * and cleared again in onBackPressed and onDestroy.
     */
    private SdkManager sdkManager = SdkManager.getInstance();
    private ImageView returnBtn;
    private TextView titleText, ctrlModeText, ctrlModeLeft, ctrlModeRight, languageText, upgradeText, upgradeBtn, wifiBtn, wifiText;
    private TextView languageZh, languageEn, languageJa, languageDe, languageFr, languageIt, languageEs, languageKo, languageTr, languageRu;
    private TextView helpText, helpBtn;
    private ScrollView scrollView;
    private FrameLayout wifiView;
    private FrameLayout titleView, ctrlView, languageView, upgradeView, helpView;
    private lxVTextBtn udrlShow, udrlHidden;

    private TextView udrlText;
    private FrameLayout udrlView;
    private lgInputView wifiInput;
    /**
     * Counts taps on the title since the last long press; onLongClick acts only when it is exactly
     * 10 and resets it to 0 on every long press.
     */
    private int titleClickCount = 0;
    /**
     * Full-screen progress view that also serves as the running-update flag: onBackPressed reads
     * its visibility to decide whether to cancel an update or close the screen.
     */
    private lxUpgradeView upgradeProgress = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and the strings read later are
        // resolved under the saved language; the new instance that setLanguage's recreate() builds
        // goes through this same step.
        LocaleUtils.applyLanguage(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set);
        // Order matters here: both init methods must fill the view fields before layoutViews sizes
        // them, and initViews hides the language and upgrade rows, so layoutViews reserves no slot
        // for them.
        initViews();
        initWifiViews();
        layoutViews();
        // Each preference defaults to false, so a fresh install highlights the left-hand button
        // and selects the UDRL show button.
        updateCtrlModeColors((Boolean) PreferenceUtils.getPreference(this, "UserDataRLHand", false));
        updateLanguageColors(LocaleUtils.getLanguage(this));
        setUdrlModeState((Boolean) PreferenceUtils.getPreference(this, "UserDataUdrlMode", false));
    }

    /**
     * Binds the SSID row; its visibility comes from UserDataSetWiFi, where true means hidden, so
     * with the default false the row is shown.
     */
    private void initWifiViews() {
        wifiView = findViewById(R.id.act_set_wifi_view);
        wifiText = findViewById(R.id.act_set_wifi_text);
        wifiBtn = findViewById(R.id.act_set_wifi_btn);
        wifiBtn.setOnClickListener(this);

        wifiInput = findViewById(R.id.act_set_wifi_ipt);
        wifiInput.setup(lgInputView.InputViewType.TEXT, "", "WiFi SSID");
        hideWifiView((Boolean) PreferenceUtils.getPreference(this, "UserDataSetWiFi", false));
    }

    @Override
    public void onProgress(DeviceBase device, final int status, final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status >= 0) {
                    // Progress arrives as a fraction and is converted to a percentage, e.g. 0.42f
                    // gives 42; the int cast truncates, so 0.999f gives 99.
                    upgradeProgress.setProgess((int) (progress * 100));
                    if (status == 2) {
                        CommonUtils.showToast(SetActivity.this, SetActivity.this.getString(R.string.Update_UpEd));
                        upgradeProgress.setVisibility(View.GONE);
                    }
                } else {
                    // %08x prints the int's two's-complement bits, so a status of -1 appears as
                    // error:0xffffffff.
                    CommonUtils.showToast(SetActivity.this, String.format(Locale.ENGLISH, "error:0x%08x", status));
                    upgradeProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Finds and wires every view except the WiFi row. Only the zh and en language buttons stay
     * visible, all rows' labels are aligned to the start edge, and both the upgrade row and the
     * language row start GONE.
     */
    private void initViews() {
        titleView = findViewById(R.id.act_set_title_view);
        returnBtn = findViewById(R.id.act_set_return_btn);
        returnBtn.setOnClickListener(this);
        titleText = findViewById(R.id.act_set_title);
        titleText.setOnClickListener(this);
        titleText.setOnLongClickListener(this);
        scrollView = findViewById(R.id.act_set_scrollview);
        ctrlView = findViewById(R.id.act_set_ctrlView);
        ctrlModeText = findViewById(R.id.act_set_ctrlModeText);
        ctrlModeLeft = findViewById(R.id.act_set_ctrlMode_l);
        ctrlModeLeft.setOnClickListener(this);
        ctrlModeRight = findViewById(R.id.act_set_ctrlMode_r);
        ctrlModeRight.setOnClickListener(this);
        helpView = findViewById(R.id.act_set_htlp_view);
        helpText = findViewById(R.id.act_set_help_text);
        helpBtn = findViewById(R.id.act_set_help);
        helpBtn.setOnClickListener(this);
        upgradeView = findViewById(R.id.act_set_upgrade_view);
        // Hidden before layoutViews runs, which gives a slot only to optional rows that are still
        // VISIBLE, so the help row moves up into this place.
        upgradeView.setVisibility(View.GONE);
        upgradeText = findViewById(R.id.act_set_upgrade_text);
        upgradeBtn = findViewById(R.id.act_set_upgrade);
        upgradeBtn.setOnClickListener(this);
        languageView = findViewById(R.id.act_set_language_view);
        languageView.setVisibility(View.GONE);
        languageText = findViewById(R.id.act_set_language);
        languageZh = findViewById(R.id.act_set_language_zh);
        languageZh.setOnClickListener(this);
        languageEn = findViewById(R.id.act_set_language_en);
        languageEn.setOnClickListener(this);
        languageJa = findViewById(R.id.act_set_language_ja);
        languageJa.setOnClickListener(this);
        languageJa.setVisibility(View.GONE);
        languageDe = findViewById(R.id.act_set_language_de);
        languageDe.setOnClickListener(this);
        languageDe.setVisibility(View.GONE);
        languageFr = findViewById(R.id.act_set_language_fr);
        languageFr.setOnClickListener(this);
        languageFr.setVisibility(View.GONE);
        languageIt = findViewById(R.id.act_set_language_it);
        languageIt.setOnClickListener(this);
        languageIt.setVisibility(View.GONE);
        languageEs = findViewById(R.id.act_set_language_es);
        languageEs.setOnClickListener(this);
        languageEs.setVisibility(View.GONE);
        languageKo = findViewById(R.id.act_set_language_ko);
        languageKo.setOnClickListener(this);
        languageKo.setVisibility(View.GONE);
        languageTr = findViewById(R.id.act_set_language_tr);
        languageTr.setOnClickListener(this);
        languageTr.setVisibility(View.GONE);
        languageRu = findViewById(R.id.act_set_language_ru);
        languageRu.setOnClickListener(this);
        languageRu.setVisibility(View.GONE);

        udrlView = findViewById(R.id.act_set_UdrlView);
        udrlText = findViewById(R.id.act_set_UdrlText);
        udrlShow = findViewById(R.id.act_set_UdrlShow);
        // lxVTextBtn reports taps through this public listener field instead of
        // setOnClickListener; they arrive in onItemClick.
        udrlShow.listener = this;
        udrlHidden = findViewById(R.id.act_set_UdrlHidn);
        udrlHidden.listener = this;
        upgradeProgress = findViewById(R.id.upgradeView);
        udrlShow.setup(R.drawable.udrl_mode_show, R.drawable.udrl_mode_show, getString(R.string.ctrl_mode_udrl_show), -1, 0xFFFF6B6B);
        udrlHidden.setup(R.drawable.udrl_mode_hidn, R.drawable.udrl_mode_hidn, getString(R.string.ctrl_mode_udrl_hidn), -1, 0xFFFF6B6B);
        udrlShow.setImgSel(0.67f);
        udrlHidden.setImgSel(0.67f);
        ctrlModeText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        udrlText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        languageText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        upgradeText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        helpText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any id not listed falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.act_set_return_btn:
                finish();
                break;
            case R.id.act_set_ctrlMode_l:
                updateCtrlModeColors(false);
                // UserDataRLHand stores true for right-hand mode, the same meaning
                // updateCtrlModeColors gives its argument.
                PreferenceUtils.putPreference(this, "UserDataRLHand", false);
                break;
            case R.id.act_set_ctrlMode_r:
                updateCtrlModeColors(true);
                PreferenceUtils.putPreference(this, "UserDataRLHand", true);
                break;
            case R.id.act_set_title:
                // A tap only counts here; the toggle happens on the long press in onLongClick.
                titleClickCount++;
                Log.d("SetActivity", "on Title Click: " + titleClickCount);
                break;
            case R.id.act_set_language_zh:
                // The buttons are repainted before setLanguage, so the highlight is correct even
                // when setLanguage returns early because the language is unchanged.
                updateLanguageColors(Locale.CHINA.getLanguage());
                setLanguage(Locale.CHINA.getLanguage());
                break;
            case R.id.act_set_language_en:
                updateLanguageColors(Locale.ENGLISH.getLanguage());
                setLanguage(Locale.ENGLISH.getLanguage());
                break;
            case R.id.act_set_language_ja:
                updateLanguageColors(Locale.JAPANESE.getLanguage());
                setLanguage(Locale.JAPANESE.getLanguage());
                break;
            case R.id.act_set_language_de:
                updateLanguageColors(Locale.GERMAN.getLanguage());
                setLanguage(Locale.GERMAN.getLanguage());
                break;
            case R.id.act_set_language_fr:
                updateLanguageColors(Locale.FRENCH.getLanguage());
                setLanguage(Locale.FRENCH.getLanguage());
                break;
            case R.id.act_set_language_it:
                updateLanguageColors(Locale.ITALIAN.getLanguage());
                setLanguage(Locale.ITALIAN.getLanguage());
                break;
            case R.id.act_set_language_es:
                updateLanguageColors(LocaleUtils.SPANISH);
                setLanguage(LocaleUtils.SPANISH);
                break;
            case R.id.act_set_language_ko:
                updateLanguageColors(Locale.KOREAN.getLanguage());
                setLanguage(Locale.KOREAN.getLanguage());
                break;
            case R.id.act_set_language_tr:
                updateLanguageColors(LocaleUtils.TURKISH);
                setLanguage(LocaleUtils.TURKISH);
                break;
            case R.id.act_set_language_ru:
                updateLanguageColors(LocaleUtils.RUSSIAN);
                setLanguage(LocaleUtils.RUSSIAN);
                break;
            case R.id.act_set_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.act_set_upgrade:
                Log.d("SetActivity", "Upgrade enable:" + MainActivity.needsCopy + "  support:" + sdkManager.isSupported());
                // MainActivity.needsCopy gates the whole upgrade path; when it is false the user
                // only gets a no-update toast.
                if (!MainActivity.needsCopy) {
                    CommonUtils.showToast(this, getString(R.string.NoUpdate));
                    return;
                }
                File externalFilesDir = getExternalFilesDir(null);
                // Without an external files directory no firmware path can be built, so the tap
                // ends here with no message.
                if (null == externalFilesDir) {
                    return;
                }
                if (!sdkManager.isConnected() || !sdkManager.isSupported()) {
                    CommonUtils.showToast(this, getString(R.string.plsConnect));
                    return;
                }
                // The firmware image is always read from this fixed file name inside the app's
                // external files directory.
                String firmwarePath = externalFilesDir.getAbsolutePath() + "/JL_ACSFC_pk.bfu";
                // A negative result is an error code: the progress view stays hidden, the update
                // is stopped and the code is shown in hex. Zero or above shows the bar at 0, and
                // onProgress takes over from there.
                int error = sdkManager.startFirmwareUpdate(firmwarePath);
                // onBackPressed and onDestroy set this back to null so no further progress reaches
                // this screen.
                sdkManager.fwUpdateCallback = this;
                upgradeProgress.setProgess(0);
                upgradeProgress.setVisibility(error >= 0 ? View.VISIBLE : View.GONE);
                if (error < 0) {
                    sdkManager.stopFirmwareUpdate();
                    CommonUtils.showToast(this, String.format(Locale.ENGLISH, "error:0x%08x", error));
                }
                Log.d("SetActivity", "onActivityResult: " + firmwarePath);
                Log.d("SetActivity", "onBtn2Click: " + lxPro.GetEidInFo(error));
                break;
            case R.id.act_set_wifi_btn:
                String wifiName = this.wifiInput.getText();
                // An empty SSID stops here with a prompt; only a non-empty name reaches the
                // device.
                if (TextUtils.isEmpty(wifiName)) {
                    CommonUtils.showToast(this, "请输入WiFi SSID.");
                    return;
                }
                Log.d("SetActivity", "onClick: wifi ssid:" + wifiInput.getText());
                if (sdkManager.isConnected()) {
                    // A negative return is an error code that getEid turns into text for the toast
                    // and log; zero or above is reported as success.
                    int ret = sdkManager.setWifiConfig(wifiName);
                    String retStr = "成功";
                    if (ret < 0) {
                        retStr = sdkManager.getEid(ret);
                    }
                    CommonUtils.showToast(this, "设置:" + retStr);
                    Log.d("SetActivity", "设置:[" + ret + "]:" + retStr);
                } else {
                    CommonUtils.showToast(this, getString(R.string.plsConnect));
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the title consumes long presses, returning true; other views return false so
        // default handling continues. Example: ten taps then a long press flips UserDataSetWiFi
        // and the row's visibility, while nine or eleven taps change nothing; either way the count
        // starts again at 0.
        switch (v.getId()) {
            case R.id.act_set_title:
                Log.d("SetActivity", "on Title Long Click: " + titleClickCount);
                if (titleClickCount == 10) {
                    // The stored value means hidden, so its inverse is both applied to the row and
                    // saved back.
                    boolean val = !(boolean) PreferenceUtils.getPreference(this, "UserDataSetWiFi", false);
                    hideWifiView(val);
                    PreferenceUtils.putPreference(this, "UserDataSetWiFi", val);
                    Log.d("SetActivity", "切换WiFi: " + val + "  升级设置:" + MainActivity.needsCopy);
                }
                titleClickCount = 0;
                return true;
        }
        return false;
    }

    /**
     * true sets GONE, so the row takes no space; false makes it visible.
     */
    private void hideWifiView(boolean hide) {
        wifiView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * bRH true paints the right button in the highlight colour and the left one white; false does
     * the reverse, so exactly one of the two is highlighted.
     */
    private void updateCtrlModeColors(boolean bRH) {
        ctrlModeLeft.setTextColor(bRH ? Color.WHITE : 0xFFFF6B6B);
        ctrlModeRight.setTextColor(bRH ? 0xFFFF6B6B : Color.WHITE);
    }

    /**
     * The two UDRL buttons behave as a radio pair: udrlHidden is selected when isHd is true,
     * udrlShow otherwise.
     */
    private void setUdrlModeState(boolean isHd) {
        udrlShow.applySelected(!isHd);
        udrlHidden.applySelected(isHd);
    }

    /**
     * Treats lg as a prefix of each known language code, so "en" highlights English. A code that
     * matches none of them sets otherLg, and English is then highlighted as the fallback, so some
     * button is lit even for a language without its own button.
     */
    private void updateLanguageColors(String lg) {
        boolean isZh = Locale.CHINESE.getLanguage().startsWith(lg);
        boolean isEn = Locale.ENGLISH.getLanguage().startsWith(lg);
        boolean isJa = Locale.JAPANESE.getLanguage().startsWith(lg);
        boolean isDe = Locale.GERMAN.getLanguage().startsWith(lg);
        boolean isFr = Locale.FRENCH.getLanguage().startsWith(lg);
        boolean isIt = Locale.ITALIAN.getLanguage().startsWith(lg);
        boolean isEs = LocaleUtils.SPANISH.startsWith(lg);
        boolean isKo = Locale.KOREAN.getLanguage().startsWith(lg);
        boolean isTr = LocaleUtils.TURKISH.startsWith(lg);
        boolean isRu = LocaleUtils.RUSSIAN.startsWith(lg);
        boolean otherLg = !isZh && !isEn && !isJa && !isDe && !isFr && !isIt && !isEs && !isKo && !isTr && !isRu;
        languageZh.setTextColor(isZh ? 0xFFFF6B6B : Color.WHITE);
        languageEn.setTextColor((isEn || otherLg) ? 0xFFFF6B6B : Color.WHITE);
        languageJa.setTextColor(isJa ? 0xFFFF6B6B : Color.WHITE);
        languageDe.setTextColor(isDe ? 0xFFFF6B6B : Color.WHITE);
        languageFr.setTextColor(isFr ? 0xFFFF6B6B : Color.WHITE);
        languageIt.setTextColor(isIt ? 0xFFFF6B6B : Color.WHITE);
        languageEs.setTextColor(isEs ? 0xFFFF6B6B : Color.WHITE);
        languageKo.setTextColor(isKo ? 0xFFFF6B6B : Color.WHITE);
        languageTr.setTextColor(isTr ? 0xFFFF6B6B : Color.WHITE);
        languageRu.setTextColor(isRu ? 0xFFFF6B6B : Color.WHITE);
    }

    /**
     * 切换语言
     *
     * @param language 语言编码 {@link Locale#getLanguage()}
     */
    public void setLanguage(String language) {
        // Returns early on an empty code or on the language already in use, so tapping the current
        // language does not rebuild the screen. Otherwise it saves and applies the code, and
        // recreate() builds a new instance whose onCreate applies it again before inflating.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        if (language.equals(LocaleUtils.getLanguage(this))) {
            return;
        }
        LocaleUtils.saveLanguage(this, language);
        LocaleUtils.applyLanguage(this);
        recreate();
    }

    /**
     * All sizes come from MyApplication.longSide (w) and shortSide (h). The title bar is 11% of h
     * and the scroll area fills the rest. Rows 1.5×tileH tall are stacked at y = space +
     * off×index. Example with w 1920 and h 1080: space 27, row tileH 113.4, wBtn 283.5, p 852,
     * layout_w 1704, layout_h 170.1, off 197.1 and llPad 108, so rows start at y 27, 224.1, 421.2.
     */
    private void layoutViews() {
        float w = MyApplication.longSide;
        float h = MyApplication.shortSide;

        float tileH = h * 0.11f;
        float space = h * 0.025f;

        CommonUtils.setViewLayout(0, 0, w, tileH, titleView);
        CommonUtils.setViewLayout(space, 0, tileH, tileH, returnBtn);
        CommonUtils.setViewLayout(0, 0, w, tileH, titleText);
        // The progress view is given the full screen size, w by h, from the top-left corner.
        CommonUtils.setViewLayout(0, 0, w, h, upgradeProgress);

        CommonUtils.setViewLayout(0, tileH, w, h - tileH, scrollView);
        // From here tileH is the button height inside a row, 10.5% of h, not the title bar height.
        tileH = h * 0.15f * 0.7f;
        float wBtn = 2.5f * tileH;
        float p = (w - space * 8) / 2;
        // layout_w works out to w − 8×space, so llPad is always 4×space and the rows stay centred
        // horizontally.
        float layout_w = p * 2;
        float layout_h = 1.5f * tileH;
        float sz = 0.8f * layout_h;
        float off = space + layout_h;
        float llPad = (w - layout_w) / 2;
        CommonUtils.setViewLayout(llPad, space, layout_w, layout_h, ctrlView);
        CommonUtils.setViewLayout(llPad, space + off, layout_w, layout_h, udrlView);
        // Indices 0 and 1 belong to the hand and UDRL rows; each optional row takes the next index
        // only when VISIBLE, and the help and WiFi rows always come last, in that order.
        int lastOff = 2;
        if (languageView.getVisibility() == View.VISIBLE) {
            CommonUtils.setViewLayout(llPad, space + off * lastOff, layout_w, layout_h, languageView);
            lastOff++;
        }
        if (upgradeView.getVisibility() == View.VISIBLE) {
            CommonUtils.setViewLayout(llPad, space + off * lastOff, layout_w, layout_h, upgradeView);
            lastOff++;
        }
        CommonUtils.setViewLayout(llPad, space + off * lastOff, layout_w, layout_h, helpView);
        CommonUtils.setViewLayout(llPad, space + off * (lastOff + 1), layout_w, layout_h, wifiView);

        CommonUtils.setViewLayout(0, 0, p, layout_h, ctrlModeText);
        // Buttons start at x = p, right after the label column of width p, and are centred
        // vertically in the row; the second button sits wBtn + space further right.
        CommonUtils.setViewLayout(p, (layout_h - tileH) / 2, wBtn, tileH, ctrlModeLeft);
        CommonUtils.setViewLayout(p + wBtn + space, (layout_h - tileH) / 2, wBtn, tileH, ctrlModeRight);

        CommonUtils.setViewLayout(0, 0, p, layout_h, udrlText);
        // The UDRL buttons use sz, 80% of the row height, instead of tileH, so they are taller
        // than the text buttons.
        CommonUtils.setViewLayout(p, (layout_h - sz) / 2, wBtn, sz, udrlShow);
        CommonUtils.setViewLayout(p + wBtn + space, (layout_h - sz) / 2, wBtn, sz, udrlHidden);

        CommonUtils.setViewLayout(0, 0, p, layout_h, helpText);
        CommonUtils.setViewLayout(p, (layout_h - tileH) / 2, wBtn, tileH, helpBtn);
        CommonUtils.setViewLayout(0, 0, p, layout_h, upgradeText);
        CommonUtils.setViewLayout(p, (layout_h - tileH) / 2, wBtn, tileH, upgradeBtn);

        CommonUtils.setViewLayout(0, 0, p, layout_h, languageText);

        CommonUtils.setViewLayout(p, (layout_h - tileH) / 2, wBtn, tileH, languageZh);
        CommonUtils.setViewLayout(p + wBtn + space, (layout_h - tileH) / 2, wBtn, tileH, languageEn);

        CommonUtils.setViewLayout(0, 0, p, layout_h, wifiText);
        // The WiFi input starts at p/2 + space and is three button widths wide; with the example
        // numbers the send button ends at x 1614, inside the 1704-wide row.
        CommonUtils.setViewLayout(p / 2 + space, (layout_h - tileH) / 2, wBtn * 3, tileH, wifiInput);
        CommonUtils.setViewLayout(p / 2 + wBtn * 3 + space * 2, (layout_h - tileH) / 2, wBtn, tileH, wifiBtn);

        // Labels get a left padding of nine spaces on top of their start alignment, which moves
        // their text in from the row's edge.
        int ps = (int) space;
        ctrlModeText.setPadding(ps * 9, 0, ps, 0);
        udrlText.setPadding(ps * 9, 0, ps, 0);
        helpText.setPadding(ps * 9, 0, ps, 0);
        upgradeText.setPadding(ps * 9, 0, ps, 0);
        languageText.setPadding(ps * 9, 0, ps, 0);
        wifiText.setPadding(ps * 9, 0, ps, 0);

        // title text is sized from the title bar height, not the row height
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.11f * 0.55f);
        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.55f);
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.55f);
        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.55f);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.55f);

        wifiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        ctrlModeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        ctrlModeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        upgradeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageZh.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageEn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageJa.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageDe.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageFr.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageIt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageEs.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageKo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageTr.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);
        languageRu.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileH * 0.35f);

        // Row panels and buttons share the corner radius tileH/4, with one fill colour for the
        // panels and another for the buttons.
        CommonUtils.setRoundedBackground(0xFF444444, 0, 0, tileH / 4, ctrlView);
        CommonUtils.setRoundedBackground(0xFF444444, 0, 0, tileH / 4, udrlView);
        CommonUtils.setRoundedBackground(0xFF444444, 0, 0, tileH / 4, languageView);
        CommonUtils.setRoundedBackground(0xFF444444, 0, 0, tileH / 4, helpView);
        CommonUtils.setRoundedBackground(0xFF444444, 0, 0, tileH / 4, upgradeView);

        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, ctrlModeLeft);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, ctrlModeRight);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, helpBtn);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, wifiBtn);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, upgradeBtn);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageZh);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageEn);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageJa);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageDe);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageFr);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageIt);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageEs);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageKo);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageTr);
        CommonUtils.setRoundedBackground(0xFF2B2B2B, 0, 0, tileH / 4, languageRu);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onBackPressed() {
        // A visible progress view means an update is running. Back then clears the callback first,
        // so no late progress reaches the view, stops the update and hides it while staying on
        // this screen; a later back press finishes.
        if (upgradeProgress.getVisibility() == View.VISIBLE) {
            sdkManager.fwUpdateCallback = null;
            sdkManager.stopFirmwareUpdate();
            upgradeProgress.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The shared manager outlives this screen, so it must not keep calling it back.
        sdkManager.fwUpdateCallback = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(lxVTextBtn view) {
        // Compares the view by reference with the two UDRL buttons; UserDataUdrlMode stores true
        // when the hidden button is chosen.
        if (view == udrlShow) {
            setUdrlModeState(false);
            PreferenceUtils.putPreference(this, "UserDataUdrlMode", false);
        } else if (view == udrlHidden) {
            setUdrlModeState(true);
            PreferenceUtils.putPreference(this, "UserDataUdrlMode", true);
        }
    }
}
