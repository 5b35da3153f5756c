/*
 * Checks a value for an operate code, returning an ActionResult.
 */
package com.alibaba.rock.state;

public interface Validator<T> {
	ActionResult validate(T vo, String operateCode);
}
