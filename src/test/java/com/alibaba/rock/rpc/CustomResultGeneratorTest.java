/*
 * Tests the RPC result generator and neighbouring beans from the context. It covers wrapping a
 * result in `GenericWebRPCResult` with content, errors and a CSRF token, and returning the raw
 * result for `FLAT` format or ntfe URLs. It also covers the exception listener's log line on
 * `System.err` and a registered date editor. The context's `MockHttpServletRequest` is shared and
 * mutated by these tests.
 */
package com.alibaba.rock.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.citrus.turbine.util.CsrfToken;
import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.havana.HavanaLoginObj;
import com.alibaba.rock.rpc.CustomResultGenerator.GenericWebRPCResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.mock.web.MockHttpServletRequest;

public class CustomResultGeneratorTest extends ExampleContextTest {

    @Autowired
    CustomResultGenerator customResultGenerator;

    @Autowired
    RpcExceptionListener rpcExceptionListener;

    @Autowired
    ConfigurableListableBeanFactory beanFactory;

    @Autowired
    MockHttpServletRequest request;

    @Test
    public void wrapsResultWithCsrfTokenAndErrors() {
        ErrorContext errors = new ErrorContext();
        // With no errors, the result carries the content and null errors, and the token equals the
        // long-lived token held in the session.
        GenericWebRPCResult ok = (GenericWebRPCResult) customResultGenerator.generate("r", new RPCRequestContext(request, true), errors);
        assertFalse(ok.isHasError());
        assertEquals("r", ok.getContent());
        assertNull(ok.getErrors());
        assertEquals(CsrfToken.getLongLiveTokenInSession(request.getSession()), ok.getCsrfToken());

        ErrorItem item = ErrorItem.create("biz", "E1", "bad");
        errors.addError(item);
        // Once an error exists, the content is dropped and the errors list holds the same item
        // object.
        GenericWebRPCResult failed = (GenericWebRPCResult) customResultGenerator.generate("r", new RPCRequestContext(request, true), errors);
        assertTrue(failed.isHasError());
        assertNull(failed.getContent());
        assertEquals(1, failed.getErrors().size());
        assertSame(item, failed.getErrors().get(0));
        assertEquals(ok.getCsrfToken(), failed.getCsrfToken());

        // With the context flag false, no token is added.
        assertNull(((GenericWebRPCResult) customResultGenerator.generate("r", new RPCRequestContext(request, false), errors)).getCsrfToken());
        // An error of type `CSRF_TOKEN_ERROR` also suppresses the token, even with the flag true.
        errors.addError(ErrorItem.create(ErrorContext.CSRF_TOKEN_ERROR, "csrf", "bad token"));
        assertNull(((GenericWebRPCResult) customResultGenerator.generate("r", new RPCRequestContext(request, true), errors)).getCsrfToken());
    }

    @Test
    public void flatAndNtfeRequestsGetResultItself() {
        // `FLAT` format returns the result object unwrapped.
        request.setParameter(CustomResultGenerator.RESULT_FORMAT, "FLAT");
        assertEquals("r", customResultGenerator.generate("r", new RPCRequestContext(request, true), new ErrorContext()));

        // Parameters are cleared, so only the ntfe URI decides the next cases.
        request.removeAllParameters();
        request.setRequestURI("/data/ntfe/list.json");
        ErrorContext errors = new ErrorContext();
        // An ntfe URI gives the raw result while there are no errors; with errors it throws
        // `NTFERpcException`.
        assertEquals("r", customResultGenerator.generate("r", new RPCRequestContext(request, true), errors));
        errors.addError(ErrorItem.create("biz", "E1", "bad"));
        try {
            customResultGenerator.generate("r", new RPCRequestContext(request, true), errors);
            fail();
        } catch (NTFERpcException expected) {
        }
        // A null result with errors is still wrapped instead of throwing.
        assertTrue(customResultGenerator.generate(null, new RPCRequestContext(request, true), errors) instanceof GenericWebRPCResult);
    }

    @Test
    public void listenerLogsUrl() {
        request.setRequestURI("/upload/upload.json");
        // `System.err` is captured to read the listener's output and restored in `finally` even if
        // the call throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            rpcExceptionListener.onException(new RPCRequestContext(request, true), new ErrorContext(), new IllegalStateException("boom"));
        } finally {
            System.setErr(err);
        }
        // The logged URL is built from the mock request's default scheme and host plus the set
        // URI.
        assertTrue(log.toString(), log.toString().contains("rpc handle http://localhost/upload/upload.json erorr"));
        assertTrue(log.toString().contains("boom"));
    }

    @Test
    public void dateBindsThroughRegistrar() throws Exception {
        // The wrapper receives the editors registered in the bean factory, which is how the date
        // editor is reached.
        BeanWrapperImpl login = new BeanWrapperImpl(new HavanaLoginObj());
        beanFactory.copyRegisteredEditorsTo(login);
        // `yyyy-MM-dd` text binds to a `Date`; an empty string binds to null.
        login.setPropertyValue("gmtLastOperate", "2026-12-17");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17"), login.getPropertyValue("gmtLastOperate"));
        login.setPropertyValue("gmtLastOperate", "");
        assertNull(login.getPropertyValue("gmtLastOperate"));
    }
}
