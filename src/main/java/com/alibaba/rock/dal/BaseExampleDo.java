/*
 * Requires query objects to carry a full organization path and an owner.
 */
package com.alibaba.rock.dal;

/**
 * 所有的ExampleDo必须实现改类
 *
 */
public interface BaseExampleDo {

	public void setFullOrgPath(String fullOrgPath);

	public String getFullOrgPath();

	public void setOwner(String owner);

	public String getOwner();

}
