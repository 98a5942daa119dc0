/*
 * Identifies the device's ROM family and version by probing system properties through
 * SystemProperties. The single-vendor checks fall back to Build.MANUFACTURER. getRomVersion relies
 * on getRomType to choose which property to read, and both swallow exceptions, returning OTHER_ROM
 * or an empty string.
 */
package com.dianping.base.push.pushservice.util;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushLog;

import java.io.File;

public class ROMUtils {
    private static final String TAG = ROMUtils.class.getSimpleName();
    public enum ROM_TYPE{
        MIUI_ROM,//xiao mi
        EMUI_ROM,//hua wei
        FLYME_ROM,//mei zu
        FUNTOUCH_ROM,//vivo
        COLOROS_ROM,//oppo
        OTHER_ROM
    }
    /**
     * Checks run in a fixed order and the first hit wins: the MIUI keys, then the EMUI key, then
     * the Flyme keys or a display id containing "Flyme". FUNTOUCH_ROM and COLOROS_ROM are tested
     * only when none of those matched, so a device carrying both a MIUI key and the vivo display
     * key reports MIUI_ROM.
     */
    public static ROM_TYPE getRomType(){
        ROM_TYPE current = ROM_TYPE.OTHER_ROM;
        try{
            SystemProperties props = SystemProperties.getInstance();
            if(props.hasProperty("ro.miui.ui.version.code")
                    ||props.hasProperty("ro.miui.ui.version.name")
                    ||props.hasProperty("ro.miui.internal.storage")){//MIUI
                return ROM_TYPE.MIUI_ROM;
            }else if(props.hasProperty("ro.build.version.emui")){//EMUI
                return ROM_TYPE.EMUI_ROM;
            }else if(props.hasProperty("persist.sys.use.flyme.icon")
                    || props.hasProperty("ro.meizu.setupwizard.flyme")
                    ||props.hasProperty("ro.flyme.published")){//Flyme
                return ROM_TYPE.FLYME_ROM;
            }else if(props.hasProperty("ro.build.display.id")){
                String systemVersion =props.getProperty("ro.build.display.id");
                if(!TextUtils.isEmpty(systemVersion)&&systemVersion.contains("Flyme")){
                    return ROM_TYPE.FLYME_ROM;
                }
            }
            if(props.hasProperty("ro.vivo.os.build.display.id")){
                return ROM_TYPE.FUNTOUCH_ROM;
            } else if (props.hasProperty("ro.rom.different.version")) {
                return ROM_TYPE.COLOROS_ROM;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // current is never reassigned, so any unmatched device or exception yields OTHER_ROM.
        return current;
    }
    /**
     * Reads the property that identified the ROM. For MIUI_ROM it prefixes "miui ", so a version
     * name of "V12" gives "miui V12". OTHER_ROM leaves the result empty, and the value is logged
     * on every call.
     */
    public static String getRomVersion(){
        String systemVersion = "";
        try{
            SystemProperties props = SystemProperties.getInstance();
            switch(getRomType()){
                case MIUI_ROM:
                    systemVersion = "miui " + props.getProperty("ro.miui.ui.version.name", "");
                    break;
                case EMUI_ROM:
                    systemVersion = props.getProperty("ro.build.version.emui", "");
                    break;
                case FLYME_ROM:
                    systemVersion = props.getProperty("ro.build.display.id", "");
                    break;
                case FUNTOUCH_ROM:
                    systemVersion = props.getProperty("ro.vivo.os.build.display.id", "");
                    break;
                case COLOROS_ROM:
                    systemVersion = props.getProperty("ro.rom.different.version", "");
                    break;
                default:
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        PushLog.info(TAG, "ROM_VERSION = " + systemVersion);
        return systemVersion;
    }
    /**
     *是否是小米手机
     * @return
     */
    public static boolean isMiui(){
        try{
            SystemProperties props = SystemProperties.getInstance();
            // True when any of the three MIUI keys reads as non-null. If reading throws, the
            // manufacturer comparison decides instead.
            return props.getProperty("ro.miui.ui.version.code", null) != null
                    || props.getProperty("ro.miui.ui.version.name", null) != null
                    || props.getProperty("ro.miui.internal.storage", null) != null;
        } catch (Exception e) {
            PushLog.info(TAG, "/system/build.prop permission denied");
            return isManufacturer("Xiaomi");
        }
    }

    /**
     * 是否是华为手机，排除谷歌品牌
     * @return
     */
    public static boolean isHuawei(){
        try{
            // A missing framework file rules the device out immediately. If the check itself
            // throws, only the manufacturer and brand comparison below decides.
            if(!new File("system/framework/hwpush.jar").exists()){
                return false;
            }
        }catch (Throwable e){
            // file check failed: fall back to the manufacturer check
        }
        // Requires both a case-insensitive manufacturer match and a brand other than the excluded
        // one.
        return "HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !"google".equalsIgnoreCase(android.os.Build.BRAND);
    }

    /**
     *是否是魅族手机
     * @return
     */
    public static boolean isMeizu(){
        try{
            SystemProperties props = SystemProperties.getInstance();
            return  props.getProperty("persist.sys.use.flyme.icon", null) != null
                    || props.getProperty("ro.meizu.setupwizard.flyme", null) != null
                    || props.getProperty("ro.flyme.published", null) != null;
        } catch (Exception e) {
            return isManufacturer("Meizu");
        }
    }

    /**
     * 根据手机厂商名称判断是不是某厂商生产的手机
     *
     * @param manufacturer 厂商Google、Sony、LGE等
     * @return true 手机厂商是输入参数厂商, false 不是
     */
    public static boolean isManufacturer(String manufacturer){
        // The comparison is case-insensitive, and a null argument gives false because
        // equalsIgnoreCase(null) returns false.
        if(Build.MANUFACTURER.equalsIgnoreCase(manufacturer)){
            return true;
        }else{
            return false;
        }
    }
}
