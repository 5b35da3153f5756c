/*
 * Puts the shared bulletin message and a true "hasTips" flag into the page context, only when the
 * singleton reports tips; otherwise the context is left untouched.
 */
package com.alibaba.rock.sys.module.control;

import com.alibaba.citrus.turbine.Context;
import com.alibaba.rock.common.BulletinSingleton;

/**
 * 如果有公告，在公告中显示
 * 
 */
public class Bulletin {

    public void execute(Context context) {
        BulletinSingleton tip = BulletinSingleton.getInstance();
        if (tip.isHasTips()) {
            context.put("hasTips", true);
            context.put("bulletin", tip.getMessage());
        }

    }
}
