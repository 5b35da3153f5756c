/*
 * Test row map that starts filled with audit columns and can produce timestamp-based numeric ids.
 */
package com.alibaba.rock.unittest.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.jtester.module.ICore;

public abstract class BaseEntityDataMap extends ICore.DataMap implements
		BaseTableField {

	/**
	 * These defaults can be replaced by putMap or by later puts on the same keys.
	 */
	public BaseEntityDataMap() {
		this.put(f_gmt_create, new Date());
		this.put(f_gmt_modified, new Date());
		this.put(f_creator, "test");
		this.put(f_modifier, "test");
		this.put(f_is_deleted, "n");
	}
	
	/**
	 * Adds no audit defaults, so the map holds only what is put into it later.
	 */
	public BaseEntityDataMap(boolean empty) {
	}

	public BaseEntityDataMap putMap(ICore.DataMap map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
		return this;
	}
    
    private static int sequence = 0;
    /**
     * The id is twelve timestamp digits followed by the four-digit counter, e.g. counter 7 gives
     * the timestamp plus 0007, a sixteen-digit long; the counter wraps after 9999, so more than
     * 10000 calls within one second repeat ids.
     */
    protected synchronized long getSequence() {
        String timeStr = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        String seqStr = String.format("%s%04d", timeStr, sequence);
        sequence = (sequence + 1) % 10000;
        return Long.parseLong(seqStr);
    }
}
