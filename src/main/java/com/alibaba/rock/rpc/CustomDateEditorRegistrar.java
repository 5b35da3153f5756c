/*
 * Registers a new CustomDateEditor for Date properties on each registry Spring passes in, so no
 * two registries share an editor instance.
 */
package com.alibaba.rock.rpc;

import java.util.Date;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;

public class CustomDateEditorRegistrar implements PropertyEditorRegistrar {
	public void registerCustomEditors(PropertyEditorRegistry registry) {
		registry.registerCustomEditor(Date.class, new CustomDateEditor());
	}
}
