/*
 * Tests a state action framework. A state bean named in `ActionParam` lists actions, drops those
 * the user may not perform and merges request parameters into them. `doAction` calls the matching
 * business method on the state's `StateBo`, and decorators render actions as HTML. `OrderBo`,
 * `DraftState` and `OrderDo` are test doubles, and `registerStates` puts `DraftState` into the
 * shared context as `draftState` once.
 */
package com.alibaba.rock.state;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.encrypt.IdUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.mock.web.MockHttpServletRequest;

public class StateActionImplTest extends ExampleContextTest {

    public static class OrderBo implements StateBo {
        /**
         * `doAction` with operate code `submit` is expected to reach this method; its message
         * joins the biz object and the `note` parameter.
         */
        public ActionResult submit(Object order, Map<String, Object> parameters) {
            return new ActionResult(false, order + " " + parameters.get("note"));
        }
    }

    public static class DraftState extends AbstractState {
        private StateBo stateBo = new OrderBo();

        /**
         * Three actions: `submit` needs no auth, while `approve` and `save` need it; `save` brings
         * its own parameter `k`.
         */
        @Override
        protected List<ActionEntity> getDoActionEntities(ActionParam actionParam) {
            ActionEntity save = entity("save", true, "save()");
            save.setParameters(new HashMap<String, Object>(Collections.singletonMap("k", "own")));
            return Arrays.asList(entity("submit", false, "/submit.htm"), entity("approve", true, "approve()"), save);
        }

        @Override
        protected List<ActionEntity> getActionEntities(ActionParam actionParam) {
            return getDoActionEntities(actionParam);
        }

        /**
         * Denies only `approve`, so with the auth flags above, `approve` is the only action
         * filtered out.
         */
        @Override
        public boolean authPrivilege(String operateCode) {
            return !"approve".equals(operateCode);
        }

        @Override
        public StateBo getStateBo() {
            return stateBo;
        }
    }

    /**
     * `status` stays `draft` unless a test changes it; a non-draft status makes the caller name
     * the state explicitly.
     */
    public static class OrderDo extends StateDo {
        String status = "draft";

        @Override
        public String getStatus() {
            return status;
        }
    }

    @Autowired
    private ConfigurableListableBeanFactory beanFactory;
    @Autowired
    private StateActionIntf stateAction;
    @Autowired
    private StateActionUtil stateActionUtil;
    @Autowired
    private ActionEntityDecorator decorator;
    @Autowired
    private IdUtil idUtil;
    @Autowired
    private MockHttpServletRequest request;

    @Before
    public void registerStates() {
        // The context is shared across tests, and registering the same singleton name twice would
        // throw, hence the guard.
        if (!beanFactory.containsBean("draftState")) {
            DraftState draft = new DraftState();
            // Dependencies are injected before registration, since registered singletons are not
            // autowired afterwards.
            beanFactory.autowireBean(draft);
            beanFactory.registerSingleton("draftState", draft);
        }
    }

    @Test
    public void stateBeanGivesAuthorisedActionsWithParametersMerged() throws Exception {
        ActionParam param = param("draftState", "view");
        param.getParameters().put("note", "n");
        List<ActionEntity> actions = stateAction.getActionEntities(param);
        // `approve` is gone. `submit` has no parameters of its own and shares the param map
        // itself, while `save` gets a new map holding the request parameters plus `k`.
        assertEquals(2, actions.size());
        assertSame(param.getParameters(), actions.get(0).getParameters());
        Map<String, Object> merged = new HashMap<String, Object>(param.getParameters());
        merged.put("k", "own");
        assertEquals(merged, actions.get(1).getParameters());
        // The do-action list is filtered the same way, so `save` moves up to index 1.
        assertEquals("save", stateAction.getDoActionEntities(param).get(1).getOperateCode());
    }

    @Test
    public void doActionCallsBusinessMethodOrAnswersWithoutPrivilege() throws Exception {
        // A US locale selects the English no-privilege message checked below.
        request.setAttribute("I18N_LOCALE", Locale.US);
        ActionParam submit = param("draftState", "submit");
        submit.setBizObject("order");
        submit.getParameters().put("note", "1");
        assertEquals("order 1", stateAction.doAction(submit).getMessage());
        // `view` matches none of the listed actions, yet `doAction` is expected to report success.
        assertTrue(stateAction.doAction(param("draftState", "view")).getIsSuccess());
        // A denied action answers with its operate code, return value -1 and failure instead of
        // throwing.
        ActionResult result = stateAction.doAction(param("draftState", "approve"));
        assertEquals("approve -1 false", result.getOperateCode() + " " + result.getRetValue() + " " + result.getIsSuccess());
        assertEquals("Sorry, you have no privilege for this operation", result.getMessage());
    }

