/*
 * Base for rows that carry a status and receive rendered action HTML; StateActionUtil reads the
 * status and sets actionHtml.
 */
package com.alibaba.rock.state;

import com.alibaba.rock.encrypt.SecurityIdDo;

public abstract class StateDo extends SecurityIdDo implements WithStatusDo {
    private String actionHtml;

    public abstract String getStatus();

    public String getActionHtml() {
        return actionHtml;
    }

    public void setActionHtml(String actionHtml) {
        this.actionHtml = actionHtml;
    }
}
