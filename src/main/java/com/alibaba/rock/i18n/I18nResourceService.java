package com.alibaba.rock.i18n;

/**
 * 通过KEY和location获取对应的资源值
 */
public interface I18nResourceService {

    /**
     * 通过国际化Key和语言Location获取对应的文本
     * @param key   国际化资源文件key
     * @param language  语言
     * @return
     */
    String getI18nValue(String key, String language);

}
