/*
 * Looks up localized text in the ResourceManager's "i18n" group, lowercasing the key so lookups
 * ignore case. Unknown keys return an empty string so that callers fall back to their own default.
 */
package com.alibaba.rock.i18n;

import com.ali.b2b.crm.base.i18n.AppI18N;
import com.ali.b2b.crm.base.resource.ResourceManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 国际化资源查询
 *  <bean id="i18nResourceService" class="com.alibaba.rock.i18n.I18nResourceServiceImpl"
 *            lazy-init="false"/>
 */
public class I18nResourceServiceImpl implements I18nResourceService {

    @Autowired(required = false)
    ResourceManager resourceManager;

    @Override
    public String getI18nValue(String key, String language) {
        // 资源定位和资源忽略大小写
        AppI18N i18n = (AppI18N) resourceManager.getResItem("i18n", key.toLowerCase());
        if (i18n == null) {
            return "";
        }
        return i18n.getValue(language);
    }

}
