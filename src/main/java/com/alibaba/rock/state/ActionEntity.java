/*
 * Describes one action offered for a business object in a given state and renders it as HTML:
 * toHtml builds a titled link and toButtonHtml builds a button. Whether operateAction starts with
 * "/" decides the link form. Such paths become hrefs with the operate code and escaped parameters
 * appended, and any other value is emitted as onclick script. requireAuth is read by the state
 * filter, while enable and newWin change only the toHtml output.
 */
package com.alibaba.rock.state;

import com.alibaba.citrus.util.StringUtil;

import java.util.Map;

import org.springframework.web.util.HtmlUtils;

/**
 * 状态Action描述实体
 * 
 * 
 */
public class ActionEntity {
	// 行为代码
	private String operateCode;
	// 行为名称 用于页面展现
	private String operateName = "";
	// 行为标题 用于查询页面层的可视化配置的标题展示
	private String operateTitle;
	// 行为跳转URL 用于自定义，根据配置的URL跳转处理
	private String operateAction = "";
	private int order;
	private String styleClass = "";
	private DisplyDirection displyDirection;
	// 是否需要权限过滤 判断此行为是否在当前应用角色中是否有授权
	private boolean requireAuth = false;
	// 是否启用，用于某些行为不删除，是否起作用。不需要配置
	private boolean enable = true;
	// 是否在新窗口页面打开。不需要配置
	private boolean newWin = false;
	// 链接属性
	private Map<String, Object> properties;
	/**
	 * Extra query parameters, which AbstractState fills or merges from the request before
	 * rendering.
	 */
	private Map<String, Object> parameters;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public String getOperateCode() {
		return operateCode;
	}

	public void setOperateCode(String operateCode) {
		this.operateCode = operateCode;
	}

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	public String getOperateTitle() {
		return operateTitle;
	}

	public void setOperateTitle(String operateTitle) {
		this.operateTitle = operateTitle;
	}

	public String getOperateAction() {
		return operateAction;
	}

	public void setOperateAction(String operateAction) {
		this.operateAction = operateAction;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public DisplyDirection getDisplyDirection() {
		return displyDirection;
	}

	public void setDisplyDirection(DisplyDirection displyDirection) {
		this.displyDirection = displyDirection;
	}

	public String toHtml() {
		StringBuilder sb = new StringBuilder(133);
		// operateAction defaults to the empty string, which counts as non-URI and so renders as a
		// script link.
		boolean isURI = operateAction.startsWith("/");
		String href = operateAction;
		if (isURI && parameters != null) {
			// For example, operateAction "/doc/edit", code "view" and parameters {idCode=x} give
			// "/doc/edit?operateCode=view&idCode=x"; parameter keys and values are HTML-escaped.
			href += "?operateCode=" + operateCode;
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				href += "&" + HtmlUtils.htmlEscape(String.valueOf(entry.getKey())) + "=" + HtmlUtils.htmlEscape(String.valueOf(entry.getValue()));
			}
		}
		sb.append("<div>");
		sb.append("<span class='action_title'>");
		// 如果有标题名称的描述不为空，自动显示标题名称
		if (StringUtil.isBlank(operateTitle) == false) {
			sb.append(operateTitle);
		}
		sb.append("</span>");

		sb.append("<a ");
		// Each property becomes a key='value' attribute on the anchor, written as given.
		if (properties != null && properties.size() > 0) {
			for (Map.Entry<String, Object> property : properties.entrySet()) {
				sb.append(property.getKey()).append("='" + property.getValue() + "' ");
			}
		}
		if (StringUtil.isEmpty(styleClass) == false) {
			// A disabled script action gets btn_disable added to its own class, while disabled URI
			// links keep their class unchanged.
			sb.append(" class='" + getStyleClass() + (!isURI && !enable ? " btn_disable" : "") + "' ");
		}
		sb.append(" href='");
		sb.append(isURI ? href : "javascript:void(0);");
		sb.append("'");

		sb.append(!isURI && enable ? "onclick=\"" + operateAction + "\"" : "");
		// Covers a disabled script action that has no styleClass, so the disable marker still
		// appears.
		sb.append(!isURI && !enable && StringUtil.isEmpty(styleClass) ? " class='btn_disable'" : "");
		sb.append(isURI && newWin ? " target=_blank" : "");
		sb.append(">");
		sb.append(this.operateName);
		sb.append("</a>");
		sb.append("</div>");
		return sb.toString();
	}

	public String toButtonHtml() {
		if (StringUtil.isEmpty(styleClass)) {
			// This default is stored into the field, so later calls, including toHtml, also see
			// it.
			styleClass = "MyBtn1_Btn hand MyBtn1_Btn_over";
		}

		StringBuilder sb = new StringBuilder(133);
		// The button id is "btn" plus the operate code, for example btnsubmit.
		sb.append("<button id='btn").append(operateCode).append("' ");
		sb.append("class='").append(styleClass).append("'>");
		sb.append(this.operateName);
		sb.append("</button>");
		return sb.toString();
	}

	public boolean getRequireAuth() {
		return requireAuth;
	}

	public void setRequireAuth(boolean requireAuth) {
		this.requireAuth = requireAuth;
	}

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean getNewWin() {
		return newWin;
	}

	public void setNewWin(boolean newWin) {
		this.newWin = newWin;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

}
