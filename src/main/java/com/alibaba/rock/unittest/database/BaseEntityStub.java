/*
 * Stamps a BaseEntity with fixed test audit values and returns it; the two timestamps come from
 * separate clock reads.
 */
package com.alibaba.rock.unittest.database;

import java.util.Date;

public class BaseEntityStub {
	public static <T extends BaseEntity> T setCreator(T t) {
		t.setCreator("test");
		t.setModifier("test");
		t.setGmtCreate(now());
		t.setGmtModified(now());
		t.setIsDeleted("n");
		return t;
	}

	private static Date now() {
		return new Date();
	}
}
