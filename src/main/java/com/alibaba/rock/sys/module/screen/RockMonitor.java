/*
 * Reads one string from the monitor mapper query and exposes it to the page template as "value";
 * any mapper exception propagates out of execute.
 */
package com.alibaba.rock.sys.module.screen;

import com.alibaba.citrus.turbine.Context;
import com.alibaba.rock.dal.sys.mapper.MonitorMapperExt;

import org.springframework.beans.factory.annotation.Autowired;

public class RockMonitor {

    @Autowired
    MonitorMapperExt monitorMapperExt;

    public void execute(Context context) throws Exception {
        String value = monitorMapperExt.selectMonitor();
        context.put("value", value);

    }
}
