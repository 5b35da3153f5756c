/*
 * Layout of an action item; Horizontal makes the decorator float it left.
 */
package com.alibaba.rock.state;

/**
 * 行为展示方式
 * 
 * 
 */
public enum DisplyDirection {
	Horizontal, Vertical;
}