    @Test
    public void dataResultGetsSecurityIdAndActionHtml() throws Exception {
        OrderDo order = new OrderDo();
        order.setId(7L);
        OrderDo renamed = new OrderDo();
        renamed.setId(8L);
        renamed.status = "none";
        // The plain string is not a `StateDo` and is expected to be skipped. `renamed` has status
        // `none`, so the function supplies its state name instead.
        stateActionUtil.DecorateDataResult(Arrays.asList(order, "not a StateDo"));
        stateActionUtil.DecorateDataResult(Arrays.asList(renamed), o -> "draftState");
        for (OrderDo o : Arrays.asList(order, renamed)) {
            // The security id is the AES-encoded id, also used as `idCode` in link hrefs.
            // `approve` is absent from both renderings.
            String sid = idUtil.aesEncode(o.getId());
            assertEquals(sid, o.getSecurityId());
            assertEquals("<ul style='display:inline-block' ><li style='float:left'><div><span class='action_title'>"
                    + "</span><a  href='/submit.htm?operateCode=submit&idCode=" + sid + "'>submit</a></div></li><li "
                    + "style='float:left'><div><span class='action_title'></span><a  href='javascript:void(0);'onclick="
                    + "\"save()\">save</a></div></li></ul>", o.getActionHtml());
        }

        // `newWin` adds `target=_blank`, the title fills the `action_title` span, and parameters
        // follow `operateCode` in the href.
        ActionEntity link = entity("open", false, "/view.htm");
        link.setNewWin(true);
        link.setOperateTitle("Order");
        link.setParameters(Collections.<String, Object>singletonMap("id", 3));
        // Disabled: `btn_disable` is appended to the style class and the onclick is dropped.
        // Vertical: the `li` loses its float. Properties become attributes such as `title='x'`.
        ActionEntity off = entity("close", false, "close()");
        off.setEnable(false);
        off.setDisplyDirection(DisplyDirection.Vertical);
        off.setProperties(Collections.<String, Object>singletonMap("title", "x"));
        off.setStyleClass("btn");
        assertEquals("<ul style='display:inline-block' ><li style='float:left'><div><span class='action_title'>Order"
                + "</span><a  href='/view.htm?operateCode=open&id=3' target=_blank>open</a></div></li><li ><div><span "
                + "class='action_title'></span><a title='x'  class='btn btn_disable'  href='javascript:void(0);'>"
                + "close</a></div></li></ul>", decorator.DecorateActionEntities(Arrays.asList(link, off)));
        // The do-action decorator renders buttons whose id is `btn` plus the operate code.
        assertEquals("<ul><li style='float:left'><button id='btnopen' class='MyBtn1_Btn hand MyBtn1_Btn_over'>open"
                + "</button></li></ul>", decorator.DecorateDoActionEntities(Arrays.asList(link)));
    }

    @Test
    public void linkIsTheSameOnEachRenderAndQuoteStaysInHref() {
        // Rendering twice must give the same text. The apostrophe is encoded as `&#39;`, so it
        // cannot end the single-quoted href.
        ActionEntity link = entity("open", false, "/view.htm");
        link.setParameters(Collections.<String, Object>singletonMap("name", "O'Neil"));
        String html = link.toHtml();
        assertEquals(html, link.toHtml());
        assertTrue(html, html.contains("href='/view.htm?operateCode=open&name=O&#39;Neil'>"));
    }

    /**
     * The operate code doubles as the display name, and every entity starts horizontal.
     */
    private static ActionEntity entity(String code, boolean requireAuth, String action) {
        ActionEntity entity = new ActionEntity();
        entity.setOperateCode(code);
        entity.setOperateName(code);
        entity.setRequireAuth(requireAuth);
        entity.setOperateAction(action);
        entity.setDisplyDirection(DisplyDirection.Horizontal);
        return entity;
    }

    private static ActionParam param(String state, String operateCode) {
        ActionParam param = new ActionParam();
        param.setDefineState(state);
        param.setOperateCode(operateCode);
        return param;
    }
}
