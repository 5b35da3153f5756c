/*
 * Polls the bulletin endpoint and records the outcome in the shared BulletinSingleton. run sends
 * the request through HttpClientUtil.sendSSLPostRequest with an empty parameter map, expects a
 * JSON array, and looks only at its first object. Tips are switched on with that object's MESSAGE
 * when the message is not blank and the current time lies between BEGIN_DATE and END_DATE, and
 * switched off otherwise. An exception from the request, the JSON parsing or the casts is logged
 * by the outer catch, and no state is set for that run.
 */
package com.alibaba.rock.task;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.common.BulletinSingleton;
import com.alibaba.rock.common.HttpClientUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BulletinTask implements Runnable {
    private static Logger logger = LoggerFactory.getLogger(BulletinTask.class);

    private String bulletinAddress;

    public BulletinTask(String bulletinAddress){
        this.bulletinAddress = bulletinAddress;
    }

    @Override
    public void run() {
        BulletinSingleton bulletinSingleton = BulletinSingleton.getInstance();
        try {
            String postResult = HttpClientUtil.sendSSLPostRequest(bulletinAddress,new HashMap<String, String>());
            // A response that parses to a JSON object rather than an array fails this cast and
            // goes to the outer catch.
            JSONArray array = (JSONArray) JSONObject.parse(postResult);
            //如果请求结果的数组为空，就不提示
            if(array!=null&&!array.isEmpty()){
                //只取第一条公告
                JSONObject notice = (JSONObject) array.get(0);
                //如果json地数据为空，就不提示
                if(null==notice){
                    bulletinSingleton.setHasTips(false);
                    return;
                }
                String message = notice.getString("MESSAGE");
                String beginDateStr = notice.getString("BEGIN_DATE");
                String endDateStr = notice.getString("END_DATE");
                Date beginDate = null;
                Date endDate = null;
                // A parse failure is only logged; the affected date stays null, which makes
                // between false and turns tips off.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    beginDate = sdf.parse(beginDateStr);
                    endDate = sdf.parse(endDateStr);
                } catch (Exception e) {
                    logger.error("解析tips时间异常!begin:"+beginDateStr+", end:"+endDateStr,e);
                }
                Date now = new Date();
                boolean hasMessage = StringUtil.isNotBlank(message);
                // Both bounds are exclusive, so a time equal to the begin or end instant counts as
                // outside the window.
                boolean between = beginDate!=null&&endDate!=null&&now.getTime()>beginDate.getTime()&&now.getTime()<endDate.getTime();
                if(hasMessage&&between){
                    bulletinSingleton.setHasTips(true);
                    bulletinSingleton.setMessage(message);
                }else {
                    // Only the flag is cleared here; setMessage is not called, so the message
                    // stored earlier stays in the singleton.
                    bulletinSingleton.setHasTips(false);
                }
            }else {
                bulletinSingleton.setHasTips(false);
            }
        } catch (Exception e) {
            logger.error("查询公告栏出现异常!",e);
        }
    }
}
