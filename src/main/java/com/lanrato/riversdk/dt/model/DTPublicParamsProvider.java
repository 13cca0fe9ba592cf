/*
 * Supplies the common parameters attached to requests, building a new map on each call from
 * SdkInformation's current values. Most entries are snapshots taken in SdkInformation.init.
 * netType, battery, apps, adSdkType and the stored ids are re-read through their getters each
 * time. A few entries are fixed literals.
 */
package com.lanrato.riversdk.dt.model;

import com.lanrato.riversdk.core.model.RequestEntity;

import java.util.HashMap;
import java.util.Map;

public class DTPublicParamsProvider implements RequestEntity.PublicParamsProvider {

    @Override
    public Map<String, String> createPublicParams() {
        // Capacity 64 holds the 31 entries without resizing: at load factor 0.75 the map only
        // grows past 48 entries.
        Map<String, String> map = new HashMap<>(64);
        map.put("packageName", SdkInformation.getInstance().getPackageName());//包名
        map.put("gpid", SdkInformation.getInstance().getGpid());//gpid
        map.put("mac", SdkInformation.getInstance().getMac());//手机的mac地址
        map.put("packageVersion", SdkInformation.getInstance().getPackageVersion());//发布包的版本号
        // publishPlatForm and channelId are both read from the RiverSDK.PublishPlatform DataBundle
        // entry, so they always carry the same value.
        map.put("publishPlatForm", SdkInformation.getInstance().getDataBundle()
                .getStringData("RiverSDK.PublishPlatform"));//发布包的渠道
        map.put("phoneModel", SdkInformation.getInstance().getPhoneModel());//手机型号
        map.put("androidid", SdkInformation.getInstance().getAndroidId());//哈希后的ueandroidid
        map.put("ueAndroidId", SdkInformation.getInstance().getUeAndroidId());//ue的androidid
        map.put("imei", SdkInformation.getInstance().getImei());//imei
        map.put("netType", SdkInformation.getInstance().getNetType());//netType
        map.put("apps", SdkInformation.getInstance().getApps());//apps
        map.put("adSdkType", SdkInformation.getInstance().getAdSdkType());//adSdkType
        map.put("customUserId", SdkInformation.getInstance().getCustomUserId());//客户可以传入自己的 id
        map.put("language", SdkInformation.getInstance().getLanguage());//当前登录语言
        map.put("country", SdkInformation.getInstance().getCountry());//当前国家
        map.put("osVersion", SdkInformation.getInstance().getOsVersion());//系统版本号
        map.put("sdkVersion", SdkInformation.getInstance().getSdkVersion());
        map.put("sdkVersionName", SdkInformation.getInstance().getSdkVersionName());
        map.put("ptCode", SdkInformation.getInstance().getPtCode());
        map.put("devicePlate", SdkInformation.getInstance().getDevicePlate());
        map.put("channelId", SdkInformation.getInstance().getDataBundle()
                .getStringData("RiverSDK.PublishPlatform"));
        map.put("timeZone", SdkInformation.getInstance().getTimeZone());
        map.put("battery", SdkInformation.getInstance().getBattery());
        map.put("ratio", SdkInformation.getInstance().getRatio());
        // The int flag is sent as text: "1" on a device where no other value was saved, since
        // getFirstRunFlag defaults to 1.
        map.put("isFirst", String.valueOf(SdkInformation.getInstance().getFirstRunFlag()));
        // These four entries are the same literal values on every request.
        map.put("Isdblink", "0");
        map.put("deepLinkURL", "");
        map.put("appLanguage", "");
        map.put("thirdPlatForm", "");

        // advertiser is the PTCODE value captured once at init, while ptCode above reads the
        // configuration map on each call.
        map.put("advertiser", SdkInformation.getInstance().getAdvertiser());
        map.put("jgPid", SdkInformation.getInstance().getDataBundle()
                .getStringData("RiverSDK.Pid")
        );
        return map;
    }

}
