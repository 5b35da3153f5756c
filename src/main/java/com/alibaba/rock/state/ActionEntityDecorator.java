/*
 * Turns authorized action lists into HTML, as links or as buttons.
 */
package com.alibaba.rock.state;

import java.util.List;

public interface ActionEntityDecorator {

	public abstract String DecorateActionEntities(List<ActionEntity> actionEntities);

	public abstract String DecorateDoActionEntities(List<ActionEntity> actionEntities);
}
