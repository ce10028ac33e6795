/*
 * Persists a chosen language code in the default SharedPreferences under "Language", reads it back
 * with the system language as default, and applies it by rewriting the locale in a context's
 * resource configuration. saveLanguage only stores the code; applyLanguage must run afterwards, on
 * the context whose resources should change, for the choice to take effect.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleUtils {
    public static int saveLanguage(Context ctx, String language){
        // Returns 1 when commit succeeds, 0 when it fails and -1 for a null context; commit blocks
        // until the write finishes.
        if(ctx == null)
            return -1;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Language", language); //存入
        boolean ok = editor.commit();  //提交数据
        int result = ok ? 1 : 0;

        Log.i("lgLocal", "设置语言[" + result + "]: " + language);

        return result;
    }

    public static String getLanguage(Context ctx){
        if(ctx == null)
            return null;

        // Without a stored value the system default language code is returned, e.g. "en" on an
        // English device.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String defLanguage = Locale.getDefault().getLanguage();
        String value = sharedPreferences.getString("Language", defLanguage); //读取

        Log.d("lgLocal", "当前语言: " + value + " 默认系统语言:" + defLanguage);
        return value;
    }

    //是否中文语言
    public static boolean isChineseLanguage(Context ctx){
        // Compares exactly against "zh", so a stored value such as "zh-CN" does not count.
        if(ctx == null)
            return false;

        String language = LocaleUtils.getLanguage(ctx);

        boolean isZh;
        if(TextUtils.isEmpty(language)){
            isZh = false;
        }else{
            isZh = Locale.CHINESE.getLanguage().equals(language);
        }

        Log.w("lgLocal", "当前语言: " + language + "  isZh:" + isZh);
        return isZh;
    }

    public static void applyLanguage(Context ctx){
        //获取存储的语言
        String language = getLanguage(ctx);

        //应用的默认语言
        if(TextUtils.isEmpty(language)){
            // An empty stored value falls back to English; updateConfiguration changes only this
            // context's Resources.
            language = Locale.ENGLISH.getLanguage();
        }

        //获取资源
        Locale locale = new Locale(language);
        Resources resources = ctx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        //更新语言
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        Log.d("lgLocal", "加载语言: " + locale.getLanguage());
    }


    /**
     * Language codes in the same form getLanguage returns.
     */
    public static String RUSSIAN = "ru";
    public static String SPANISH = "es";
    public static String TURKISH = "tr";
}
