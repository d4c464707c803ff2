/*
 * Declares a grouped ad service: initialize, preload by delay and network check, load with an
 * AdConfig, then show globally or per group, with listeners for status maps and consent. AdConfig
 * carries its load settings as strings holding enum names. AdElement is an ad entry built from
 * JSON, and its equality ignores jump_url and letter case.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.task.ITask;

import java.util.Map;

public interface IAdService {
    enum AdGroup {
        NoGroup,
        SharedGroup,
        Group1,
        Group2,
        Group3,
        Group4,
        Group5
    }

    enum AdAge {
        Auto,
        Minor,
        Adult,
    }

    enum AdConsent {
        Auto,               //自动设置
        NonPersonalized,    //非个性化
        Personalized        //个性化
    }

    /**
     * Defaults come from enum names, so a fresh config has group "NoGroup", age "Auto", consent
     * "Auto" and maxShowCount 0; the strings are not checked against the enums here.
     */
    class AdConfig {
        /**
         * 最大播放次数
         */
        public int maxShowCount = 0;
        /**
         * 广告显示组
         */
        public String group = AdGroup.NoGroup.name();
        /**
         * 年龄
         */
        public String age = AdAge.Auto.name();
        /**
         * 是否要个性化广告(非个性化/个性化/自动设置)
         */
        public String consent = AdConsent.Auto.name();
    }

    void initialize();

    void startPreload(int delayShowAdSeconds, boolean networkCheck);

    void preloadGroup(int delayShowAdSeconds, boolean networkCheck, String group);

    void load(AdConfig config);

    ITask<String> show();

    ITask<String> showGroup(String group);

    void setEvent(String key, Map<String, Object> params);

    Action0 registerStatusListener(Action1<Map<String, Integer>> observer);

    Action0 registerListenerGroup(Action1<Map<String, Integer>> observer, String group);

    Action0 registerConsentListener(Action2<Action0, Boolean> observer);

    void showAdTimeoutTipEnable(int time);

    class AdElement {
        public final String group;
        public final String platform;
        public final String type;
        public final String placementId;
        public final String jump_url;

        @JSONCreator
        public AdElement(@JSONField(name = "group") String group,
                         @JSONField(name = "platform") String platform,
                         @JSONField(name = "type") String type,
                         @JSONField(name = "placementId") String placementId,
                         @JSONField(name = "jump_url") String jump_url) {
            this.group = group;
            this.platform = platform;
            this.type = type;
            this.placementId = placementId;
            this.jump_url = jump_url;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof AdElement)) {
                return false;
            }

            // Compares group, platform, type and placementId with equalsIgnoreCase and ignores
            // jump_url, so elements that differ only in link are equal. A null in any of these
            // four fields on this object throws NullPointerException.
            return group.equalsIgnoreCase(((AdElement) obj).group) &&
                    platform.equalsIgnoreCase(((AdElement) obj).platform) &&
                    type.equalsIgnoreCase(((AdElement) obj).type) &&
                    placementId.equalsIgnoreCase(((AdElement) obj).placementId);
        }

        @Override
        public int hashCode() {
            // Sums case-folded hash codes of the same four fields and leaves jump_url out, as
            // equals does; the int addition wraps silently on overflow.
            return foldedHash(group) +
                    foldedHash(platform) +
                    foldedHash(type) +
                    foldedHash(placementId);
        }

        private static int foldedHash(String s) {
            int h = 0;
            for (int i = 0; i < s.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
            }
            return h;
        }
    }
}
