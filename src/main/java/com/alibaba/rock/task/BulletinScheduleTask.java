/*
 * Runs BulletinTask on a two-thread scheduled pool, first immediately and then every ten minutes,
 * so the bulletin state it refreshes is re-read on that interval.
 */
package com.alibaba.rock.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BulletinScheduleTask {
    private String bulletinAddress;

    public void setBulletinAddress(String bulletinAddress) {
        this.bulletinAddress = bulletinAddress;
    }

    /**
     * 定时查询公告栏
     */
    public void schedule(){
        ScheduledExecutorService service = Executors.newScheduledThreadPool(2);
        // The address is read at this point, so setBulletinAddress must be called before schedule;
        // each call to schedule starts another pool.
        BulletinTask bulletinTask = new BulletinTask(bulletinAddress);
        service.scheduleAtFixedRate(bulletinTask, 0, 10, TimeUnit.MINUTES);
    }
}
