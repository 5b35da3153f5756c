/*
 * Renders action lists as HTML lists with one li per entity, floated left when the entity is
 * Horizontal. A null or empty list gives an empty ul.
 */
package com.alibaba.rock.state;

import java.util.List;

public class ActionEntityDecoratorImpl implements ActionEntityDecorator {
	@Override
	public String DecorateActionEntities(List<ActionEntity> actionEntities) {
		StringBuilder sb = new StringBuilder(333);
		sb.append("<ul style='display:inline-block' >");
		if (actionEntities != null && actionEntities.size() > 0) {
			for (ActionEntity actionEntity : actionEntities) {
				sb.append("<li "
						+ (actionEntity.getDisplyDirection().equals(DisplyDirection.Horizontal) ? "style='float:left'"
								: "") + ">");
				// Links come from toHtml, so URI actions become hrefs and other actions become
				// onclick script.
				sb.append(actionEntity.toHtml());
				sb.append("</li>");
			}
		}
		sb.append("</ul>");
		return sb.toString();
	}

	@Override
	public String DecorateDoActionEntities(List<ActionEntity> actionEntities) {
		StringBuilder sb = new StringBuilder(333);
		sb.append("<ul>");
		if (actionEntities != null && actionEntities.size() > 0) {
			for (ActionEntity actionEntity : actionEntities) {
				sb.append("<li "
						+ (actionEntity.getDisplyDirection().equals(DisplyDirection.Horizontal) ? "style='float:left'"
								: "") + ">");
				// Buttons come from toButtonHtml, which may store a default styleClass on the
				// entity.
				sb.append(actionEntity.toButtonHtml());
				sb.append("</li>");
			}
		}
		sb.append("</ul>");
		return sb.toString();
	}
}
